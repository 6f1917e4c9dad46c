/*
 * Shows one singer's MVs as a list and loads them one page at a time. The first onResume reads the
 * singer name and ID from the extras, sets the title and the back button, and requests page 1.
 * Replies arrive in onHttpRespondContent, which stores the server's page info and then builds or
 * extends the adapter. Scrolling to the bottom requests the next page. Tapping a row passes the
 * whole loaded list and the tapped position to the play screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.MvSearchAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * MV列表页面
 */

public class N_MvListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, OnHttpResponseListener {

	/**
	 * Extra keys read by initData; callers put the singer name and the singer ID under them as
	 * strings.
	 */
	public static final String KEY_MV_SINGER = "mv_singer";
	public static final String KEY_SINGER_ID = "singer_id";

	/**
	 * Page being requested or shown. onScroll raises it before the reply arrives; the callbacks
	 * then overwrite it with the server's page code or lower it again on failure.
	 */
	private int m_currentPage = 1;
	/**
	 * Set in onCreate and cleared on the first onResume, so setup and the page-1 query run once
	 * per instance, not on every return to the screen.
	 */
	private boolean m_isFristCreate = false;
	private String m_singername;
	/**
	 * Paging info from the last successful reply. It stays null until then, which blocks onScroll
	 * from requesting more pages.
	 */
	private PageResponse m_pageResponse;
	private MvSearchAdapter m_adapter;
	private ListView m_listView;
	private String m_singerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_mv_list"));
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.hideGlobalControl();
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();

			querySongFromSinger(1, m_singerID);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// With no extras both fields stay null, and the title and the query still go ahead with
		// those nulls.
		if (bundle != null) {
			m_singername = bundle.getString(KEY_MV_SINGER);
			m_singerID = bundle.getString(KEY_SINGER_ID);
		}
	}

	protected void initView() {
		m_listView = (ListView) findViewById(R.id.lv_list);
		CommonUI.setTextViewString(this, R.id.tv_title, m_singername + "");
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		}
	}

	// 查询某一演唱者的歌曲列表
	protected void querySongFromSinger(int pageCode, String singerID) {
		QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
		req.m_format = "mv";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		// Every request asks for a fixed page of 20 rows.
		req.m_page_request.m_page_row = 20;
		req.m_singer_id = singerID;
		req.mStoreCode = AppTools.getConfigCode(this);
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();

		// Both callbacks hide this progress view, whether the request succeeds or fails.
		CommonUI.showProgressView(this);
		Home.getInstance(this).getHomeInterface().querySingerSongList(this, req, this);
	}

	// 刷新MV列表
	protected void refreshMvListView(ArrayList<SongMediaInfo> songList) {
		// An empty or null page leaves the list unchanged.
		if (songList == null || songList.size() == 0)
			return;

		// Page 1 creates the adapter and only then attaches the click and scroll listeners, so
		// taps and paging start after the first non-empty page. Later pages are appended to that
		// same adapter.
		if (m_currentPage == 1) {
			m_adapter = new MvSearchAdapter(this, songList);
			m_listView.setAdapter(m_adapter);

			m_listView.setOnItemClickListener(this);
			m_listView.setOnScrollListener(this);
		} else {
			m_adapter.addList(songList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		N_MvListInfo info = new N_MvListInfo();
		info.mMvList = m_adapter.getAllData();
		info.mPosition = position;
		if (info.mMvList != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("mv_list_info", info);
			Home.getInstance(this).getHomeView()
					.appShowWindow(N_MvListActivity.this, N_MvPlayActivity.class, bundle);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. The m_currentPage <= m_page_code check stops
		// duplicate requests. After page 1 arrives (page_code 1, page_count 3), reaching the
		// bottom raises m_currentPage to 2 and queries it. Further scroll events fail 2 <= 1 until
		// the reply sets page_code to 2.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			if(m_pageResponse != null && m_currentPage <= m_pageResponse.m_page_code && m_currentPage < m_pageResponse.m_page_count) {
				querySongFromSinger(++m_currentPage, m_singerID);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared image loader before the activity is torn down.
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		loadImage.clear();
		super.onDestroy();
	}

	// 网络请求回调
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		CommonUI.hideProgressView();
		if (what == 20) {
			int error;
			QuerySingerSongListResponsePackage resp = new QuerySingerSongListResponsePackage();
			error = JSONParser.parse(content, resp);
			// A parse error or a non-zero result undoes the increment made in onScroll, so the
			// next scroll asks for the same page again.
			if (error != 0 || resp.result != 0) {
				if (m_currentPage > 1)
					m_currentPage--;
				AppTools.showTost("没能查询到改歌手的数据,请稍后再试");
				return;
			}

			m_pageResponse = resp.m_page_response;
			if (m_pageResponse != null) {
				// The server's page number replaces the local counter.
				m_currentPage = m_pageResponse.m_page_code;
			}

			refreshMvListView(resp.m_song_list);
		}
	}

	// 网络请求异常回调
	@Override
	public void onException(int what, Exception e, Object tag) {
		CommonUI.hideProgressView();
		// Same rollback as a failed reply, so a network error does not skip a page.
		if (what == 20 && m_currentPage > 1)
			m_currentPage--;
		AppTools.showTost(R.string.ack_net_error);
	}

}
