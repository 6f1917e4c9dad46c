/*
 * Shows one subject passed in the launching intent as a HomeSubjectInfo: a header with logo, type
 * tag and description, above a list of board entries fetched 20 per page over HTTP. onCreate only
 * sets the layout and a flag. The first resume then runs initData, which starts the page-1 query,
 * followed by initView and initListener. Responses reach onHttpRespondContent, which updates the
 * paging counters and fills or extends the adapter, and onScroll asks for the next page at the
 * list bottom. Clicks either play the whole subject or open one entry, and bitmaps arrive in
 * onLoaded, matched to views by tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.N_SubjectListAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_SubjectListAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack, View.OnClickListener , AbsListView.OnScrollListener {
	public static final String KEY_SUBJECT_EXTRA = "subjectExtra";
	/**
	 * Set in onCreate and cleared in handlerResume, so setup and the first query run once per
	 * instance rather than on every resume.
	 */
	private boolean mIsCreate = false;
	private AsyncLoadImage mLoad;
	private HomeSubjectInfo mHomeSubjectInfo;
	/** append footer */
	private LinearLayout mListviewFooter;
	/**
	 * Page being requested, or the last confirmed page after a failure rolls it back.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total page count from the last good response; paging stops once mCurrentPage reaches it.
	 */
	private int mCurrentCount = 0;
	/**
	 * Last page the server confirmed; onScroll compares it with mCurrentPage to tell whether a
	 * request is still pending.
	 */
	private int mResponsePage = 0;
	private ListView mListView;
	private N_SubjectListAdapter mSubjectListAdapter;
	private LinearLayout mHeaderView;
	private String mSubjectType;
	private String mSubjectCode;

	/**
	 * Posting from onResume means handlerResume runs on a later pass of the looper, after onResume
	 * has returned.
	 */
	private Handler mMainViewRefreshHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handlerResume();
		}
	};

	/**
	 * Message codes: 1 shows the progress bar, 0 hides it and the shared progress view, 2 shows
	 * msg.obj as a toast. Network callbacks send these codes here instead of touching views
	 * directly.
	 */
	Handler m_refreshHandler = new Handler() {

		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar)findViewById(R.id.pb_main);
			if(msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if(msg.what == 0) {
				pb.setVisibility(View.GONE);
				CommonUI.hideProgressView();
			} else if (msg.what==2) {
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout",
			"ack_n_subject_list"));
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMainViewRefreshHanlder.sendEmptyMessage(0);
	}

	protected void handlerResume() {
		AppTools.showGlobalControl();
		if (mIsCreate) {
			mIsCreate = false;
			// Must run before initView, because it sets mLoad and mHomeSubjectInfo, which initView
			// reads.
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppTools.hideGlobalControl();
	}

	@Override
	public void onBackPressed() {
		// When JPushReceiver.RECEIVED is set, back clears the flag and shows the Home window
		// instead of doing the normal back action.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void initData() {
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		// Without this extra, no query is made, the header keeps its layout defaults and onScroll
		// never pages.
		mHomeSubjectInfo = (HomeSubjectInfo) getIntent().getSerializableExtra(KEY_SUBJECT_EXTRA);
		if (mHomeSubjectInfo != null) {
			mSubjectType = mHomeSubjectInfo.m_special_type;
			mCurrentPage = 1;
			querySubjectList(mHomeSubjectInfo.m_special_id,mSubjectType,mCurrentPage);
		}
	}

	protected void initView() {
		if (mHomeSubjectInfo != null) {
			CommonUI.setTextViewString(this, R.id.tv_title, mHomeSubjectInfo.m_special_name);
		}
		mListView = (ListView) findViewById(R.id.lv_list);
		mListviewFooter = (LinearLayout)LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_listview_foot_waiting"), null);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
		mListviewFooter.setLayoutParams(params);
		// Added before any adapter is set, which older Android releases require. It acts as the
		// loading indicator that setListViewFooterVisible removes once data arrives.
		mListView.addFooterView(mListviewFooter);
		mHeaderView = (LinearLayout)LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_subject_list_header"),
				null
				);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		FrameLayout frameLayout = (FrameLayout) mHeaderView.findViewById(R.id.layout_header);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		lp.width = dm.widthPixels;
		// Multiplies before dividing so integer division keeps precision; a 1080-pixel width gives
		// 1080*24/45 = 576 pixels of height.
		lp.height = dm.widthPixels * 24/45;
		frameLayout.setLayoutParams(lp);
		if (mHomeSubjectInfo != null) {
			mSubjectType = mHomeSubjectInfo.m_special_type;
			ImageView ivLogo = (ImageView)frameLayout.findViewById(R.id.iv_logo);
			// The logo key is the tag that onLoaded compares against to route a late bitmap to
			// this view.
			ivLogo.setTag(mHomeSubjectInfo.m_special_logo);
			// A non-null return is shown at once; otherwise the bitmap is expected later through
			// onLoaded, carrying the logo key as its tag.
			Bitmap bitmap = mLoad.load(AppTools.getLV2Url(mHomeSubjectInfo.m_special_logo, 1), mHomeSubjectInfo.m_special_logo, 0, 0, this);
			if (bitmap != null) {
				ivLogo.setImageBitmap(bitmap);
			}
			ImageView ivTag = (ImageView)frameLayout.findViewById(R.id.iv_tag);
			if ("mv".equalsIgnoreCase(mHomeSubjectInfo.m_special_type)) {
				ivTag.setVisibility(View.VISIBLE);
				ivTag.setBackgroundResource(R.drawable.ack_n_tag_mv);
			} else if ("work".equalsIgnoreCase(mHomeSubjectInfo.m_special_type)) {
				ivTag.setVisibility(View.VISIBLE);
				ivTag.setBackgroundResource(R.drawable.ack_n_tag_work);
			} else {
				ivTag.setVisibility(View.GONE);
			}
			CommonUI.setTextViewString(frameLayout, R.id.tv_desc, mHomeSubjectInfo.m_special_info);
		}
		// Outside the null check, so the play control gets its listener even without subject data.
		ImageView ivControl = (ImageView)frameLayout.findViewById(R.id.iv_control);
		ivControl.setOnClickListener(this);
		mListView.addHeaderView(mHeaderView);
		mListView.setOnScrollListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other click is treated as a list row, which goToWorksPlay handles only when the view
		// carries an Integer position tag.
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.iv_control) {
			playControll();
		} else {
			goToWorksPlay(v);
		}
	}

	private void goToWorksPlay(View v) {
		Object obj = v.getTag();
		if (obj != null && obj instanceof Integer) {
			int position = (Integer) obj;
			if (mSubjectListAdapter != null) {
				// MV subjects open the MV player on the whole list at the clicked position; other
				// types open the works screen for that entry's work id.
				if ("mv".equalsIgnoreCase(mSubjectType)) {
					toMvPlay(position);
				} else {
					MainBoardInfo info = mSubjectListAdapter.getItem(position);
					if (info != null) {
						Bundle bundle = new Bundle();
						bundle.putString("key_works_id", info.m_workId);
						Home.getInstance(this).startWorksPlayActivity(this, bundle);
					}
				}
			}
		}
	}

	private void playControll() {
		// A null header means initView has not run yet, so the control does nothing.
		if (mHeaderView != null) {
			if ("mv".equalsIgnoreCase(mSubjectType)) {
				toMvPlay(0);
			} else {
				playAllSubjectList();
			}
		}
	}

	private void toMvPlay(int position) {
		N_MvListInfo info = new N_MvListInfo();
		info.mMvList = packageMVData();
		info.mPosition = position;
		// packageMVData returns null when there is no adapter or adapter data, and then no player
		// window opens.
		if (info.mMvList != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("mv_list_info", info);
			Home.getInstance(this).getHomeView().appShowWindow(this, N_MvPlayActivity.class, bundle);
		}
	}

	/**
	 * Maps every non-null adapter entry to a SongMediaInfo. Entries with m_isVideo == 1 use the
	 * remote video URL and all others the works URL. Null entries are skipped, so list indexes can
	 * fall behind adapter positions when nulls are present.
	 */
	protected ArrayList<SongMediaInfo> packageMVData() {
		ArrayList<SongMediaInfo> mediaList = null;
		if (mSubjectListAdapter == null) {
			return mediaList;
		}
		mediaList = new ArrayList<SongMediaInfo>();
		ArrayList<MainBoardInfo> boardList = mSubjectListAdapter.getAllData();
		if (boardList == null) {
			mediaList = null;
			return mediaList;
		}
		for (int i = 0, size = boardList.size(); i < size; i++) {
			MainBoardInfo board = boardList.get(i);
			if (board != null) {
				SongMediaInfo media = new SongMediaInfo();
				media.m_media_name = board.m_songname;
				media.m_media_code = board.m_mediaCode;
				if (board.m_isVideo == 1) {
					media.m_stero_media_url = board.m_remoteVideoUrl;
				} else {
					media.m_stero_media_url = board.m_worksUrl;
				}
				mediaList.add(media);
			}
		}
		return mediaList;
	}


	/**
	 * Same walk as packageMVData, but copies author, video flag, URLs and names into SimpleSong
	 * objects for the music service.
	 */
	protected ArrayList<SimpleSong> packageWorksData() {
		ArrayList<SimpleSong> mediaList = null;
		if (mSubjectListAdapter == null) {
			return mediaList;
		}
		mediaList = new ArrayList<SimpleSong>();
		ArrayList<MainBoardInfo> boardList = mSubjectListAdapter.getAllData();
		if (boardList == null) {
			mediaList = null;
			return mediaList;
		}
		for (int i = 0, size = boardList.size(); i < size; i++) {
			MainBoardInfo board = boardList.get(i);
			if (board != null) {
				SimpleSong media = new SimpleSong();
				media.setmAuthorID(board.m_authorId);
				media.setmIsMV(board.m_isVideo);
				media.setmMvUrl(board.m_remoteVideoUrl);
				media.setmNickName(board.m_authorNickname);
				media.setmWorkName(board.m_songname);
				media.setmWorksID(board.m_workId);
				media.setmWorkUrl(board.m_worksUrl);
				mediaList.add(media);
			}
		}
		return mediaList;
	}


	private void playAllSubjectList() {
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null) {
			ArrayList<SimpleSong> songlist = packageWorksData();
			// Only a non-empty list is queued; the play screen then opens on the first work.
			if (songlist != null && songlist.size() > 0) {
				service.playList(songlist);
				SimpleSong info = songlist.get(0);
				Bundle bundle = new Bundle();
				bundle.putString("key_works_id", info.getmWorksID());
				Home.getInstance(this).startWorksPlayActivity(this, bundle);
			}
		}
	}

	private void querySubjectList(int subjectCode, String type, int pageCode) {
		// Asks for 20 entries per page with this activity as listener; the reply comes back as
		// request type 93.
		Home.getInstance(this).getHomeInterface().querySubject(this, subjectCode, type, pageCode, 20, this);
	}

	private void refreshBoardWorksList(ArrayList<MainBoardInfo> boardList) {
		/** 第一页直接设置数据 */
		if (mCurrentPage == 1) {
			/** 获取列表适配器 */
			if (mSubjectListAdapter == null) {
				mSubjectListAdapter = new N_SubjectListAdapter(this, boardList, mLoad,this,this);
				mListView.setAdapter(mSubjectListAdapter);
				mListView.setOnScrollListener(this);
			} else {
				mSubjectListAdapter.setData(boardList);
			}
		} else {
			/** 分页,追加数据 */
			mSubjectListAdapter.addData(boardList);
		}
		// Removes the loading footer after any page with data; nothing here adds it back.
		setListViewFooterVisible(View.GONE);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Hides the progress indicators for every response, whatever its request type.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		// 93: subject list query
		if (what == 93) {
			QueryMainBoardListResponsePackage boardWorksRsp = new QueryMainBoardListResponsePackage();
			int error = JSONParser.parse(content, boardWorksRsp);
			if (error == 0 && boardWorksRsp.result == 0) {
				// Example: page_code 2 and page_count 5 set both mResponsePage and mCurrentPage to
				// 2, so reaching the bottom can request page 3.
				mResponsePage = boardWorksRsp.page_code;
				mCurrentPage = mResponsePage;
				mCurrentCount = boardWorksRsp.page_count;
				if (boardWorksRsp.m_boardList.size() > 0) {
					refreshBoardWorksList(boardWorksRsp.m_boardList);
				} else {
					setListViewFooterVisible(View.GONE);
					Toast.makeText(N_SubjectListAct.this, "暂无数据", 300).show();
				}
			} else {
				// Rolls back to the last confirmed page so that a later scroll to the bottom can
				// retry the failed page.
				mCurrentPage = mResponsePage;
				AppTools.showTost("请求服务器异常,请稍后再试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Same rollback as for a failed response, followed by a network-error toast posted through
		// the handler.
		mCurrentPage = mResponsePage;
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		sendDescMessage(getResources().getString(R.string.ack_net_error));
	}

	/**
	 * Routes the text through m_refreshHandler, whose code 2 shows it as a toast.
	 */
	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	private void setListViewFooterVisible(int visible) {
		// Does nothing before an adapter is set. The footer is added only when there is none and
		// removed only when exactly one is present.
		if (mListView.getAdapter() != null) {
			/** 设置等待图标 */
			if (mListviewFooter != null) {
				if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(mListviewFooter);
				} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1) {
					mListView.removeFooterView(mListviewFooter);
				}
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// A tag equal to the subject logo key updates the header; any other tag is looked up among
		// list views and drawn as a circle on a matching ImageButton.
		if (bitmap != null && tag != null && tag instanceof String){
			if (mHeaderView != null) {
				if (((String)tag).equals(mHomeSubjectInfo.m_special_logo)) {
					ImageView ivLogo = (ImageView)mHeaderView.findViewById(R.id.iv_logo);
					ivLogo.setImageBitmap(bitmap);
				} else {
					View child = mListView.findViewWithTag(tag);
					if(child != null && child instanceof ImageButton){
						((ImageButton)child).setImageDrawable(new CircleDrawable(bitmap,getResources().getDimension(R.dimen.ack_small)));
					}

				}
			}
		}
	}

	/**
	 * Last scroll position saved by onScroll and read by onScrollStateChanged.
	 */
	int m_totalItemCount;
	int m_firstVisibleItem;
	int m_visibleItemCount;
	int m_preFirstVisibleItem;
	int m_preVisibleItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Empty lists report zero items and are ignored, so the saved position keeps its previous
		// values.
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;

			/**
			 * 判断分页
			 */
			if (firstVisibleItem+visibleItemCount == totalItemCount &&
					mCurrentPage<=mResponsePage && mCurrentPage < mCurrentCount) {
				if (mHomeSubjectInfo != null) {
					mCurrentPage++;
					querySubjectList(mHomeSubjectInfo.m_special_id,mSubjectType,
							mCurrentPage);
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change turns off the adapter's own image loading; when the list is
		// idle, the block below loads images for the visible rows.
		if (mSubjectListAdapter!=null) {
			mSubjectListAdapter.setLoadImage(false);
		}

		/** 静止状态时异步加载相应的layout中的图片 */
		if (scrollState == SCROLL_STATE_IDLE && mSubjectListAdapter != null) {
			// Walks the positions saved by onScroll, and a null item ends the whole method rather
			// than skipping that row.
			for (int i = m_firstVisibleItem; i < (m_firstVisibleItem+ m_visibleItemCount); i++) {
				Object obj = mSubjectListAdapter.getItem(i);
				if (obj == null) {
					return;
				}
				MainBoardInfo info = (MainBoardInfo)obj;
				if(info != null){
					// Loads the author logo but keys it by the works URL; a late bitmap reaches
					// onLoaded with that key and is matched to the row's ImageButton by the same
					// tag.
					Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 2),info.m_worksUrl,0,0,this);
					if (bitmap != null) {
						View child = mListView.findViewWithTag(info.m_worksUrl);
						if(child != null && child instanceof ImageButton){
							((ImageButton)child).setImageDrawable(new CircleDrawable(bitmap,getResources().getDimension(R.dimen.ack_small)));
						}
					}
				}
			}
		}
	}
}
