/*
 * Shows one song's header (cover, name, singer, flower and listen counts, number of users who sang
 * it) above a paged list of other users' works for that song. Loading runs as a chain of requests.
 * Each resume posts to a handler that queries song info. The song-info reply queries the user's
 * own works. That reply runs a one-row works query to get the total. The total reply builds the
 * header and loads the first list page. Three load flags gate the header build, and onPause clears
 * them so the next resume reruns the chain. Scrolling to the end requests further pages, and image
 * callbacks fill in the cover and the row avatars.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_OtherSingAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.N_QueryUserWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.N_QueryWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.N_PullListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_OhterSingAct extends BaseActivity implements
		OnHttpResponseListener, View.OnClickListener, AbsListView.OnScrollListener,
		AsyncLoadImage.CallBack {
	/**
	 * Intent extra key that initData reads to get the song code driving every request in this
	 * activity.
	 */
	public static final String KEY_SONG_CODE = "key_song_code";

	/**
	 * Set by onCreate and cleared by the first handlerResume, so views and listeners are set up
	 * once per creation; onPause also clears it.
	 */
	boolean mIsCreate = false;
	String mSongCode;
	String mUserID;

	/**
	 * The three stage flags that initHeader requires to be true together; each is set by its
	 * stage's reply or by its failure path in onException.
	 */
	boolean mIsLoadSongInfo = false;
	boolean mIsLoadPlayerInfo = false;
	boolean mIsLoadWorksCount = false;

	SongMediaInfo mSongMediaInfo;
	N_WorksInfo mUserWorksInfo;
	/**
	 * Filled from the pageCount of a query with one row per page, so the page count equals the
	 * number of works; for example, 37 works in pages of one row give pageCount 37.
	 */
	int mWorksCount;

	N_PullListView mListView;
	LinearLayout mHeaderView;

	/**
	 * True while the pending works query is the one-row count request, so its reply feeds the
	 * header instead of the list; cleared after every works reply or failure.
	 */
	boolean mCurrentIsRequestCount = false;

	AsyncLoadImage mLoad;

	/**
	 * Blocks a second header build; onPause resets it, so on the next resume initHeader finds a
	 * header already attached and only refreshes the counts.
	 */
	boolean mIsInitHeader = false;

	N_OtherSingAdapter mOtherAdapter;
	/**
	 * Starts at -1 so the first call to either option handler passes its check; onPause does not
	 * reset it, and while it stays 0, calls to onLeftOptionsClick do nothing.
	 */
	int mPageFlag = -1;// 0,历史排名; 1,最新演唱
	/**
	 * mCurrentPage is the last page requested, mResponsePage the last page answered, and
	 * mCurrentCount the total page count from the last list reply. After page 2 of 5 is answered,
	 * both page values are 2; scrolling requests page 3, and further scrolls are ignored until
	 * page 3 arrives.
	 */
	int mCurrentPage = 1;
	int mResponsePage = 0;
	int mCurrentCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(),
				"layout", "ack_n_other_sing"));

		mIsCreate = true;
	}

	/**
	 * Defers handlerResume to a later pass of the main looper, so it runs after onResume has
	 * returned.
	 */
	private Handler mMainViewRefreshHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			handlerResume();
		}
	};

	protected void onResume() {
		super.onResume();
		mMainViewRefreshHanlder.sendEmptyMessage(0);

	}

	/**
	 * Both branches start the request chain with the song-info query; the non-first branch
	 * re-reads the user id before doing so.
	 */
	protected void handlerResume() {
		AppTools.showGlobalControl();
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();

			querySongInfo(mSongCode);
		} else {
			mUserID = Home.getInstance(this).getHomeModel().getUserId();
			querySongInfo(mSongCode);
		}

	}

	/**
	 * Resetting the stage flags lets the next resume's request chain reach initHeader again.
	 */
	protected void onPause() {
		super.onPause();
		AppTools.hideGlobalControl();
		mIsCreate = false;
		mIsLoadSongInfo = false;
		mIsLoadPlayerInfo = false;
		mIsLoadWorksCount = false;
		mCurrentIsRequestCount = false;
		mIsInitHeader = false;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Without extras the song code stays null.
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			mSongCode = bundle.getString(KEY_SONG_CODE);

		mUserID = Home.getInstance(this).getHomeModel().getUserId();
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
	}

	protected void initView() {
		mListView = (N_PullListView) findViewById(R.id.lv_list);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}

	/**
	 * Header controls are matched by id; any other clicked view is taken to be a list row whose
	 * tag holds its adapter position as an Integer, and other tags are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.tv_options_left) {
			onLeftOptionsClick();
		} else if (id == R.id.tv_options_right) {
			onRightOptionsClick();
		} else if (id == R.id.iv_sing) {
			entrySingDIY(mSongCode);
		} else {
			Object obj = v.getTag();
			if (obj != null && obj instanceof Integer) {
				int index = (Integer) obj;
				if (mOtherAdapter != null) {
					N_WorksInfo info = mOtherAdapter.getItem(index);
					if (info != null)
						goToWorksPlay(info);
				}
			}
		}
	}

	private void goToWorksPlay(N_WorksInfo info) {
		Bundle bundle = new Bundle();
		bundle.putString("key_works_id", info.mWorksID);
		Home.getInstance(this).startWorksPlayActivity(this, bundle);
	}

	/**
	 * Opens the recording window with the song code under "media_code" only when external storage
	 * reports mounted; otherwise it shows a toast.
	 */
	protected void entrySingDIY(String mediaCode) {
		if (!android.os.Environment.getExternalStorageState().equalsIgnoreCase(
				android.os.Environment.MEDIA_MOUNTED)) {
			AppTools.showTost("您的存储卡还没有准备好");
		} else {
			// 进入录音界面
			Bundle bundle = new Bundle();
			bundle.putString("media_code", mediaCode);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Home.getInstance(this).getHomeView().appShowWindow(this,
						N_WorksRecordAct.class, bundle);
			} else {
				AppTools.showTost("SD卡异常,请检查SD卡");
			}
		}
	}

	/**
	 * Switches to order type 0, resets paging to page 1 with nothing answered, and clears the list
	 * before requesting 20 rows. The count reply also calls this to load the first list.
	 */
	protected void onLeftOptionsClick() {
		if (mPageFlag != 0) {
			AppTools.changeTwoOptionsStatus(this, mHeaderView, true);
			mCurrentPage = 1;
			mResponsePage = 0;
			mPageFlag = 0;
			if (mOtherAdapter != null) {
				mOtherAdapter.clearData();
				showProgress();
			}
			queryWorksBySongCode(mSongCode, 0, mCurrentPage, 20);
		}
	}

	/**
	 * Mirror of onLeftOptionsClick for order type 1.
	 */
	protected void onRightOptionsClick() {
		if (mPageFlag != 1) {
			AppTools.changeTwoOptionsStatus(this, mHeaderView, false);
			mCurrentPage = 1;
			mResponsePage = 0;
			mPageFlag = 1;
			if (mOtherAdapter != null) {
				mOtherAdapter.clearData();
				showProgress();
			}
			queryWorksBySongCode(mSongCode, 1, mCurrentPage, 20);
		}

	}

	/**
	 * The reply arrives in onHttpRespondContent or onException, because this activity is passed as
	 * the listener; the requested format is fixed to the strings "mp3" and "hight".
	 */
	protected void querySongInfo(String mediaCode) {
		if (!AppTools.isNull(mediaCode)) {
			QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
			req.m_user_id = Home.getInstance(this).getHomeModel()
					.getUserId();
			req.m_media_code = mediaCode;
			req.m_media_format = new MediaFormat();
			req.m_media_format.m_code_speed = "hight";
			req.m_media_format.m_format = "mp3";

			Home.getInstance(this).getHomeInterface()
					.querySongInfo(this, req, this);
		}
	}

	/**
	 * Without a song code or user id, this skips the user-stats request and does what its reply
	 * would do: mark the stage loaded, try the header and run the count query.
	 */
	protected void queryUserWorksBySongCode(String mediaCode, String userID) {
		if (!AppTools.isNull(mediaCode) && !AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface()
					.queryUserWorksBySongCode(this, mediaCode, userID, this);
		} else {
			mIsLoadPlayerInfo = true;
			initHeader();
			queryWorksBySongCode(mSongCode, 0, 1, 1);
		}
	}

	/**
	 * A pageRow of 1 marks the request as the count request. With no song code, the count stage is
	 * marked loaded with zero, but initHeader is not called from here.
	 */
	protected void queryWorksBySongCode(String mediaCode, int orderType,
			int pageCode, int pageRow) {
		if (AppTools.isNull(mediaCode)) {
			mIsLoadWorksCount = true;
			mWorksCount = 0;
		} else {
			if (pageRow == 1)
				mCurrentIsRequestCount = true;
			else
				mCurrentIsRequestCount = false;
			Home.getInstance(this).getHomeInterface()
					.queryWorksBySongCode(this, mediaCode, orderType, pageCode, pageRow, this);
		}
	}

	/**
	 * Builds the header once all three stages are loaded. The content block and cover are made
	 * square at screen width, and the song title block sits 30% of that width down. For a 1080 px
	 * wide screen, both the top margin and the list's hide height are 324 px.
	 */
	protected void initHeader() {
		if (mIsLoadSongInfo && mIsLoadPlayerInfo && mIsLoadWorksCount
				&& !mIsInitHeader) {
			if (mListView.getHeaderViewsCount() > 0) {
				refreshHeaderView();
			} else {
				mIsInitHeader = true;

				DisplayMetrics dm = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);

				mHeaderView = (LinearLayout) LayoutInflater.from(this)
						.inflate(
								MyReSources
										.getIdByName(getApplicationContext(),
												"layout",
												"ack_n_other_sing_header"),
								null);
				// 设置view 的宽高（宽和高都与屏幕宽度一样）
				RelativeLayout layoutContent = (RelativeLayout) mHeaderView
						.findViewById(R.id.layout_content);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutContent
						.getLayoutParams();
				lp.width = dm.widthPixels;
				lp.height = dm.widthPixels;
				layoutContent.setLayoutParams(lp);

				ImageView image = (ImageView) mHeaderView
						.findViewById(R.id.iv_header);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
						.getLayoutParams();
				params.width = dm.widthPixels;
				params.height = dm.widthPixels;
				image.setLayoutParams(params);

				LinearLayout singerLayout = (LinearLayout) mHeaderView
						.findViewById(R.id.layout_song_singer);
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) singerLayout
						.getLayoutParams();
				params1.topMargin = dm.widthPixels * 3 / 10;
				singerLayout.setLayoutParams(params1);

				ImageView singImage = (ImageView) mHeaderView
						.findViewById(R.id.iv_sing);
				singImage.setOnClickListener(this);

				if (mSongMediaInfo != null) {
					// The URL is set as the tag before loading so onLoaded can find this view by
					// that tag when the image arrives later.
					image.setTag(mSongMediaInfo.m_song_thumb_url);
					Bitmap bitmap = mLoad.load(mSongMediaInfo.m_song_thumb_url,
							mSongMediaInfo.m_song_thumb_url, 0, 0, this);
					// A cached bitmap is shown at once as a circle; otherwise onLoaded later sets
					// it as a plain background.
					if (bitmap != null) {
						image.setImageDrawable(new CircleDrawable(bitmap,
								getResources()
										.getDimension(R.dimen.ack_small)));
					}

					CommonUI.setTextViewString(mHeaderView,
							R.id.tv_songname, mSongMediaInfo.m_media_name);
					CommonUI.setTextViewString(mHeaderView,
							R.id.tv_singername, mSongMediaInfo.m_singer_name);
				}

				// Missing user stats, from a failed or skipped request, show as 0.
				int flowerCount = 0;
				int listenCount = 0;
				if (mUserWorksInfo != null) {
					flowerCount = mUserWorksInfo.mFlowerCount;
					listenCount = mUserWorksInfo.mListenCount;
				}

				CommonUI.setTextViewString(mHeaderView, R.id.tv_flower,
						new StringBuilder(String.valueOf(flowerCount)).toString());
				CommonUI.setTextViewString(mHeaderView, R.id.tv_listen,
						new StringBuilder(String.valueOf(listenCount)).toString());
				CommonUI.setTextViewString(mHeaderView, R.id.tv_sing_count,
						"共有" + mWorksCount + "位用户演唱过该歌曲");
				CommonUI.setTextViewString(
						mHeaderView,
						R.id.tv_options_left,
						getResources().getString(
								R.string.ack_n_li_shi_pai_ming));
				CommonUI.setTextViewString(
						mHeaderView,
						R.id.tv_options_right,
						getResources().getString(R.string.ack_n_zui_xin_yan_chang));
				LinearLayout optionsLayout = (LinearLayout) mHeaderView
						.findViewById(R.id.layout_options);
				CommonUI.setViewOnClick(optionsLayout, R.id.tv_options_left,
						this);
				CommonUI.setViewOnClick(optionsLayout, R.id.tv_options_right,
						this);

				mListView.setHideHeight(dm.widthPixels * 3 / 10);
				mListView.setHeaderView(mHeaderView);
				mListView.setOnScrollListener(this);
			}
		}
	}

	/**
	 * Updates only the three count texts; song name, singer and cover keep their values from the
	 * first build.
	 */
	protected void refreshHeaderView() {
		int flowerCount = 0;
		int listenCount = 0;
		if (mUserWorksInfo != null) {
			flowerCount = mUserWorksInfo.mFlowerCount;
			listenCount = mUserWorksInfo.mListenCount;
		}

		CommonUI.setTextViewString(mHeaderView, R.id.tv_flower,
				new StringBuilder(String.valueOf(flowerCount)).toString());
		CommonUI.setTextViewString(mHeaderView, R.id.tv_listen,
				new StringBuilder(String.valueOf(listenCount)).toString());
		CommonUI.setTextViewString(mHeaderView, R.id.tv_sing_count,
				"共有" + mWorksCount + "位用户演唱过该歌曲");
	}

	/**
	 * Page 1 creates or replaces the adapter data, and later pages append to the adapter that page
	 * 1 created.
	 */
	protected void refreshListView(ArrayList<N_WorksInfo> workList) {
		if (mCurrentPage == 1) {
			if (mOtherAdapter == null) {
				mOtherAdapter = new N_OtherSingAdapter(this, workList,
						this, mLoad, this);
				mListView.setAdapter(mOtherAdapter);
			} else {
				mOtherAdapter.setData(workList);
			}
		} else {
			mOtherAdapter.addData(workList);
		}
	}

	/**
	 * Dispatches on the request code. 16 is the song info, 231 is the user's stats, and 232 is a
	 * works query, used either for the count or for a list page.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		if (what == 16) {// 请求歌曲信息
			mIsLoadSongInfo = true;

			QuerySongInfoResponsePackage fromIdRsp = new QuerySongInfoResponsePackage();
			int error = JSONParser.parse(content, fromIdRsp);
			// On a parse error, a nonzero result or missing song info, only a toast is shown, and
			// the chain stops before the user-stats request.
			if (error == 0 && fromIdRsp.result == 0
					&& fromIdRsp.m_song_info != null) {
				mSongMediaInfo = fromIdRsp.m_song_info;
				queryUserWorksBySongCode(mSongCode, mUserID);
				initHeader();
			} else {// 请求出错
				sendDescMessage(getResources().getString(
						R.string.ack_network_load_fail));
			}

		} else if (what == 231) {// 用户演唱情况请求
			mIsLoadPlayerInfo = true;
			N_QueryUserWorksBySongCodeResponse rsp = new N_QueryUserWorksBySongCodeResponse();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				sendDescMessage(getResources().getString(
						R.string.ack_network_load_fail));
			} else {
				mUserWorksInfo = rsp.mWorksInfo;
			}
			// The chain continues to the count query even when the stats reply fails to parse.
			queryWorksBySongCode(mSongCode, 0, 1, 1);
			initHeader();
		} else if (what == 232) {
			mIsLoadWorksCount = true;
			N_QueryWorksBySongCodeResponse rsp = new N_QueryWorksBySongCodeResponse();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				// Rolls the requested page back to the last answered one, so onScroll can request
				// the same page again.
				mCurrentPage = mResponsePage;
				sendDescMessage(getResources().getString(
						R.string.ack_network_load_fail));
			} else {
				// Count reply: the total goes to the header, and onLeftOptionsClick then loads the
				// first page of 20 in order 0.
				if (mCurrentIsRequestCount) {
					mWorksCount = rsp.pageCount;
					initHeader();
					onLeftOptionsClick();
				} else {
					hideProgress();
					// Paging state is taken from the reply, so both page values agree and the next
					// scroll can request the page after it.
					mCurrentPage = rsp.pageCode;
					mResponsePage = mCurrentPage;
					mCurrentCount = rsp.pageCount;
					refreshListView(rsp.mWorksList);
				}
			}
			mCurrentIsRequestCount = false;
		}
	}

	/**
	 * Every failure marks its stage loaded and moves the chain forward, so the header still
	 * appears with zero counts.
	 */
	@Override
	public void onException(int what, Exception exception, Object tag) {
		sendDescMessage(getResources().getString(R.string.ack_net_error));
		if (what == 16) {// 请求歌曲信息
			mIsLoadSongInfo = true;
			queryUserWorksBySongCode(mSongCode, mUserID);
			initHeader();
		} else if (what == 231) {// 用户演唱情况请求
			mIsLoadPlayerInfo = true;
			queryWorksBySongCode(mSongCode, 0, 1, 1);
			initHeader();
		} else if (what == 232) {
			mIsLoadWorksCount = true;
			mWorksCount = 0;
			if (mCurrentIsRequestCount) {
				initHeader();
				onLeftOptionsClick();
				hideProgress();
			} else {
				// A failed list page rolls back the requested page, as the parse-error path does.
				mCurrentPage = mResponsePage;
			}
			mCurrentIsRequestCount = false;
		}

	}

	/**
	 * Message codes: 1 shows the progress bar, 0 hides it along with the shared progress view, and
	 * 2 toasts the string in obj. Posting through this handler keeps these changes on the main
	 * looper, where the activity was constructed.
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {

			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);

			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
				CommonUI.hideProgressView();
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
			}
		}

	};

	protected void showProgress() {
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}

	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	// 与AsyncLoadImage.CallBack 方法回调
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null)
			return;
		if (tag instanceof String) {
			ImageView iv = (ImageView) mHeaderView.findViewWithTag(tag);
			if (iv != null && iv instanceof ImageView) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				iv.setBackgroundDrawable(drawable);
			}
			mListView.freshView();
		} else {
			View ib = mListView.findViewWithTag(tag);
			if (ib != null && ib instanceof ImageButton) {
				ImageButton image = (ImageButton) ib;
				CircleDrawable d = new CircleDrawable(bitmap, getResources()
						.getDimension(R.dimen.ack_small));
				image.setImageDrawable(d);
			}
		}

	}

	// 与OnScrollListener 方法回调
	int m_firstVisibleItem;

	int m_preFirstVisibleItem;

	int m_visibleItemCount;

	int m_preVisibleItemCount;

	int m_totalItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;
			// The end is reached when the last visible position meets the total; for example,
			// first 12, visible 8 and total 20 give 20.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {// 分页
				if (mCurrentPage <= mResponsePage && mCurrentPage < mCurrentCount) {
					int orderType;
					// Any flag other than 0, including the initial -1, requests order type 1.
					if(mPageFlag == 0)
							orderType = 0;
					else
						orderType = 1;
					// The pre-increment records the new page as requested before the reply, which
					// blocks duplicate requests until it arrives.
					queryWorksBySongCode(mSongCode, orderType, ++mCurrentPage, 20);
				}
			}
		}

	}

	/**
	 * Any scroll state change switches off the adapter's image loading. Once scrolling is idle,
	 * avatars for the visible positions are loaded here instead.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOtherAdapter != null)
			mOtherAdapter.setLoadImage(false);

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mOtherAdapter != null) {
				int item;
				for (item = m_firstVisibleItem; item < m_firstVisibleItem
						+ m_visibleItemCount; item++) {
					Object obj = mOtherAdapter.getItem(item);
					// A null item ends the whole pass, not just this position.
					if (obj == null)
						return;
					N_WorksInfo info = (N_WorksInfo) obj;
					if (info != null) {
						// The works object is passed as the tag, so a bitmap that arrives later is
						// routed to the avatar branch of onLoaded.
						Bitmap bitmap = mLoad.load(
								AppTools.getTagImageUrl(info.mAuthorLogo, 2),
								info, 0, 0, this);
						if (bitmap != null) {
							View ib = mListView.findViewWithTag(info);
							if (ib != null && ib instanceof ImageButton) {
								ImageButton image = (ImageButton) ib;
								CircleDrawable d = new CircleDrawable(bitmap,
										getResources()
												.getDimension(R.dimen.ack_small));
								image.setImageDrawable(d);
							}
						}
					}
				}
			}
		}
	}

}
