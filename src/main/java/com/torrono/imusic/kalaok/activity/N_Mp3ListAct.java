/*
 * Shows a paged list of mp3 songs fetched from the server, either for one singer or for one topic
 * or recommendation. Each onResume reads the extras, resets paging and requests page 1. Replies
 * arrive in onHttpRespondContent, which parses them, records the page numbers the server reports
 * and passes the songs to refreshMp3ListView; that method builds the adapter for page 1 and
 * appends rows for later pages. onScroll asks for the next page when the last row becomes visible
 * and the recorded page numbers allow it. Progress and toast updates go through Handlers bound to
 * the thread that creates the activity.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torrono.imusic.kalaok.adapter.N_Mp3ListAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_Mp3ListAct extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
							OnHttpResponseListener
{
	/**
	 * Page types read from the page_type extra; loadingData sends a request only for PAGE_TOPIC,
	 * PAGE_SINGER and PAGE_RECOMMEND, so PAGE_GENERAL, which getInt also returns when the extra is
	 * absent from a non-null bundle, loads nothing.
	 */
	public static final int PAGE_GENERAL = 0;
	public static final int PAGE_SINGER = 1;
	public static final int PAGE_TOPIC = 2;
	public static final int PAGE_RECOMMEND = 3;

	public static final String KEY_TITLE = "title";
	public static final String KEY_PAGE_TYPE = "page_type";
	public static final String KEY_CODE = "code";
	private int m_page_type;
	private String m_code;
	private String m_title;

	/**
	 * mCurrentPage is the page last requested, mResponsePage the page number echoed by the last
	 * successful reply, and mCurrentCount the page count that reply reported; onScroll compares
	 * all three before asking for more.
	 */
	private int mCurrentPage = 1;
	private int mResponsePage = 0;
	private int mCurrentCount = 0;

	private ListView m_listView;
	private N_Mp3ListAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout" , "ack_activity_song_search"));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the statistics timing started in onResume under the same page key.
		Home.getInstance(getApplicationContext()).stopStatisticsPages("vod_special");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppTools.hideGlobalControl();
		Home.getInstance(getApplicationContext()).startStatistcsPages("page_second","vod_special");
		
		// These steps run on every resume, not only after creation, so coming back to the activity
		// re-reads the extras, reloads page 1 and replaces the adapter when that page arrives.
		getParameters();

		initView();
		initListener();

		if(m_title != null)
		{
			CommonUI.setTextViewString(this, R.id.tv_page_title, m_title);
		}

		if(!HomeConstant.externalMemoryAvailable()){
			AppTools.showTost("您没有安装好内存卡,将无法下载歌曲");	
		}

		mCurrentPage = 1;
		mResponsePage = 0;
		loadingData();
	}

	protected void getParameters()
	{
		Bundle bundle = getIntent().getExtras();

		// With no extras the activity falls back to singer mode with an empty code and hides the
		// progress bar.
		if(bundle == null)
		{
			m_page_type = PAGE_SINGER;

			m_title = getString(R.string.ack_search_song_title);

			m_code = "";

			ProgressBar pb = (ProgressBar)findViewById(R.id.pb_main);
			pb.setVisibility(View.GONE);
		}
		else
		{
			m_page_type = bundle.getInt(KEY_PAGE_TYPE);
			m_title = bundle.getString(KEY_TITLE);
			m_code = bundle.getString(KEY_CODE);
		}
	}

	private void initView(){
		m_listView = (ListView) findViewById(R.id.ack_lv_show);
	}
	
	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		// Selecting the title is what lets a TextView set to marquee ellipsizing scroll its text.
		findViewById(R.id.tv_page_title).setSelected(true);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void loadingData(){
		if(PAGE_TOPIC == m_page_type)
		{
			queryRecommendTopic(mCurrentPage, m_code);
		}
		else if(m_page_type == PAGE_SINGER)
		{
			querySongFromSinger(mCurrentPage, m_code);
		}
		else if(m_page_type == PAGE_RECOMMEND)
		{
			queryRecommendTopic(mCurrentPage, m_code);
		}
	}

	/**
	 * Builds a 20-row mp3 request for one topic page; this activity is the listener, so the reply
	 * lands in onHttpRespondContent.
	 */
	protected void queryRecommendTopic(int pageCode, String topicCode)
	{
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 20;
		req.m_topic_code = topicCode;
		req.m_spell_key = "";
		req.m_store_code = AppTools.getConfigCode(this);
		Home.getInstance(this).getHomeInterface().querySongList(req, this);
	}

	/**
	 * Same 20-row paging for one singer's songs, also carrying the store code and the current user
	 * id.
	 */
	protected void querySongFromSinger(int pageCode, String singerID)
	{
		QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
		String storeCode = AppTools.getConfigCode(this);
		req.mStoreCode = storeCode;
		req.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 20;
		req.m_singer_id = singerID;
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().querySingerSongList(this,req, this);
	}

	/**
	 * Hides the progress bar first. An empty or null first page shows the no-results toast, while
	 * an empty later page changes nothing. A non-empty first page gets a new adapter, and only
	 * then are the click and scroll listeners attached, so scroll paging begins once the first
	 * rows appear; later pages are appended to the existing adapter.
	 */
	protected void refreshMp3ListView(ArrayList<SongMediaInfo> songList)
	{
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		if(songList == null || songList.size() == 0)
		{
			if(mCurrentPage == 1)
			{
				msg = Message.obtain();
				msg.arg1 = 2;
				m_refreshViewHandler.sendMessage(msg);
			}
		}
		else
		{
			if(mCurrentPage == 1)
			{
				m_adapter = new N_Mp3ListAdapter(this, songList);
				m_listView.setAdapter(m_adapter);
				m_listView.setOnItemClickListener(this);

				m_listView.setOnScrollListener(this);
			}
			else
			{
				m_adapter.addList(songList);
			}
		}
	}

	/**
	 * Reacts only to arg1 == 2, which refreshMp3ListView sends for an empty first page.
	 */
	Handler m_refreshViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.arg1 == 2)
			{
				AppTools.showTost("暂时没有搜索到相关记录,请稍后再试");
			}
		}
	};
	
	/**
	 * what 1 shows the progress bar, 0 hides it and the shared progress view, and 2 shows msg.obj
	 * as toast text.
	 */
	Handler m_refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar)findViewById(R.id.pb_main);
	   		if(msg.what == 1){
	   			pb.setVisibility(View.VISIBLE);
	   		}else if(msg.what == 0){
	   			pb.setVisibility(View.GONE);
	   			CommonUI.hideProgressView();
	   		}else if(msg.what == 2){
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
	   		}
	   	}
	};

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object obj) {
		
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// Replies tagged 15 are parsed as topic song lists and those tagged 20 as singer song
		// lists; any other tag only hides the progress bar.
		if(what == 15)
		{
			QuerySongListResponsePackage rsp = new QuerySongListResponsePackage();

			int error = JSONParser.parse(content, rsp);

			if(error == 0 && rsp.result == 0)
			{
				// Without page info mResponsePage is not updated, so once paging has moved past it
				// onScroll requests nothing further.
				if(rsp.m_page_response != null)
				{
					mResponsePage = rsp.m_page_response.m_page_code;
					mCurrentCount = rsp.m_page_response.m_page_count;
				}

				// Only the first page renames the title, taking it from the reply's topic info.
				if(mCurrentPage == 1)
				{
					m_title = rsp.mTopicInfo.m_topic_name;
					CommonUI.setTextViewString(this, R.id.tv_page_title, m_title);
				}

				refreshMp3ListView(rsp.m_song_list);
			}
			else
			{
				// Stepping back on failure lets the next scroll to the bottom request the same
				// page again: a failed page 3 resets mCurrentPage to 2, and the next bottom hit
				// raises it to 3 and retries.
				if(mCurrentPage > 1)
					mCurrentPage--;
				sendDescMessage(getResources().getString(R.string.ack_network_load_fail));
			}
		}
		else if(what == 20)
		{
			QuerySingerSongListResponsePackage rsp = new QuerySingerSongListResponsePackage();
			int error = JSONParser.parse(content, rsp);

			if(error == 0 && rsp.result == 0)
			{
				if(rsp.m_page_response != null)
				{
					mResponsePage = rsp.m_page_response.m_page_code;
					mCurrentCount = rsp.m_page_response.m_page_count;
				}

				refreshMp3ListView(rsp.m_song_list);
			}
			else
			{
				if(mCurrentPage > 1)
					mCurrentPage--;
				AppTools.showTost("没能查询到改歌手的数据,请稍后再试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object obj) {
		// A network failure hides progress, rolls back the page counter as a failed parse does,
		// and shows the network-error toast.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		msg = Message.obtain();
		if(mCurrentPage > 1)
			mCurrentPage--;
		AppTools.showTost(R.string.ack_net_error);
	}
	
	protected void sendDescMessage(String desc)
	{
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Last scroll geometry, recorded only when the list has rows.
	 */
	int m_firstVisibleItem;
	int m_visibleItemCount;
	int m_totalItemCount;
	int m_preFirstVisibleItem;
	int m_preVisibleItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
		if(totalItemCount > 0)
		{
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;
			
			// load the next page once the last item becomes visible
			if(firstVisibleItem + visibleItemCount == totalItemCount)
			{
				// The first test blocks a second request while one is pending and the second stops
				// at the last page. Example: after page 2 arrives with count 5, the bottom hit
				// requests page 3; until page 3's reply sets mResponsePage to 3, 3 <= 2 fails, and
				// once page 5 is loaded 5 < 5 fails.
				if(mCurrentPage <= mResponsePage && mCurrentPage < mCurrentCount)
				{
					// Only PAGE_SINGER pages through the singer query; every other type pages
					// through the topic query.
					if(m_page_type == PAGE_SINGER)
					{
						mCurrentPage++;
						querySongFromSinger(mCurrentPage, m_code);
					}
					else
			    	{
						mCurrentPage++;
						queryRecommendTopic(mCurrentPage, m_code);
			    	}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		// The menu icon is the only view registered with this listener, so every click goes back.
		onBackPressed();
	}
	/**
	 * Opens the recording screen for a song row; it expects the clicked view's tag to hold the row
	 * position as an Integer.
	 */
	class OnDownloadClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			ListView listView = (ListView)findViewById(R.id.ack_lv_show);
			if(listView != null && v != null && listView.getAdapter() instanceof N_Mp3ListAdapter )
			{
				N_Mp3ListAdapter adapter = (N_Mp3ListAdapter) listView.getAdapter();
				int position = (Integer) v.getTag();
				String mediaID;
				// Rows of a PAGE_RECOMMEND list are read as SongMediaInfo and give m_media_code;
				// every other type is read as MusicSpellBriefInfo and gives m_id.
				if(PAGE_RECOMMEND == m_page_type){
					SongMediaInfo info = (SongMediaInfo) adapter.getItem(position);
					mediaID = info.m_media_code;
				}else{
					MusicSpellBriefInfo info = (MusicSpellBriefInfo) adapter.getItem(position);
					mediaID = info.m_id;
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("media_code", mediaID);
				Intent intent = new Intent(N_Mp3ListAct.this, N_WorksRecordAct.class);
				intent.putExtras(bundle);
				// The recording screen opens only while external storage is mounted; otherwise a
				// toast asks the user to check the SD card.
				if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
					startActivity(intent);
				}else{
					AppTools.showTost("SD卡异常,请检查SD卡");
				}
			}
		}
	}
}
