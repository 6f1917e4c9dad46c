/*
 * Drives the playback screen for one recorded work, keeping its header, lyrics, scores and list of
 * related works in step with the shared MusicControllerServices player. Views are built on the
 * first onResume rather than in onCreate, so initData, initView and initListener must finish
 * before any query or playback callback touches a field. The work id comes from the launch extras
 * or from the static PLAY_BUNDLE; queryWorksInfo fetches the work, and the what 22 reply either
 * hands a SimpleSong to the service or refreshes the UI for what is already playing. Every server
 * reply returns through onHttpRespondContent, keyed by its what code, and player events return
 * through the c* callbacks. mStrWorkID, mWorksInfo and the mRefreshTag map are shared by both
 * paths so that each work id is reloaded only once per play.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_WorksPlayAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.AppMultCmdRequestPackage;
import com.torrono.imusic.kalaok.comm.AppMultCmdResponsePackage;
import com.torrono.imusic.kalaok.comm.EncourageWorksResponsePackage;
import com.torrono.imusic.kalaok.comm.ExchangeKbFlowerResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.N_QueryWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsAttentionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.EncourageInfo;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PlayingActInfo;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.SongListManagers;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.AutoScrollView;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放页面
 */
public class WorksPlayActivity extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack,
		LrcAutoScrollTextView.OnTimeChangerListener, View.OnClickListener,
		MusicControllerServices.IControlChangeListener {
	public static final String TAG = WorksPlayActivity.class.getCanonicalName();
	/**
	 * Extra key read both from the launch intent in initData and from PLAY_BUNDLE in
	 * getPlayBundleParams, so both sources must store the id under this same key.
	 */
	public static final String KEY_WORKS_ID = "key_works_id";
	/**
	 * Request code for opening the song list screen; onActivityResult has an empty body, so no
	 * result from that screen is read here.
	 */
	public static final int REQUEST_CODE = 0x100;

	/*
	 * 分享类型
	 * 0 QQ;
	 * 1 QQ空间;
	 */
	private int mShareType = -1;

	/**
	 * Lyric URL taken from the song info reply; cOnCompletion sets it back to null so that
	 * refreshOnPlaying does not restart the lyrics of a finished track.
	 */
	private String mKscUrl;
	//滚动字幕部分
	private LrcAutoScrollTextView mLrcScrollView;
	//资源加载部分
	private AsyncLoadImage mLoad;
	//ListView 展开的列表
	private ListView mListView;
	/**
	 * Replaced by a new adapter in refreshNewIDInfo each time the screen moves to another work;
	 * the what 232 reply fills it through refreshListView.
	 */
	private N_WorksPlayAdapter mAdapter;
	//滑动后显示的顶部栏
	private LinearLayout mOtherSinger;
	/**
	 * Waiting footer at the bottom of the list; setListViewFooterVisible adds or removes it and
	 * uses the list's footer count as its current state.
	 */
	private LinearLayout mListviewFooter;

	private ViewPager mViewPage;
	private LinearLayout mLayoutWSing;
	//底部操作按钮
	private Button mReply;
	private Button mFollow;
	private Button mFlower;

	//listview 中的头部 view
	private SeekBar mSeek;
	private ImageButton mPlayMode;
	private ImageButton mPlayPre;
	private ImageButton mPlayBtn;
	private ImageButton mPlayNext;
	private ImageButton mUserIcon;
	/**
	 * Button that opens the report popup built in initPopwindow.
	 */
	private ImageButton mWar;

	private TextView mUserName;
	private TextView mMusicTime;
	private TextView mLevel;
	private TextView mListened;
	private TextView mExp;

	//头像
	private Bitmap mHeadBitmap;
	//第二屏播放面板
	private ArrayList<LinearLayout> mViewPagerItems;
	//音视频切换按钮
	private ImageView mChangeVideo;
	//保留的背景图片
	private ImageView mImg;
	//粉丝数
	private int mFansCount;
	//鲜花数
	private int mEncourageCount;
	//用户昵称
	private String mNickname;
	//歌名
	private String mSongname;
	private String mWorkname;//作品名称
	//用户头像
	private String mUserLogo;

	private SharePopupWindow mSharePopupWindow;
	private AppShare mAppShare;

	/**
	 * Filled from the what 239 reply; the vote button sends a poll request only while this is set.
	 */
	private PlayingActInfo mVoteInfo;

	private PopupWindow mVoteWindow;
	private TextView mVoteAct;
	private ProgressBar mVoteProgress;
	private TextView mVoteText;
	private ImageView mVoteTag;
	private TextView mScoreTotal;
	private TextView mScoreAve;
	private TextView mScoreBeat;
	private TextView mNoScore;
	private LinearLayout mScoreLayout;

	/**
	 * Related works collected from what 232 replies; later pages are appended to its list, and
	 * refreshNewIDInfo resets it to null before it asks again for a new work.
	 */
	private N_QueryWorksBySongCodeResponse mWorksInfoList;

	private TextView mWorksName;
	private LinearLayout mLayoutIconSeek;
	//播放的作品的 id
	public static Bundle PLAY_BUNDLE;
	/**
	 * Id of the work this screen shows; it can briefly differ from the service's current work, so
	 * several handlers copy it back from mWorksInfo after a switch.
	 */
	private String mStrWorkID;
	//屏幕的宽和高
	private int mScreenHeight;
	private int mScreenWidth;
	//视频的播放
	private SurfaceView mSurfaceVideo;
	//当前作品信息
	private WorksInfo mWorksInfo;
	/**
	 * Icon for each play mode, filled once in initData before initView reads it; the mode button
	 * moves the service to its next mode and then looks that mode up here.
	 */
	private HashMap<SongListManagers.Model, Integer> mPlayModeRes;

	/**
	 * Work ids whose header and lists were already loaded; getTag answers false for unknown ids,
	 * and removeTag empties the map when a track completes or stops, so replaying the same id
	 * loads it again.
	 */
	private HashMap<String, Boolean> mRefreshTag;
	//是否是本地保存的录音
	private boolean mIsLocalUploadWork = false;
	//是否关注
	private boolean mIsAttentioned = false;
	//送花请求是否进行中
	private boolean mIsFlowerUp = false;
	//是否刚创建
	private boolean mIsCreate = false;
	//是否处于暂停状态
	private boolean mIsOnPause;
	/**
	 * Static, so outside code and the player callbacks can mark the screen as finished while it is
	 * paused; the next onResume clears it and leaves the screen unless a new id is waiting.
	 */
	private static boolean mIsFinish = false;
	/**
	 * True while the user drags the seek bar; the refresh handler skips its pass and does not
	 * reschedule during a drag.
	 */
	private boolean mIsDraging = false;

	private PopupWindow mInformWindow;

	/**
	 * Stores a bundle for a later onResume to read; only resumes after the first one consume it,
	 * and onCreate clears it, so a bundle set before creation is dropped.
	 */
	public static void setBundle(Bundle bundle) {
		PLAY_BUNDLE = bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is visible, since playback can run for a long
		// time without touches.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
		// Screen width is used later as the side of square areas: the picture view, the view
		// pager, the lyric view and the base size of the video surface.
		int[] display = CommonTools.getScreenDisplay(this);
		mScreenWidth = display[0];
		mScreenHeight = display[1];
		// Tells the first onResume to build the views and start loading; later resumes take the
		// checkUI path instead.
		mIsCreate = true;
		mIsFinish = false;
		// Clears state left by an earlier instance, since both fields are static and outlive this
		// activity.
		PLAY_BUNDLE=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.setGlobalControlIsLock(true);
		mIsOnPause = false;
		// First resume only: build the views, register as the service's control listener and
		// decide whether the work named in the extras is already playing.
		if (mIsCreate) {
			mIsCreate = false;
			initData();//初始化静态数据
			initView();
			initListener();//初始化监听数据
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			SimpleSong song = null;
			if (null != controlService) {
				controlService.setControlChangListener(this);
				song = controlService.getCurSimpleSong();//获取当前歌曲信息
			}
			// When the service's current song has the requested id, the work is fetched without
			// playback; otherwise the running track is paused and the what 22 reply will start the
			// new one.
			if (null != song && song.getmWorksID().equals(mStrWorkID)) {
				queryWorksInfo(mStrWorkID, false);
			} else {//切换播放的作品
				if (null != controlService)
					controlService.controlPlayPause();//暂停当前播放
				queryWorksInfo(mStrWorkID, true);//重新加载
			}
		} else {
			// Later resumes pick up an id sent through setBundle and clear the bundle so the same
			// id is not handled twice.
			String newID = null;
			if (PLAY_BUNDLE != null) {
				newID = getPlayBundleParams();
				PLAY_BUNDLE = null;
			}
			// A finished flag with no new id closes the screen; with a new id the flag is cleared
			// and the screen loads that id instead.
			if (mIsFinish) {//当前界面已经结束
				mIsFinish = false;
				if (null == newID) {
					onBackPressed();
					return;
				}
			}
			if (null != mIVP)
				mIVP.setIsPause(false);
			Home.getInstance(this).startStatistcsPages("page_second", "playing");

			// Chooses a full reload for checkUI. Example: a new id differs from mStrWorkID, so
			// true; the same id while the service reports status 3 (neither 1 nor 2) also gives
			// true; the same id while status is 1 or 2 gives false and only resyncs the UI.
			boolean isCheckTrue = false;
			if (newID != null && !newID.equals(mStrWorkID)) {
				mStrWorkID = newID;
				isCheckTrue = true;
			} else if (newID != null && newID.equals(mStrWorkID)) {
				MusicControllerServices service = MusicControllerServices.getInstance();
				if (null != service) {
					int status = service.getCurPlayStatus();
					if (status != 2 && status != 1) {
						isCheckTrue = true;
					}
				}
			}
			checkUI(isCheckTrue);
		}
		// Marks the UI as present on every resume; onPause sets it back to false.
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			service.setIsHasUI(true);
		}
	}

	@Override
	protected void onPause() {
		mIsOnPause = true;

		if (null != mLrcScrollView)
			mLrcScrollView.pause();
		if (null != mIVP)
			mIVP.setIsPause(true);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			service.setIsHasUI(false);
			// Video is paused on leaving, and the play icon is set first so the button shows the
			// paused state when the screen comes back.
			if (service.isVideolaying()) {
				mPlayBtn.setImageResource(R.drawable.ack_n_music_play_play);
				service.controlPlayPause();
			}
		}
		// Stops the half-second refresh chain; onResume restarts it through checkUI or
		// refreshOnPlaying.
		mRefreshSeekBar.removeMessages(0);
		super.onPause();
		Home.getInstance(this).stopStatisticsPages("playing");
	}

	@Override
	protected void onDestroy() {
		// Clears the global view lock before teardown; release() then frees the picture view, the
		// lyric view, the service's surface holder and the shared image loader.
		AppTools.setGlobalViewIsLock(false);
		super.onDestroy();
		release();
	}

	/**
	 * The base class is not called, so nothing is written into outState for view state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back key during video: status 2 stops playback and leaves, status 1 asks through
	 * initMVChange before switching to audio, and any other status swallows the key by returning
	 * true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service && service.isVideolaying()) {
				int status = service.getCurPlayStatus();
				if (status == 2) {
					service.controlPlayStop();
					onBackPressed();
				} else if (status == 1) {
					initMVChange();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * 初始化静态数据
	 */
	private void initData() {
		// Built only once, so a second call does not replace the icon map that initView and the
		// mode button read.
		if (null == mPlayModeRes) {
			mPlayModeRes = new HashMap<SongListManagers.Model, Integer>();
			mPlayModeRes.put(SongListManagers.Model.LIST_ORDER, R.drawable.ack_n_music_play_mode_0);
			mPlayModeRes.put(SongListManagers.Model.SINGLE_CYCLE, R.drawable.ack_n_music_play_mode_1);
			mPlayModeRes.put(SongListManagers.Model.LIST_RAND, R.drawable.ack_n_music_play_mode_2);
			mPlayModeRes.put(SongListManagers.Model.LIST_CYCLE, R.drawable.ack_n_music_play_mode_3);
		}
		if (null == mRefreshTag) {
			mRefreshTag = new HashMap<String, Boolean>();
		}
		mAppShare = new AppShare();
		// With no extras the id stays null, and queryWorksInfo ignores a null or empty id, so
		// nothing loads.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
			mStrWorkID = bundle.getString(KEY_WORKS_ID);
	}

	private void initView() {
		// The layout is looked up by name through MyReSources instead of a generated R.layout
		// constant.
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_music_play"));
		mOtherSinger = (LinearLayout) findViewById(R.id.n_music_play_top);
		mOtherSinger.setVisibility(View.GONE);
		//添加 listview 底部等待视图
		mListviewFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_listview_foot_waiting"), null);
		// The footer is a list child, so it needs AbsListView params rather than the params of its
		// inflated root.
		AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(aParams);

		mListView = (ListView) findViewById(R.id.n_music_play_listview);
		mListView.addFooterView(mListviewFooter);
		mListView.setOnScrollListener(mListViewOnScroll);
		mListView.setDivider(null); //去掉分割线
		mListView.setOnItemClickListener(mListViewItemClick);
		mListView.setFadingEdgeLength(0);
		
		mReply = (Button) findViewById(R.id.n_music_play_reply);
		mFollow = (Button) findViewById(R.id.n_music_play_follow);
		mFlower = (Button) findViewById(R.id.n_music_play_flower);

		// The header holds the pictures, pager, player controls and seek bar; it and the footer
		// are added before setAdapter, which older platform versions require.
		mHeaderView = (FrameLayout) LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_music_play_top"), null);
		mListView.addHeaderView(mHeaderView);
		// The header is also stored as the list's tag.
		mListView.setTag(mHeaderView);

		// Starts with no data; the what 232 reply fills it through refreshListView.
		mAdapter = new N_WorksPlayAdapter(this, null, this, this);

		mListView.setAdapter(mAdapter);

		mVoteTag = (ImageView) mHeaderView.findViewById(R.id.n_music_play_vote);
		mVoteTag.setOnClickListener(onVoteClick);

		mUserIcon = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_icon);
		mUserName = (TextView) mHeaderView.findViewById(R.id.n_music_play_name);
		mMusicTime = (TextView) mHeaderView.findViewById(R.id.n_music_play_time);
		mLevel = (TextView) mHeaderView.findViewById(R.id.n_music_play_level);
		mListened = (TextView) mHeaderView.findViewById(R.id.n_music_play_listener);
		mExp = (TextView) mHeaderView.findViewById(R.id.n_music_play_exp);

		mSeek = (SeekBar) mHeaderView.findViewById(R.id.n_music_play_seek);
		mSeek.setOnSeekBarChangeListener(seekbarChangedListener);

		mPlayMode = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_mode);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			mPlayMode.setImageResource(mPlayModeRes.get(service.getCurPlayModel()));
		}

		mWar = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_war);
		mPlayPre = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_pre);
		mPlayBtn = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_btn);
		mPlayBtn.setImageResource(R.drawable.ack_n_music_play_play);
		mPlayNext = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_next);
		mHeaderView.findViewById(R.id.n_music_play_wsing).setOnClickListener(this);
		mLayoutWSing = (LinearLayout) mHeaderView.findViewById(R.id.n_music_play_wsing_layout);
		mLayoutIconSeek = (LinearLayout) mHeaderView.findViewById(R.id.n_music_play_layout_seekbar);

		// The seek-bar row is placed so that half of the avatar hangs over the square picture
		// area. Example: width 720 and a 160 px background give topMargin 720 - 80 = 640. The
		// bitmap is decoded only to read its height and then recycled.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutIconSeek.getLayoutParams();
		Bitmap iconBg = BitmapFactory.decodeResource(getResources(), R.drawable.ack_n_music_play_user_bg_01);
		int height = iconBg.getHeight();
		iconBg.recycle();
		params.topMargin = mScreenWidth - height / 2;
		mLayoutIconSeek.setLayoutParams(params);

		// The avatar button is made a square whose side equals that background height.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mUserIcon.getLayoutParams();
		lParams.width = height;
		lParams.height = height;
		mUserIcon.setLayoutParams(lParams);

		mImg = (ImageView) mHeaderView.findViewById(R.id.n_music_play_imgs);
		// The square size is written into the image's existing params object.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImg.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = mScreenWidth;

		mIVP = (AutoScrollView) mHeaderView.findViewById(R.id.ivp_pictures);
		initIVP();

		mViewPage = (ViewPager) mHeaderView.findViewById(R.id.n_music_play_viewpage);
		mViewPage.setOnPageChangeListener(mPageChanged);

		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewPage.getLayoutParams();
		param.width = mScreenWidth;
		param.height = mScreenWidth;
		mViewPage.setLayoutParams(param);

		// Two pager pages: page 0 holds the work name with back and menu buttons, page 1 holds the
		// lyric view and the score panel.
		mViewPagerItems = new ArrayList<LinearLayout>();
		ViewGroup.LayoutParams layoutParams01 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout layout01 = (LinearLayout) LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_music_play_viewpager_01"), null);
		layout01.setLayoutParams(layoutParams01);
		ViewGroup.LayoutParams layoutParams02 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout layout02 = (LinearLayout) LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_music_play_viewpager_02"), null);
		layout02.setLayoutParams(layoutParams02);

		// The lyric view is created once and added to the freshly inflated second page; initView
		// runs only on the first resume, so it is attached only once.
		if (null == mLrcScrollView) {
			mLrcScrollView = new LrcAutoScrollTextView(this);
			ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
			mLrcScrollView.setLayoutParams(layoutParams);
		}
		layout02.addView(mLrcScrollView);

		layout01.findViewById(R.id.n_music_play_viewpager_back).setOnClickListener(this);
		layout01.findViewById(R.id.n_music_play_viewpager_menu).setOnClickListener(this);

		mWorksName = (TextView) layout01.findViewById(R.id.n_music_play_viewpager_name);

		mScoreTotal = (TextView) layout02.findViewById(R.id.n_music_play_vp_total);
		mScoreAve = (TextView) layout02.findViewById(R.id.n_music_play_vp_ave);
		mScoreBeat = (TextView) layout02.findViewById(R.id.n_music_play_vp_beat);

		mScoreLayout = (LinearLayout) layout02.findViewById(R.id.n_music_play_Layout_score);
		// Score panel and no-score label start hidden; refreshWorkInfo shows one of them depending
		// on the work's media code.
		mScoreLayout.setVisibility(View.GONE);

		mNoScore = (TextView) layout02.findViewById(R.id.n_music_play_pv_no_score);
		mNoScore.setVisibility(View.GONE);

		mViewPagerItems.add(layout01);
		mViewPagerItems.add(layout02);

		ViewPageAdapter adapter = new ViewPageAdapter();
		mViewPage.setAdapter(adapter);

		mChangeVideo = (ImageView) mHeaderView.findViewById(R.id.n_music_change);
		// The audio/video switch stays invisible until refreshWorkInfo or refreshCutStatus sees a
		// work with video.
		mChangeVideo.setVisibility(View.INVISIBLE);

		mSurfaceVideo = (SurfaceView) findViewById(R.id.n_music_play_video);

		// The surface is as wide as the screen and four thirds as tall, e.g. 720 x 960, and its
		// buffer is fixed at 480 x 640, the same 3:4 ratio; SurceCallBack passes the holder to the
		// service when the surface exists.
		FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) mSurfaceVideo.getLayoutParams();//获取控件的布局参数
		fparams.width = mScreenWidth;
		fparams.height = mScreenWidth * 4 / 3;
		mSurfaceVideo.setLayoutParams(fparams);
		mSurfaceVideo.setVisibility(View.INVISIBLE);
		mSurfaceVideo.getHolder().setFixedSize(480, 640);
		mSurfaceVideo.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceVideo.getHolder().addCallback(new SurceCallBack());

		initSharePopView();
		initPopwindow();
	}

	/**
	 * Sets up the picture view as a repeating auto-scrolling square that ignores touches, so
	 * scrolling of the surrounding list is not taken over.
	 */
	private void initIVP() {
		mIVP.setWholeWidth(mScreenWidth);
		mIVP.setWholeHeight(mScreenWidth);
		mIVP.setImageWidth(mScreenWidth);
		mIVP.setImageHeight(mScreenWidth);
		mIVP.setAutoScrollTimer(3);
		mIVP.setIsRepeat(true);
		mIVP.setAutoScroll(true);
		mIVP.setAbleTouch(false);
	}

	/**
	 * The share popup sends its clicks to this activity's onClick, which matches the share targets
	 * by view id.
	 */
	private void initSharePopView() {
		View popView = LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_share_pop"), null);
		mSharePopupWindow = new SharePopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mSharePopupWindow.setOnclickListener(this);
	}

	/**
	 * 隐藏分享弹出菜单
	 */
	private void hideShowPopView() {
		if (null == mSharePopupWindow)
			return;
		mSharePopupWindow.dismiss();
	}

	/**
	 * Report popup with three reasons and a cancel button, all routed to onClick; the empty
	 * BitmapDrawable gives the window a background and the style sets its slide animation.
	 */
	private void initPopwindow() {
		View popView = LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_works_inform_pop"), null);
		CommonUI.setupViewOnClick(popView, R.id.btn_type_1, this);
		CommonUI.setupViewOnClick(popView, R.id.btn_type_2, this);
		CommonUI.setupViewOnClick(popView, R.id.btn_type_3, this);
		CommonUI.setupViewOnClick(popView, R.id.btn_cancel, this);
		mInformWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mInformWindow.setOutsideTouchable(false);
		mInformWindow.setAnimationStyle(R.style.ack_work_play_anim_style);
		mInformWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 隐藏举报对话框
	 */
	private void hideInfomWindow() {
		if (null == mInformWindow)
			return;
		mInformWindow.dismiss();
	}

	/**
	 * Relies on the fields set by initView, so it must run after it.
	 */
	private void initListener() {
		mChangeVideo.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mPlayMode.setOnClickListener(this);
		mPlayPre.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mPlayNext.setOnClickListener(this);
		mWar.setOnClickListener(this);
		mReply.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		mFlower.setOnClickListener(this);
		findViewById(R.id.n_music_play_top_btn).setOnClickListener(this);
		findViewById(R.id.n_music_play_share).setOnClickListener(this);
	}

	/**
	 * Clearing the service's holder stops it from keeping a surface owned by this activity; the
	 * shared image loader is cleared as well.
	 */
	private void release() {
		if (null != mIVP)
			mIVP.release();
		if (null != mLrcScrollView)
			mLrcScrollView.pause();
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service)
			service.clearHolder();
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		loadImage.clear();
	}

	@Override
	public void onClick(View v) {
		// Single click handler for the header, list items, share popup and report popup,
		// dispatched by view id.
		int viewID = v.getId();
		// Avatar in a list row: the row's work is stored as the view tag; the user's own id opens
		// the main screen with MENU_KEY 22, any other id opens that user's zone.
		if (viewID == R.id.n_musicp_item_icon) {//用户头像处理
			if (v.getTag() == null || !(v.getTag() instanceof N_WorksInfo)) {
				return;
			}
			N_WorksInfo info = (N_WorksInfo) v.getTag();
			String userID = info.mUserID;
			if (AppTools.isNull(userID))
				return;
			String myID = Home.getInstance(this).getHomeModel().getUserId();
			if (null != myID && myID.equals(userID)) {
				Bundle bundle = new Bundle();
				bundle.putInt("MENU_KEY", 22);
				Home.getInstance(this).setMenuBundle(bundle);
				Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
			}
		} else if (viewID == R.id.n_music_play_share) {
			// Sharing needs a login; otherwise the login screen opens instead of the popup.
			if (!Home.getInstance(this).getHomeModel().isLogin()) {
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class);
			} else {
				mSharePopupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
			}
		} else if (viewID == R.id.n_music_play_reply) {
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", mStrWorkID);
			// Without a login, the comment screen's class name travels with the bundle so the
			// login screen can continue to it afterwards.
			if (!Home.getInstance(this).getHomeModel().isLogin()) {
				bundle.putString("login_class_go", N_CommentAct.class.getName());
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class, bundle);
			} else {
				Home.getInstance(this).getHomeView().appShowWindow(this, N_CommentAct.class, bundle);
			}
		} else if (viewID == R.id.n_music_play_follow) {
			if (!Home.getInstance(this).getHomeModel().isLogin()) {
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class);
			} else if (mIsAttentioned) {
				cancelAttention();
			} else if (mWorksInfo != null) {
				followUser(mWorksInfo.m_user_id);
			}
		} else if (viewID == R.id.n_music_play_flower) {
			if (!Home.getInstance(this).getHomeModel().isLogin()) {
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class);
			} else if (mIsFlowerUp) {
				AppTools.showTost("亲,您操作得过于频繁");
			} else {
				encourageWork(mStrWorkID);
			}
		} else if (viewID == R.id.n_music_play_icon) {
			if (mWorksInfo != null) {
				String userID = Home.getInstance(this).getHomeModel().getUserId();
				if (null != userID && userID.equals(mWorksInfo.m_user_id)) {
					Bundle bundle = new Bundle();
					bundle.putInt("MENU_KEY", 22);
					Home.getInstance(this).setMenuBundle(bundle);
					Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", mWorksInfo.m_user_id);
					Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
				}
			}
		} else if (viewID == R.id.n_music_play_mode) {
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				service.setNexPlayModel();
				// The icon is read back from the service after the mode changes, so the button
				// shows the mode actually in effect.
				mPlayMode.setImageResource(mPlayModeRes.get(service.getCurPlayModel()));
			}
		} else if (viewID == R.id.n_music_play_pre) {
			// Refresh and lyrics stop before the switch; if the service refuses because there is
			// no previous track, both restart and lyrics resume only for works whose media code
			// equals "000100000001".
			mRefreshSeekBar.removeMessages(0);
			if (null != mLrcScrollView)
				mLrcScrollView.pause();
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				boolean result = service.controlPlayPre();
				if (!result) {
					mRefreshSeekBar.sendEmptyMessage(0);
					if (null != mLrcScrollView && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001"))
						mLrcScrollView.continueI();
					AppTools.showTost("亲,已经是第一首歌曲了...");
				}
			}
		} else if (viewID == R.id.n_music_play_btn) {

			// Play button works only after the media is prepared: status 1 pauses, status 2
			// continues and restarts the refresh chain, any other status asks the service to play
			// its current track.
			if (mIsPrepared) {
				MusicControllerServices service = MusicControllerServices.getInstance();
				if (null != service) {
					int status = service.getCurPlayStatus();
					if (status == 1) {
						mRefreshSeekBar.removeMessages(0);
						if (null != mLrcScrollView)
							mLrcScrollView.pause();
						mPlayBtn.setImageResource(R.drawable.ack_n_music_play_play);
						service.controlPlayPause();
					} else if (status == 2) {
						service.controlPlayContinue();
						mPlayBtn.setImageResource(R.drawable.ack_n_music_play_pause);
						mRefreshSeekBar.sendEmptyMessage(0);
						if (null != mLrcScrollView && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001"))
							mLrcScrollView.continueI();
					} else {
						service.controlPlayCur();
					}
				}
			} else {
				AppTools.showTost("正在为您缓冲,请等待.");
			}

		} else if (viewID == R.id.n_music_play_next) {
			mRefreshSeekBar.removeMessages(0);
			if (null != mLrcScrollView)
				mLrcScrollView.pause();
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				boolean result = service.controlPlayNext();
				if (!result) {
					mRefreshSeekBar.sendEmptyMessage(0);
					if (null != mLrcScrollView && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001"))
						mLrcScrollView.continueI();
					AppTools.showTost("亲,已经是最后一首歌曲了...");
				}
			}
		} else if (viewID == R.id.n_music_play_war) {
			if (null != mInformWindow) {
				mInformWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
			}
		} else if (viewID == R.id.n_music_play_top_btn || viewID == R.id.n_music_play_wsing) {
			// Recording the same song needs a loaded work and mounted external storage.
			if (mIsLocalUploadWork) {
				AppTools.showTost("亲,该歌曲不支持此功能!");
				return;
			}

			if (null == mWorksInfo)
				return;

			if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				AppTools.showTost("SD卡异常,请检查SD卡");
				return;
			}
			Bundle bundle = new Bundle();
			// A work with its own media code passes that code on; a null code or "000100000001"
			// passes that fixed code with fixed song and singer names.
			if (mWorksInfo.m_media_code != null && !mWorksInfo.m_media_code.equals("000100000001")) {
				bundle.putString("media_code", mWorksInfo.m_media_code);
			} else {
				bundle.putString("media_code", "000100000001");
				bundle.putString("song_name", "五分钟清唱");
				bundle.putString("singer_name", "清唱");
			}
			Home.getInstance(this).getHomeView().appShowWindow(this, N_WorksRecordAct.class, bundle);
		} else if (viewID == R.id.n_music_play_viewpager_back) {
			// Same choice as the back key, except that a status other than 1 or 2 leaves the
			// screen instead of being ignored.
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				if (service.isVideolaying()) {
					int status = service.getCurPlayStatus();
					if (status == 2) {
						service.controlPlayStop();
						onBackPressed();
					} else if (status == 1) {
						initMVChange();
					} else {
						onBackPressed();
					}
				} else {
					onBackPressed();
				}
			} else {
				onBackPressed();
			}
		} else if (viewID == R.id.n_music_play_viewpager_menu) {
			// Stops the light connection and opens the song list with the current work id.
			Home.getInstance(this).getHomeInterface().stopLightConect();
			Intent intent = new Intent(this, SongListActivity.class);
			intent.putExtra("WorksID", mStrWorkID);
			startActivityForResult(intent, REQUEST_CODE);
		} else if (viewID == R.id.iv_share_pop_sina) {
			hideShowPopView();
			if (mWorksInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_share_nickname", mNickname);
				bundle.putString("key_share_songname", mWorkname);
				bundle.putString("key_share_work_url", mWorksInfo.m_works_media_url);
				// The avatar key is stored with putSerializable here but with putString in the
				// next branch; both carry the same string.
				bundle.putSerializable("key_share_author_logo", mUserLogo);
				bundle.putString("key_works_id", mStrWorkID);
				bundle.putString("key_share_tag_type", "sina_weibo");
				bundle.putInt("key_share_type", 5);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_ShareAct.class, bundle);
			}
		} else if (viewID == R.id.iv_share_pop_tencent) {
			hideShowPopView();
			if (mWorksInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_share_nickname", mNickname);
				bundle.putString("key_share_songname", mWorkname);
				bundle.putString("key_share_work_url", mWorksInfo.m_works_media_url);
				bundle.putString("key_share_author_logo", mUserLogo);
				bundle.putString("key_works_id", mStrWorkID);
				bundle.putString("key_share_tag_type", "qq_weibo");
				bundle.putInt("key_share_type", 5);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_ShareAct.class, bundle);
			}
		} else if (viewID == R.id.iv_share_pop_message) {
			hideShowPopView();
			// The flag makes the what 44 reply only clear it instead of starting the QQ share.
			mIsSmsMessageShare = true;
			// A share key is built from the MD5 of song name, work id, nickname and the current
			// time, registered with the server, and then appended to the share link in the SMS
			// text; the SMS screen opens without waiting for the server.
			String shareMd5 = CommonTools.md5(mSongname + "0" + mStrWorkID + "0" + mNickname + System.currentTimeMillis());
			String shareContent = mNickname + "通过#卡拉OK#录制的 #" + mWorkname + " #唱的不错哦,赶快来听听吧" + KalaOKProtocol.getFullURL("us") + "/" + shareMd5;
			Home.getInstance(this).getHomeInterface().setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), mStrWorkID, shareMd5, this);
			AppTools.startAction("share", 0x0008, mStrWorkID + "<>2", mWorksName.getText().toString());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", "");
			intent.putExtra("sms_body", shareContent);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);

		} else if (viewID == R.id.tv_share) {
			hideShowPopView();
		} else if (viewID == R.id.btn_type_1) {
			hideInfomWindow();
			// Both fixed reasons are sent with report type 2; the third option asks for free text
			// first.
			worksInform("政治或色情", 2);
		} else if (viewID == R.id.btn_type_2) {
			hideInfomWindow();
			String des = "版权问题(盗用他人作品,头像等)";
			worksInform(des, 2);
		} else if (viewID == R.id.btn_type_3) {
			hideInfomWindow();
			showInformEditDialog();
		} else if (viewID == R.id.btn_cancel) {
			hideInfomWindow();
		} else if (viewID == R.id.n_music_change) {
			// Stops refresh and lyrics before the service changes play type; type 1 shows the
			// switch-to-video icon and type 2 the switch-to-audio icon.
			mRefreshSeekBar.removeMessages(0);
			if (null != mLrcScrollView)
				mLrcScrollView.pause();
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				service.changePlayType();
				int playType = service.getPlayType();
				if (playType == 1) {
					mChangeVideo.setImageResource(R.drawable.ack_n_video_change);
				} else if (playType == 2) {
					mChangeVideo.setImageResource(R.drawable.ack_n_audio_change);
				}
			}
		}
	}

	/**
	 * Flags read by the what 44 handler to choose the follow-up after a share key is registered;
	 * when none is set, that handler starts the QQ share.
	 */
	private boolean mIsSmsMessageShare = false;
	private boolean mIsYXShare = false;
	private boolean mIsWXSHareTarget = false;
	private String mShareUrl;

	/**
	 * Does nothing while the list has no adapter; the footer count decides whether adding or
	 * removing is needed, so repeated calls do not stack footers.
	 */
	private void setListViewFooterVisible(int visible) {
		if (mListView.getAdapter() != null && mListviewFooter != null) {
			if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1) {
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}

	private void queryUserIsAttention(String userID, String authorId) {
		// Skipped when either id is missing, e.g. no login or no work loaded yet; the answer comes
		// back as what 78.
		if (null == userID || null == authorId)
			return;
		Home.getInstance(this).getHomeInterface().queryIsAttention(this, userID, authorId, this);
	}

	/**
	 * 检查UI状态
	 */
	private void checkUI(boolean isNew) {
		// Without the service there is nothing to show, so the screen closes.
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null == service) {
			finish();
		} else {
			int status = service.getCurPlayStatus();
			// Status 1 or 2 means the media is already loaded, so the play button may act at once.
			if (status == 1 || status == 2) {
				mIsPrepared = true;
			}
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			// Uses the author of the work currently held, which for a new id is still the previous
			// work.
			queryUserIsAttention(userID, mWorksInfo == null ? null : mWorksInfo.m_user_id);
			if (isNew) {
				// A new id pauses the current track and fetches the work with playback requested.
				service.controlPlayPause();
				queryWorksInfo(mStrWorkID, true);
			} else {
				WorksInfo info = service.getCurWorksInfo();
				// The service moved on to another work while this screen was hidden, so the screen
				// adopts that work and reloads everything for it.
				if (null != info && null != info.m_works_id && !info.m_works_id.equals(mStrWorkID)) {
					mWorksInfo = info;
					mStrWorkID = mWorksInfo.m_works_id;
					if (mWorksInfo != null) {
						refreshNewIDInfo();
					}
				} else if (null != info) {
					// Same work: the seek bar, time label, refresh chain and play icon are synced
					// to the service, then the work is fetched again without playback to update
					// counts.
					if (service.getCurPlayStatus() == 2
							|| service.getCurPlayStatus() == 1) {
						mSeek.setMax(service.getDuration());
						mSeek.setProgress(service.getPosition());
						setPlayingTime();
						mRefreshSeekBar.sendEmptyMessage(0);
					}
					if (service.getCurPlayStatus() == 1) {
						if (null != mPlayBtn)
							mPlayBtn.setImageResource(R.drawable.ack_n_music_play_pause);
					} else {
						if (null != mPlayBtn)
							mPlayBtn.setImageResource(R.drawable.ack_n_music_play_play);
					}
					queryWorksInfo(info.m_works_id, false);
				}
			}
		}
	}

	private void initVote(PlayingActInfo info) {
		if (null == info)
			return;
		// The vote tag shows only when the work reports a non-empty activity code.
		if (null != info.activity_code && !info.activity_code.equals("")) {
			mVoteTag.setVisibility(View.VISIBLE);
		} else {
			mVoteTag.setVisibility(View.GONE);
		}
	}

	private void initVoteWindow() {
		if (null == mVoteWindow) {
			// Vote window is 90 percent of the screen width and 80 percent of that as height, e.g.
			// 720 gives 648 x 518; it is built once and its text is set again on each show.
			int width = (int) (mScreenWidth * 0.9);
			int height = (int) (width * 0.8);
			LinearLayout mainlayout = (LinearLayout) LayoutInflater.from(this).inflate(
					MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_music_play_vote"), null);
			mVoteWindow = new PopupWindow(mainlayout, width, height, true);
			mainlayout.findViewById(R.id.n_mp_close).setOnClickListener(onVoteClick);
			mVoteAct = (TextView) mainlayout.findViewById(R.id.n_mp_text);
			mVoteProgress = (ProgressBar) mainlayout.findViewById(R.id.n_mp_progress);
			mVoteProgress.setVisibility(View.INVISIBLE);
			mainlayout.findViewById(R.id.n_mp_vote).setOnClickListener(onVoteClick);
			mVoteText = (TextView) mainlayout.findViewById(R.id.n_mp_vote_text);
			mVoteText.setText("投票");
			mVoteWindow.setOutsideTouchable(false);
			mVoteWindow.setAnimationStyle(R.style.ack_home_tag_show_style);
			mVoteWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		mVoteAct.setText(Html.fromHtml("该作品参加了<big><font color=\"#f0454f\">" + mVoteInfo.activity_name + "</big>活动，<br><br>请投上宝贵一票哦！"));
		mVoteWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private N_CustomPopView mWifiCheckPopu;

	private void initWifiCheck() {
		// Built once; the sure button and the close icon both choose video (type 2), the cancel
		// text chooses audio (type 1), and the visible views are switched to match.
		if (null == mWifiCheckPopu) {
			mWifiCheckPopu = new N_CustomPopView(this, R.style.ack_noTitleDialog);
			mWifiCheckPopu.setSureTextString("继续播放视频");
			mWifiCheckPopu.setCancelTextString("仅播放音频");
			mWifiCheckPopu.setPopType(2);
			mWifiCheckPopu.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MusicControllerServices service = MusicControllerServices.getInstance();
					int id = v.getId();
					if (id == R.id.iv_cancel || id == R.id.tv_sure) {
						mWifiCheckPopu.dismiss();
						if (null != service) {
							if (null != mSurfaceVideo) {
								mIVP.setVisibility(View.INVISIBLE);
								mImg.setVisibility(View.INVISIBLE);
								mSurfaceVideo.setVisibility(View.VISIBLE);
								mChangeVideo.setVisibility(View.VISIBLE);
								mChangeVideo.setImageResource(R.drawable.ack_n_audio_change);
							}
							service.setPlayType(2);
						}
					} else {
						if (id == R.id.tv_cancel) {
							mWifiCheckPopu.dismiss();
							if (null != service) {
								if (null != mSurfaceVideo) {
									mIVP.setVisibility(View.VISIBLE);
									mImg.setVisibility(View.VISIBLE);
									mSurfaceVideo.setVisibility(View.INVISIBLE);
									mChangeVideo.setVisibility(View.VISIBLE);
									mChangeVideo.setImageResource(R.drawable.ack_n_video_change);
								}
								service.setPlayType(1);
							}
						}
					}
				}
			});
			ArrayList<String> list = new ArrayList<String>();
			mWifiCheckPopu.setTitleString("网络提示");
			list.add("检测当前不是WIFI环境，是否播放视频？");
			mWifiCheckPopu.setHintString(list, 1);
			mWifiCheckPopu.setIsShowControl(false);
		}
		mWifiCheckPopu.show();
	}

	private N_CustomPopView mMVChanged;

	private void initMVChange() {
		// Built once; confirming pauses the lyrics, switches the service to audio and then either
		// opens the main screen when a push message has arrived (clearing that flag) or leaves
		// this screen.
		if (null == mMVChanged) {
			mMVChanged = new N_CustomPopView(this, R.style.ack_noTitleDialog);
			mMVChanged.setSureTextString("确定");
			mMVChanged.setCancelTextString("取消");
			mMVChanged.setPopType(2);
			mMVChanged.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.iv_cancel) {
						mMVChanged.dismiss();
					} else if (id == R.id.tv_sure) {
						mMVChanged.dismiss();
						if (null != mLrcScrollView)
							mLrcScrollView.pause();
						MusicControllerServices service = MusicControllerServices.getInstance();
						if (null != service) {
							mChangeVideo.setImageResource(R.drawable.ack_n_video_change);
							service.changePlayType(1);
							if (JPushReceiver.RECEIVED) {
								JPushReceiver.RECEIVED = false;
								Bundle bundle = new Bundle();
								bundle.putInt("MENU_KEY", R.drawable.ack_n_menu_1);
								Home.getInstance(WorksPlayActivity.this).setMenuBundle(bundle);
								Home.getInstance(WorksPlayActivity.this).getHomeView().appShowWindow(WorksPlayActivity.this, MainActivity.class, bundle);
							} else {
								onBackPressed();
							}
						}
					} else if (id == R.id.tv_cancel) {
						mMVChanged.dismiss();
					}
				}
			});
			ArrayList<String> list = new ArrayList<String>();
			mMVChanged.setTitleString("温馨提示");
			list.add("正在播放视频，退出将切换成音频模式。");
			mMVChanged.setHintString(list, 1);
			mMVChanged.setIsShowControl(false);
		}
		mMVChanged.show();
	}

	private String getPlayBundleParams() {
		String result = null;
		// Returns null when no bundle is waiting.
		if (null != PLAY_BUNDLE) {
			result = PLAY_BUNDLE.getString(KEY_WORKS_ID);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void setPlayingTime() {
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			int mDuration = service.getDuration();
			int mPlayed = service.getPosition();
			// Duration 0 shows the buffering text; otherwise milliseconds become mm:ss, e.g.
			// position 125000 and duration 245000 show "02:05/04:05".
			if (mDuration == 0) {
				mMusicTime.setText("缓冲中...");
			} else {
				String palyed = String.format("%02d:%02d", mPlayed / 1000 / 60, mPlayed / 1000 % 60);
				String duration = String.format("%02d:%02d", mDuration / 1000 / 60, mDuration / 1000 % 60);
				mMusicTime.setText(String.format("%s/%s", palyed, duration));
			}
		}
	}

	public static void setFinish(Boolean isFinish) {
		mIsFinish = isFinish;
	}

	/**
	 * 
	 * 查询作品信息
	 * 
	 * @param worksID
	 * 
	 */
	private void queryWorksInfo(String worksID, boolean needPlay) {
		// The play request is kept in a field that the what 22 handler reads and clears once
		// playback starts.
		if (AppTools.isNull(worksID))
			return;
		mIsNeedPlay = needPlay;
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().queryWorksInfo(this, userID, worksID, this);
	}

	private void queryPlayerInfo(String userID) {
		if (AppTools.isNull(userID))
			return;
		Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, userID, this);
	}

	private void appMultCmdRequest(AppMultCmdRequestPackage cmdPackage) {
		// The combined reply arrives as what 2011 and is split there into its units.
		if (null == cmdPackage)
			return;
		Home.getInstance(this).getHomeInterface().appMultCmd(this, cmdPackage, this);
	}

	private AppMultCmdRequestPackage initMultCmdRequstPackage(WorksInfo info) {

		// Four units in this order: author info, author game info, author head pictures and song
		// info; each unit comes back under its own command code and is handled like a single
		// reply.
		AppMultCmdRequestPackage cmdRequestPackage = new AppMultCmdRequestPackage();
		cmdRequestPackage.cmdList = new ArrayList<AppMultMessageUnit>();
		String userID = Home.getInstance(this).getHomeModel().getUserId();

		AppMultMessageUnit unit = Home.getInstance(this).getHomeInterface().getQueryUserInfoJson(info.m_user_id);
		cmdRequestPackage.cmdList.add(unit);

		unit = Home.getInstance(this).getHomeInterface().getQueryPlayInfoJson(info.m_user_id);
		cmdRequestPackage.cmdList.add(unit);

		unit = Home.getInstance(this).getHomeInterface().getQueryPictureListJson(userID, "head", info.m_user_id);
		cmdRequestPackage.cmdList.add(unit);

		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		req.m_media_code = info.m_media_code;
		req.m_media_format = new MediaFormat();
		// Song info is requested in mp3 format with the speed string "hight" sent as is.
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mp3";

		unit = Home.getInstance(this).getHomeInterface().getQuerySongInfoJson(req);
		cmdRequestPackage.cmdList.add(unit);

		return cmdRequestPackage;
	}

	/**
	 * 
	 * 送花
	 * 
	 * @param workID
	 * 
	 */
	private void encourageWork(String workID) {
		// Needs a logged-in user; mIsFlowerUp is set before the request and cleared by the what 29
		// reply.
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if (user_id == null || "".equals(user_id)) {
			CommonUI.showMessage(this, "您还没有登录,请先登录...");
		} else {
			mIsFlowerUp = true;
			Home.getInstance(this).getHomeInterface().encourageWorks(this, Home.getInstance(this).getHomeModel().getUserId(), workID, 1, this);
		}
	}

	private void followUser(String userID) {
		// Mode 1 follows; following oneself is refused before any request is sent.
		if (null == userID)
			return;
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if (AppTools.isNull(user_id))
			return;
		if (user_id.equals(userID)) {
			CommonUI.showMessage(this, "您时时刻刻关注着自己呢...");
			return;
		}
		Home.getInstance(this).getHomeInterface().followUser(this, Home.getInstance(this).getHomeModel().getUserId(), userID, 1, this);
	}

	private void cancelAttention() {
		// Same call as followUser with mode 0, aimed at the current work's author.
		if (mWorksInfo != null) {
			Home.getInstance(this).getHomeInterface()
					.followUser(this, Home.getInstance(this).getHomeModel().getUserId(), mWorksInfo.m_user_id, 0, this);
		}
	}

	/**
	 * 发起作品的举报
	 */
	private void worksInform(String informDes, int informType) {
		// Sends the reason text with the numeric work id; the server's answer comes back as what
		// 217.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface()
				.kalaokInform(this, userID, mStrWorkID == null ? null : Integer.parseInt(mStrWorkID), informType, informDes, this);
	}

	private void showInformEditDialog() {
		final EditText editText = new EditText(this);
		// Free-text report limited to 100 characters and 6 lines; blank text shows a toast and
		// sends nothing.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		editText.setMaxLines(6);
		new AlertDialog.Builder(this).setTitle("请输入举报内容").setIcon(android.R.drawable.ic_dialog_info).setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = editText.getText().toString();
						if (text == null || "".equals(text.trim())) {
							AppTools.showTost("请输入正确的举报内容");
						} else {
							worksInform(text, 2);
							dialog.dismiss();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 
	 * 刷新关注
	 * 
	 * @param followCount
	 * 
	 */
	private void refreshFollow(int followCount) {
		// The follow button shows the author's fan count; the logged-in player's cached follow
		// count is also incremented.
		mFollow.setText(followCount + "");
		PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
		if (playerInfo != null) {
			Home.getInstance(this).getHomeModel().getPlayerInfo().m_follow_count++;
		}
	}

	private void refreshFollowView() {
		int drawableID = R.drawable.ack_n_music_play_follow;
		if (mIsAttentioned) {
			drawableID = R.drawable.ack_n_attention_red;
		}
		Drawable drawable1 = getResources().getDrawable(drawableID);
		// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
		// first or the icon would not show.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		mFollow.setCompoundDrawables(drawable1, null, null, null);
	}

	/**
	 * 获取当前播放的进度
	 */
	private int getMusicPosition() {
		// Returns 0 while the service is not running.
		int position = 0;
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			position = service.getPosition();
		}
		return position;
	}

	/**
	 * Called by the lyric view to follow playback, so lyric time equals the service's position.
	 */
	@Override
	public long getCurrentTime() {
		return getMusicPosition();
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// A list row's image is found by its work object tag; any other tag is taken as a user id
		// and used only when it matches the current author, so late images for an earlier work are
		// dropped.
		if (bitmap != null) {
			if (tag instanceof N_WorksInfo) {
				ImageView view = (ImageView) mListView.findViewWithTag(tag);
				if (view != null)
					view.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
			} else if (mWorksInfo != null) {
				tag = (String) tag;
				if (tag != null && ((String) tag).equals(mWorksInfo.m_user_id)) {
					mHeadBitmap = bitmap;
					mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_normal)));
				}
			}
		}
	}

	private Dialog mFlowerDialog;
	private RelativeLayout mFlowerView;

	private void exchangFlowerFromKB(int flowerCount) {
		// The progress view is hidden at the start of every reply and by onException; the exchange
		// result arrives as what 210.
		CommonUI.showProgressView(this);
		Home.getInstance(this).getHomeInterface().queryExchangerFlower(this, Home.getInstance(this).getHomeModel().getUserId(), flowerCount, this);
	}

	/**
	 * 显示兑换鲜花的对话框
	 */
	private void showFlowerExchangeDialog() {
		// Built once; each time it is shown again the balance label is refreshed from the cached
		// player info.
		if (mFlowerDialog == null) {
			mFlowerDialog = new Dialog(this, R.style.ack_noTitleDialog);
			mFlowerView = (RelativeLayout) LayoutInflater.from(this).inflate(
					MyReSources.getIdByName(getApplicationContext(), "layout", "ack_app_flower_exchange_dialog"), null);
			PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().m_player_info;
			if (null == playerInfo) {
				AppTools.showTost("您今天的鲜花已经用光了");
				return;
			}
			CommonUI.setTextViewString(mFlowerView, R.id.tv_count, playerInfo.m_k_money + "");
			CommonUI.setEditTextChangeListener(mFlowerView, R.id.et_input, new OnSearchEditTextWatcher());
			CommonUI.setViewOnClick(mFlowerView, R.id.iv_cancel, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_1, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_3, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_6, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_10, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_30, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_sure, mFlowerExchangeClickListener);
			mFlowerDialog.setContentView(mFlowerView);
		}
		if (!mFlowerDialog.isShowing()) {
			PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().m_player_info;
			if (null == playerInfo) {
				AppTools.showTost("您今天的鲜花已经用光了");
				return;
			}
			CommonUI.setTextViewString(mFlowerView, R.id.tv_count, playerInfo.m_k_money + "");
			mFlowerDialog.show();
		}
	}

	private int getFlowerEditCount() {
		// An empty input falls back to the selected preset amount; otherwise the typed number is
		// used.
		int result = 0;
		if (null != mFlowerView) {
			EditText edit = (EditText) mFlowerView.findViewById(R.id.et_input);
			String etab = edit.getText().toString();
			if (etab == null || "".equals(etab)) {
				result = mCurrentSelectedCount;
			} else {
				result = Integer.parseInt(etab.toString());
			}
		}
		return result;
	}

	private void clearFlowerOptionsSelected() {
		// Passing 1 clears every preset and sets the selected amount to 0, so only a typed value
		// counts.
		changeFlowerOptionStatus(1);
	}

	private void clearFlowerEditInputed() {
		if (null != mFlowerView) {
			((EditText) mFlowerView.findViewById(R.id.et_input)).setText("");
		}
	}

	/**
	 * 切换鲜花选项的选中状态，传 1 时清除全部选中
	 */
	private void changeFlowerOptionStatus(int res) {
		// Presets map to amounts: tv_1 to 10, tv_3 to 30, tv_6 to 60, tv_10 to 100 and tv_30 to
		// 300; the chosen one turns red with the selected drawable and the rest are reset.
		if (mFlowerView != null) {
			TextView tv1 = (TextView) mFlowerView.findViewById(R.id.tv_1);
			TextView tv3 = (TextView) mFlowerView.findViewById(R.id.tv_3);
			TextView tv6 = (TextView) mFlowerView.findViewById(R.id.tv_6);
			TextView tv10 = (TextView) mFlowerView.findViewById(R.id.tv_10);
			TextView tv30 = (TextView) mFlowerView.findViewById(R.id.tv_30);
			if (res == 1) {
				mCurrentSelectedCount = 0;
				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
			} else if (res == R.id.tv_1) {
				mCurrentSelectedCount = 10;
				tv1.setTextColor(Color.RED);
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_selected);

				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
			} else if (res == R.id.tv_3) {
				mCurrentSelectedCount = 30;
				tv3.setTextColor(Color.RED);
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_selected);

				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
			} else if (res == R.id.tv_6) {
				mCurrentSelectedCount = 60;
				tv6.setTextColor(Color.RED);
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_selected);

				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
			} else if (res == R.id.tv_10) {
				mCurrentSelectedCount = 100;
				tv10.setTextColor(Color.RED);
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_selected);

				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
			} else if (res == R.id.tv_30) {
				mCurrentSelectedCount = 300;
				tv30.setTextColor(Color.RED);
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_selected);

				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_n_flower_select_bg);
			}
		}
	}

	/**
	 * 分享到 QQ 或 QQ空间
	 */
	private void shareMessageToQQ() {
		// The site code is the work id plus "<>2", the same form the other share actions report.
		String siteCode = mStrWorkID + "<>2";
		String workName = null;
		if (null != mWorksName) {
			workName = mWorksName.getText().toString();
		}
		// Type 0: the link prefers the media URL of the service's current work over mShareUrl.
		// Type 1: the image list holds exactly one entry, the logo URL or an empty string; its
		// result goes to mShareHandler.
		if (mShareType == 0) {
			Bundle params = new Bundle();
			if (null != mAppShare) {
				String worksUrl = mShareUrl;
				MusicControllerServices service = MusicControllerServices.getInstance();
				if (null != service) {
					WorksInfo info = service.getCurWorksInfo();
					if (null != info) {
						worksUrl = info.m_works_media_url;
					}
				}
				if (null != mAppShare) {
					mAppShare.packageQQShareParams(2, params, mWorkname, "http://ack.example/us", mNickname,
							mUserLogo == null ? "" : AppTools.getTagImageUrl(mUserLogo, 1), "卡拉OK", worksUrl, 0);
					mAppShare.shareToQQ(params, siteCode, workName, this);
				}
			}
		} else if (mShareType == 1) {
			Bundle params = new Bundle();
			if (null != mAppShare) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				if (null != mUserLogo) {
					imageUrls.add(AppTools.getTagImageUrl(mUserLogo, 1));
				} else {
					imageUrls.add("");
				}
				if (null != mAppShare) {
					mAppShare.packageQQZoneShareParams(1, params, mWorkname,
							mNickname + "通过# 卡拉OK #录制的# " + mWorkname + " #唱的不错哦,赶快来听听吧" + mShareUrl + " ",
							"http://ack.example/us", imageUrls);
					mAppShare.shareToQQZone(params, siteCode, workName, this, mShareHandler);
				}
			}
		}
	}

	private void setWorksToShare(String md5String, String shareContent) {
		// Registers the share key with the server; the content argument is not sent.
		Home.getInstance(this).getHomeInterface()
				.setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), mStrWorkID, md5String, this);
	}

	private void refreshListView(ArrayList<N_WorksInfo> mWorksList) {
		if (mAdapter != null) {
			// Hides the waiting footer once data arrives.
			mAdapter.initData(mWorksList);
			mAdapter.notifyDataSetChanged();
			setListViewFooterVisible(View.GONE);//隐藏 listView 底部等待视图
		}
	}

	/**
	 * 刷新作者的信息 
	 * @param userInfo
	 */
	private void refreshUserInfo(UserInfo userInfo) {
		// Sex starting with "m" shows the male icon, any other value the female one.
		if (null != userInfo) {
			mNickname = userInfo.m_nick_name;
			mUserName.setText(userInfo.m_nick_name);
			if (userInfo.m_sex.startsWith("m")) {
				mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
			} else {
				mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
			}
			mUserLogo = userInfo.m_logo;
			// The avatar tag and the loader key are the author id, which onLoaded compares before
			// showing a late image.
			mUserIcon.setTag(mWorksInfo.m_user_id);
			if (null != mUserLogo) {
				if (null == mLoad)
					mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
				// A cached bitmap is returned at once and shown here; otherwise the loader calls
				// onLoaded later.
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(mUserLogo, 2), mWorksInfo.m_user_id, 0, 0, this);
				if (null != bitmap) {
					mHeadBitmap = bitmap;
					mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_normal)));
				}
			}
		}
	}

	/**
	 * 刷新作者的游戏信息
	 * @param playerInfo
	 */
	private void refreshPlayerInfo(PlayerInfo playerInfo) {
		if (playerInfo != null) {
			mFansCount = playerInfo.m_fans_count;
			mLevel.setText(playerInfo.m_grade_name);
			// The follow button shows the author's fan count, which the what 7 reply later adjusts
			// by one.
			mFollow.setText(mFansCount + "");
			mExp.setText("经验：" + playerInfo.m_exp_val);
		}
	}

	private void refreshSongInfo(SongMediaInfo songInfo) {
		if (songInfo != null) {
			mKscUrl = songInfo.m_song_word_url;
			mSongname = songInfo.m_media_name;
			if (null != mLrcScrollView) {
				// Old lyrics are stopped and cleared first; new ones start only when the URL is
				// set and the lyric view accepts it.
				mLrcScrollView.pause();
				mLrcScrollView.clear();
				if (!AppTools.isNull(mKscUrl)) {
					mLrcScrollView.setOnTimeChangleListener(this);
					boolean isSus = mLrcScrollView.setLrcLocalUrl(mKscUrl);
					if (isSus)
						mLrcScrollView.start();
				}
			}
		}
	}

	private void refreshWorkInfo(WorksInfo workInfo) {
		if (workInfo != null) {
			mListened.setText(workInfo.m_listen_count + "");
			mWorksName.setText(workInfo.m_works_name);
			EncourageInfo info = null;
			// The flower count comes from the first encourage entry only; an empty list gives 0.
			if (workInfo.m_list_encourage.size() > 0) {
				info = workInfo.m_list_encourage.get(0);
			}
			mEncourageCount = info == null ? 0 : info.encourage_count;

			String defeat = workInfo.m_defeat;
			mWorkname = workInfo.m_works_name;
			// An empty or "0%" defeat value is shown as "5%".
			if (AppTools.isNull(workInfo.m_defeat) || "0%".equals(defeat))
				defeat = "5%";

			// Works with media code "000100000001" show the no-score label instead of the score
			// panel.
			if ("000100000001".equals(workInfo.m_media_code)) {
				mScoreLayout.setVisibility(View.GONE);
				mNoScore.setVisibility(View.VISIBLE);
			} else {
				mScoreLayout.setVisibility(View.VISIBLE);
				mNoScore.setVisibility(View.GONE);
				mScoreTotal.setText(workInfo.m_mark + "分");
				mScoreBeat.setText("击败全国" + defeat + "的人");
				// Average is hidden when it is 0 and the mark is above 20, e.g. mark 85 and
				// average 0 hides it, mark 15 and average 0 shows "0分".
				if (workInfo.m_averMark == 0 && workInfo.m_mark > 20) {
					mScoreAve.setVisibility(View.GONE);
				} else {
					mScoreAve.setVisibility(View.VISIBLE);
					mScoreAve.setText(workInfo.m_averMark + "分");
				}
			}
			mFlower.setText(mEncourageCount + "");
			mReply.setText(workInfo.m_comment_count + "");
			// The switch button is only made visible here; hiding it is left to refreshCutStatus
			// and refreshSurfaceViewVisiable.
			if (workInfo.m_isVideo == 1) {
				mChangeVideo.setVisibility(View.VISIBLE);
			}
		}
	}

	private void refreshUserBg(ArrayList<PictureInfo> pictureList) {
		// Null entries are skipped; an empty or null list keeps the pictures already shown.
		if (null != pictureList && pictureList.size() > 0 && null != mIVP) {
			ArrayList<String> urls = new ArrayList<String>();
			final int size = pictureList.size();
			for (int i = 0; i < size; i++) {
				PictureInfo info = pictureList.get(i);
				if (null != info)
					urls.add(info.m_picture_url);
			}
			mIVP.setSourceData(urls);
		}
	}

	private void refreshEncourage() {
		mFlower.setText(mEncourageCount + "");
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Hides the progress view for every reply, including those that did not show it.
		CommonUI.hideProgressView();
		// A combined reply is split and each unit is passed back through this method with its own
		// command as what and no headers or tag; one failure toast covers the whole batch.
		if (2011 == what) {
			AppMultCmdResponsePackage rsp = new AppMultCmdResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				int size = rsp.cmdList.size();
				for (int i = 0; i < size; i++) {
					AppMultMessageUnit unit = rsp.cmdList.get(i);
					onHttpRespondContent(unit.cmd, code, unit.body, null, null);
				}
			} else {
				AppTools.showTost("请求数据失败,请稍后再试");
			}
		} else if (3 == what) {
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, userRsp);
			if (error == 0 && userRsp.result == 0) {
				refreshUserInfo(userRsp.m_user_info);
			} else {
				AppTools.showTost("获取作者信息异常");
			}
		} else if (5 == what) {
			QueryPlayerInfoResponsePackage playRsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, playRsp);
			if (error == 0 && playRsp.result == 0) {
				refreshPlayerInfo(playRsp.m_player_info);
			} else {
				AppTools.showTost("获取用户游戏信息异常");
			}
		} else if (22 == what) {
			// Works info: success takes the reply's work; result 201 means the work is gone.
			QueryWorksInfoResponsePackage worksInfoRsp = new QueryWorksInfoResponsePackage();
			int error = JSONParser.parse(content, worksInfoRsp);
			boolean needRefresh = false;
			MusicControllerServices service;
			if (error == 0 && worksInfoRsp.result == 0) {
				needRefresh = true;
				mWorksInfo = worksInfoRsp.m_works_info;
			} else if (worksInfoRsp.result == 201) {
				service = MusicControllerServices.getInstance();
				if (null != service) {
					boolean isShowToast = true;
					WorksInfo info = service.getCurWorksInfo();
					// When the service is already playing that id, its cached info is used and no
					// toast appears.
					if (null != info && info.m_works_id != null && info.m_works_id.equals(mStrWorkID)) {
						int status = service.getCurPlayStatus();
						if (status == 2 || status == 1) {
							needRefresh = true;
							mWorksInfo = info;
							isShowToast = false;
						}
					} else {
						// Otherwise the player skips to the next track when it has a list; if
						// there is no next track the lyrics may resume and the screen closes.
						boolean hasList = service.hasSongList();
						if (hasList) {
							mRefreshSeekBar.removeMessages(0);
							if (null != mLrcScrollView)
								mLrcScrollView.pause();
							service = MusicControllerServices.getInstance();
							if (null != service) {
								boolean result = service.controlPlayNext();
								if (!result) {
									mRefreshSeekBar.sendEmptyMessage(0);
									if (null != mLrcScrollView && mWorksInfo != null && mWorksInfo.m_media_code != null
											&& mWorksInfo.m_media_code.equals("000100000001"))
										mLrcScrollView.continueI();
									onBackPressed();
								}
							}
						}
					}
					if (isShowToast) {
						AppTools.showTost("当前歌曲已被作者删除!");
					}
				}
			}
			// mStrWorkID is synced from the work before the header is filled.
			if (needRefresh) {
				if (null != mWorksInfo)
					mStrWorkID = mWorksInfo.m_works_id;
				refreshWorkInfo(mWorksInfo);
				service = MusicControllerServices.getInstance();
				// With playback requested, the work is turned into a SimpleSong and handed to the
				// service; video works first clear the service's chosen type, and the rest of the
				// UI follows from cOnStart.
				if (null != service && mIsNeedPlay) {
					mIsNeedPlay = false;
					SimpleSong song = new SimpleSong();
					AppTools.packageSimpleSong(song, mWorksInfo);
					if (null != mWorksInfo && mWorksInfo.m_isVideo == 1) {
						service.clearType();
					}
					service.playSong(song);
					refreshCutStatus();
				} else {
					if (null != mWorksInfo) {
						// Without playback, the full reload runs only for ids not yet loaded, then
						// the refresh chain and lyrics restart through refreshOnPlaying.
						boolean isRefresh = getTag(mWorksInfo.m_works_id);
						if (!isRefresh) {
							refreshNewIDInfo();
							String userID = Home.getInstance(this).getHomeModel().getUserId();
							queryUserIsAttention(userID, mWorksInfo.m_user_id);
						}
					}
					refreshOnPlaying();
				}

			}
		} else if (12 == what) {
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				refreshUserBg(rsp.m_picture_list);
			} else {
				AppTools.showTost("获取图片列表异常");
			}
		} else if (29 == what) {
			EncourageWorksResponsePackage rsp = new EncourageWorksResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// Cleared before the result is checked, so a failure allows a new flower request.
			mIsFlowerUp = false;
			if (error != 0) {
				// A parse error with result 2 opens the flower exchange dialog; on success the
				// local count rises by one instead of fetching the work again.
				if (rsp.result == 2) {
					showFlowerExchangeDialog();
				} else {
					AppTools.showTost(rsp.desc);
				}
			} else {
				AppTools.showTost(rsp.desc);
				mEncourageCount++;
				refreshEncourage();
			}
		} else if (7 == what) {
			GeneralResponse rsp = new GeneralResponse();
			String showText;
			int error = JSONParser.parse(content, rsp);
			// Result 2 means the author is already followed, so the button switches to followed
			// state without changing counts.
			if (rsp.result == 2) {
				mIsAttentioned = true;
				refreshFollowView();
				showText = "您已经关注过TA了";
				AppTools.showTost(showText);
			} else if (rsp.result == 0 && error == 0) {
				showText = "您关注的小伙伴多了一个喔~~";
				// A successful reply flips the local state: following adds one fan, unfollowing
				// removes one, e.g. 10 fans become 11.
				if (mIsAttentioned) {
					mIsAttentioned = false;
					refreshFollowView();
					mFansCount--;
					showText = "您关注的小伙伴少了一个喔~~";
				} else {
					mIsAttentioned = true;
					refreshFollowView();
					mFansCount++;
				}
				AppTools.showTost(showText);
				refreshFollow(mFansCount);
			}
		} else if (16 == what) {
			QuerySongInfoResponsePackage rsp = new QuerySongInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				refreshSongInfo(rsp.m_song_info);
			}
		} else if (91 == what) {
			// 不做处理
		} else if (44 == what) {
			// Runs after a share key is registered; the set flag chooses the follow-up and is
			// cleared, and with no flag set the QQ share starts.
			if (mIsSmsMessageShare) {
				mIsSmsMessageShare = false;
			} else if (mIsYXShare) {
				mIsYXShare = false;
			} else if (mIsWXSHareTarget) {
				mIsWXSHareTarget = false;
				if (mAppShare != null) {
					String sContent = mNickname + "通过# 卡拉OK #录制的# " + mWorkname + " #唱的不错哦,赶快来听听吧  " + mShareUrl;
					mAppShare.sendMessageToWxSession(sContent, mStrWorkID + "<>2", mWorksName.getText().toString());
				}
			} else {
				shareMessageToQQ();
			}
		} else if (210 == what) {
			// The dialog closes whatever the result.
			if (null != mFlowerDialog) {
				mFlowerDialog.dismiss();
			}
			ExchangeKbFlowerResponsePackage rsp = new ExchangeKbFlowerResponsePackage();
			JSONParser.parse(content, rsp);
			String showText;
			if (rsp.result == 0) {
				PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().m_player_info;
				if (null != playerInfo) {
					// On success the cached balance drops by ten per flower, e.g. 3 flowers take
					// 30.
					playerInfo.m_k_money -= mCurrentSelectedCount * 10;
					Home.getInstance(this).getHomeModel().m_player_info = playerInfo;
				}
				showText = "Wow~又有花花了耶~~";
			} else if (rsp.result == 1) {
				showText = "银子不够咯，赶紧挣点呗~~";
			} else {
				showText = getResources().getString(R.string.ack_system_error);
			}
			AppTools.showTost(showText);
			// The selected amount returns to the 10 preset for the next exchange.
			mCurrentSelectedCount = 10;
		} else if (217 == what) {
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				AppTools.showTost("好嘞，灰常感谢~~");
			} else {
				AppTools.showTost(R.string.ack_system_error);
			}
		} else if (78 == what) {
			QueryUserIsAttentionResponsePackage rsp = new QueryUserIsAttentionResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				// isFollow 1 means followed; any other value shows the button as not followed.
				mIsAttentioned = rsp.isFollow == 1;
				refreshFollowView();
			}
		} else if (232 == what) {
			N_QueryWorksBySongCodeResponse rsp = new N_QueryWorksBySongCodeResponse();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				AppTools.showTost(R.string.ack_network_load_fail);
				setListViewFooterVisible(View.GONE);
			} else {
				// The first page is stored; later pages are appended to the existing list, and the
				// new reply object takes over that merged list, so 5 and then 5 more give 10 rows.
				if (mWorksInfoList == null) {
					mWorksInfoList = rsp;
				} else {
					if (mWorksInfoList.mWorksList != null && rsp.mWorksList != null) {
						mWorksInfoList.mWorksList.addAll(rsp.mWorksList);
					}
					rsp.mWorksList = mWorksInfoList.mWorksList;
					mWorksInfoList = rsp;
				}
				refreshListView(mWorksInfoList.mWorksList);
			}
		} else if (239 == what) {
			mVoteInfo = new PlayingActInfo();
			// The parsed vote info replaces the previous one even when parsing fails.
			int error = JSONParser.parse(content, mVoteInfo);
			if (error != 0) {
				AppTools.showTost(R.string.ack_network_load_fail);
			} else {
				initVote(mVoteInfo);
			}
		} else if (124 == what) {
			try {
				JSONObject object = new JSONObject(content);
				int result = object.optInt("result");
				// The in-flight marker is cleared before the result is shown, allowing the next
				// vote.
				if (mVoteProgress != null) {
					mVoteProgress.setVisibility(View.INVISIBLE);
				}
				if (null != mVoteText)
					mVoteText.setText("投票");
				String showText;
				if (result == 0) {
					showText = "投票成功";
				} else {
					// Server result codes map to fixed messages; unknown codes, including 255, get
					// the generic text.
					switch (result) {
					case 1:
						showText = "亲,当前时间不能投票..";
						break;
					case 2:
						showText = "投票失败，该作品接收票额数已满~~";
						break;
					case 3:
						showText = "亲，不能给自己投票喔~~";
						break;
					case 4:
						showText = "亲，今天的票已用完，明天再来喔~~";
						break;
					case 5:
						showText = "亲，您的票数已用完~~";
						break;
					case 6:
						showText = "亲，您的票数已用完~~";
						break;
					case 100:
						showText = "投票失败，请稍后再试~~";
						break;
					case 255:
					default:
						showText = "系统君很累，稍后再试喔~~";
						break;
					}
				}
				AppTools.showTost(showText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Any network failure hides the progress view and shows one generic toast, whatever
		// request it came from.
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}

	/**
	 * ViewPager 页面切换监听
	 */
	private ViewPager.OnPageChangeListener mPageChanged = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Amount of flowers for the next exchange: 10 by default and after a 210 reply, 0 after
	 * clearing the presets, or the confirmed amount once an exchange is sent.
	 */
	private int mCurrentSelectedCount = 10;

	/**
	 * Auto-scrolling view that shows the author's head pictures in the square header area.
	 */
	private AutoScrollView mIVP;

	/**
	 * 
	 * 作品信息页与歌词页
	 * 
	 * 
	 */
	private class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed two pages taken from mViewPagerItems; the same views are added and removed
			// instead of being recreated.
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViewPagerItems.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout child = mViewPagerItems.get(position);
			((ViewPager) container).addView(child);
			// The page index is stored as the view tag.
			child.setTag(position);
			return child;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Gives the surface holder to the service when the surface exists and takes it back when it is
	 * destroyed, so video is drawn only into a live surface.
	 */
	private class SurceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				service.setHolder(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				service.setHolder(null);
			}
		}
	}

	/**
	 * Gate for the play button: cOnStart clears it, while cOnPrepared, cOnPlaying,
	 * refreshOnPlaying and checkUI set it.
	 */
	private boolean mIsPrepared;
	/**
	 * Play request passed from queryWorksInfo to the what 22 handler, which clears it after
	 * calling playSong.
	 */
	private boolean mIsNeedPlay = false;
	/**
	 * Shared by the vote tag, the close button and the vote button in the vote window.
	 */
	private View.OnClickListener onVoteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int ID = v.getId();
			if (ID == R.id.n_music_play_vote) {
				initVoteWindow();
			} else if (ID == R.id.n_mp_close) {
				if (mVoteWindow.isShowing()) {
					mVoteWindow.dismiss();
				}
			} else if (ID == R.id.n_mp_vote) {
				if (null == mVoteInfo) {
					mVoteWindow.dismiss();
				} else {
					// The progress bar's visibility doubles as the request-in-flight marker, so
					// repeated taps send one poll until the what 124 reply hides it.
					if (mVoteProgress.getVisibility() == View.INVISIBLE) {
						mVoteProgress.setVisibility(View.VISIBLE);
						mVoteText.setText("投票中...");
						String userID = Home.getInstance(WorksPlayActivity.this).getHomeModel().getUserId();
						Home.getInstance(WorksPlayActivity.this).getHomeInterface()
								.queryPopuPoll(WorksPlayActivity.this, userID, mVoteInfo.works_id, mVoteInfo.activity_code, mVoteInfo.zone_code, mVoteInfo.activity_make,
										WorksPlayActivity.this, 124);
					}
				}
			}
		}
	};

	 /**
	  * Dragging pauses playback and stops the refresh chain; releasing seeks to the chosen
	  * progress, which is in the service's position units, and restarts the chain.
	  */
	 private SeekBar.OnSeekBarChangeListener seekbarChangedListener = new SeekBar.OnSeekBarChangeListener() {

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	mIsDraging = false;
	        	MusicControllerServices service = MusicControllerServices.getInstance();
	        	if(null != service)
	        	{
	        		int progress = seekBar.getProgress();
	        		service.controlPlayContinueSeek(progress);
	        		mRefreshSeekBar.sendEmptyMessage(0);
	        	}
	        }
	        
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        	mIsDraging = true;
	        	MusicControllerServices service = MusicControllerServices.getInstance();
	        	if(null != service)
	        	{
	        		service.controlPlayPause();
	        		mRefreshSeekBar.removeMessages(0);
	        	}
	        }
	                                         
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {}
	    };
	
	/**
	 * Refresh loop for the time label and seek bar. Each pass posts the next message half a second
	 * later, so one chain runs until removeMessages(0) is called or a drag is under way. Every path
	 * that restarts it after a stop must remove pending messages first, or two chains keep running
	 * side by side.
	 */
	private Handler mRefreshSeekBar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service && !mIsDraging) {
				setPlayingTime();
				// Max is set again on each pass because the service's duration can change, e.g.
				// from 0 while buffering.
				mSeek.setMax(service.getDuration());
				mSeek.setProgress(service.getPosition());
				sendEmptyMessageDelayed(0, 500);
			}
		}
	};

	/**
	 * QQ 分享结果提示，arg1 为 1 时表示 QQ，否则为 QQ空间
	 */
	private Handler mShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what 0 means failure and 1 success; any other value shows nothing.
			if (null == msg)
				return;
			int type = msg.arg1;
			int what = msg.what;
			String textError = "分享失败";
			String textSuccess;
			if (type == 1) {
				textSuccess = "耶！QQ分享成功";
			} else {
				textSuccess = "耶！QQ空间分享成功";
			}
			if (what == 0) {
				AppTools.showTost(textError);
			} else if (1 == what) {
				AppTools.showTost(textSuccess);
			}
		}
	};

	private View.OnClickListener mFlowerExchangeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int ID = v.getId();
			// Presets clear the text input so the preset amount is used; typing clears the presets
			// through OnSearchEditTextWatcher.
			if (ID == R.id.iv_cancel) {
				mFlowerDialog.dismiss();
			} else if (ID == R.id.tv_1) {
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_1);
			} else if (ID == R.id.tv_3) {
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_3);
			} else if (ID == R.id.tv_6) {
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_6);
			} else if (ID == R.id.tv_10) {
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_10);
			} else if (ID == R.id.tv_30) {
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_30);
			} else if (ID == R.id.tv_sure) {
				// Cost is amount times the rate stored under "flower_exchange_count" (default
				// "10"), e.g. 30 flowers at rate 10 need at least 300; a rate of 0 does nothing.
				int count = getFlowerEditCount();
				if (count <= 0) {
					AppTools.showTost("请输入正确的兑换值");
				} else {
					PlayerInfo playerInfo = Home.getInstance(WorksPlayActivity.this).getHomeModel().m_player_info;
					if (null != playerInfo) {
						String flowerValue = CommonTools.readPreference("flower_exchange_count", "10", WorksPlayActivity.this, "config.dat");
						int exchangeValue = Integer.parseInt(flowerValue);
						if (exchangeValue != 0) {
							if (count * exchangeValue > playerInfo.m_k_money) {
								AppTools.showTost("银子不够咯，赶紧挣点呗~~");
							} else {
								mCurrentSelectedCount = count;
								exchangFlowerFromKB(count);//兑换鲜花
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void cOnStart(String id) {
		// A new track is starting, so the play button waits for cOnPrepared or cOnPlaying.
		mIsPrepared = false;
		if (null != id) {
			boolean isRefresh = getTag(id);
			// Reloads only for a different id or one not loaded yet, and only while the screen is
			// visible; the work info is taken from the service.
			if (null == mWorksInfo || !id.equals(mWorksInfo.m_works_id) || !isRefresh) {
				MusicControllerServices service = MusicControllerServices.getInstance();
				if (null != service && !mIsOnPause) {
					mWorksInfo = service.getCurWorksInfo();
					if (mWorksInfo != null) {
						mStrWorkID = mWorksInfo.m_works_id;
						refreshNewIDInfo();
					}
				}
			}
		}
	}

	@Override
	public void cOnPrepared(String id) {
		mIsPrepared = true;
	}

	@Override
	public void cOnPlaying(String id) {
		mIsPrepared = true;
		refreshOnPlaying();
	}

	private FrameLayout mHeaderView;

	@Override
	public void cOnNeedRefreshHolder() {
		// The service decides between video and audio, and the surface, pictures and switch button
		// are shown to match.
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			boolean isVideoPlan = service.isVideoPlan();
			refreshSurfaceViewVisiable(isVideoPlan);
		}
	}

	@Override
	public void cOnCompletion(String id) {
		if (null != mPlayBtn)
			mPlayBtn.setImageResource(R.drawable.ack_n_music_play_play);
		// Clearing the loaded ids lets the same work reload if it plays again; the lyric URL is
		// dropped so refreshOnPlaying does not restart finished lyrics.
		removeTag();
		if (null != mLrcScrollView) {
			mKscUrl = null;
			mLrcScrollView.clearLrc();
		}
	}

	@Override
	public void cNeedChoiceType() {
		// The service asks whether to play video; the network dialog answers through setPlayType.
		initWifiCheck();
	}

	@Override
	public void cClearAllList() {
		// The list was emptied, so the next onResume leaves the screen unless a new id arrives.
		mIsFinish = true;
	}

	@Override
	public void cOnStoped() {
		removeTag();
	}

	@Override
	public void cPlayCompeleted() {
		// Marks the screen finished only while it is paused, to be handled on the next onResume.
		if (mIsOnPause)
			mIsFinish = true;
	}

	private class OnSearchEditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (null != mFlowerView) {
				// An emptied input selects the 10 preset; typed text clears the presets so the
				// typed amount counts.
				if (s.length() == 0) {
					changeFlowerOptionStatus(R.id.tv_1);
				} else {
					clearFlowerOptionsSelected();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	private void putTag(String workID, boolean isRefresh) {
		// Ignores a null id or a map not built yet.
		if (null == mRefreshTag || null == workID)
			return;
		mRefreshTag.put(workID, isRefresh);
	}

	private boolean getTag(String workID) {
		boolean result = false;
		if (null == mRefreshTag || null == workID)
			return result;
		// Unknown ids count as not loaded.
		if (mRefreshTag.containsKey(workID))
			result = mRefreshTag.get(workID);
		return result;
	}

	private void removeTag() {
		if (null == mRefreshTag)
			return;
		mRefreshTag.clear();
	}

	private void refreshNewIDInfo() {
		if (mWorksInfo != null) {
			// The id is marked as loaded before any request, so cOnStart and the what 22 handler
			// do not start a second reload.
			putTag(mWorksInfo.m_works_id, true);
			refreshWorkInfo(mWorksInfo);
			// Related works start over with a new adapter and the waiting footer until the what
			// 232 reply arrives.
			mWorksInfoList = null;
			Home.getInstance(this).getHomeInterface()
					.queryWorksBySongCode(this, mWorksInfo.m_media_code, 0, 1, 5, this);
			mAdapter = new N_WorksPlayAdapter(this, null, this, this);
			mListView.setAdapter(mAdapter);
			setListViewFooterVisible(View.VISIBLE);

			AppMultCmdRequestPackage cmdPackage = initMultCmdRequstPackage(mWorksInfo);
			appMultCmdRequest(cmdPackage);
			// Vote UI from the previous work is hidden until the what 239 reply says this work has
			// an activity.
			if (null != mVoteWindow && mVoteWindow.isShowing()) {
				mVoteWindow.dismiss();
			}
			if (null != mVoteTag)
				mVoteTag.setVisibility(View.GONE);
			// Uses mStrWorkID as a number, so callers set it from mWorksInfo before calling.
			Home.getInstance(this).getHomeInterface().queryPlayingAct(this, 239, Integer.parseInt(mStrWorkID), this);
		}
	}

	private AdapterView.OnItemClickListener mListViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 含头部 view，需减 1
			if (null != mWorksInfoList && null != mWorksInfoList.mWorksList && mWorksInfoList.mWorksList.size() > 0
					&& position >= 1 && position - 1 < mWorksInfoList.mWorksList.size()) {
				// Position 0 is the header view, so row n maps to list index n - 1.
				N_WorksInfo info = mWorksInfoList.mWorksList.get(position - 1);
				mListView.requestFocusFromTouch();
				mListView.setSelection(0);
				MusicControllerServices service = MusicControllerServices.getInstance();
				if (null != service) {
					WorksInfo curInfo = service.getCurWorksInfo();
					// Switches only when the clicked work differs from the service's current one:
					// playback stops and the work is fetched with playback requested.
					if (null != curInfo && null != mWorksInfo && !curInfo.m_works_id.equals(info.mWorksID)) {
						service.controlPlayStop();
						mStrWorkID = info.mWorksID;
						queryWorksInfo(mStrWorkID, true);
					}
				}
			}
		}
	};

	private ListView.OnScrollListener mListViewOnScroll = new ListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {

		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (null != mListView && null != mListView.getAdapter()) {
				if (firstVisibleItem == 0) {
					// The top bar appears once the header has scrolled so far that its bottom is
					// within the height of the record row, and stays visible while the header is
					// off screen.
					if (mHeaderView.getBottom() <= mLayoutWSing.getHeight()) {
						mOtherSinger.setVisibility(View.VISIBLE);
					} else {
						mOtherSinger.setVisibility(View.GONE);
					}
				} else
					mOtherSinger.setVisibility(View.VISIBLE);
				MusicControllerServices service = MusicControllerServices.getInstance();
				// The video surface follows the header while it scrolls: margin is the larger of
				// the first child's top and minus the surface height, e.g. top -300 with height
				// 960 gives -300, and top -1200 gives -960, which parks it just above the screen.
				if (null != service && service.isPlayVideo() && null != mSurfaceVideo && mSurfaceVideo.getVisibility() == View.VISIBLE && firstVisibleItem == 0) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceVideo.getLayoutParams();
					View child = mListView.getChildAt(0);
					int margins = child.getTop();
					int height = -mSurfaceVideo.getHeight();
					params.setMargins(0, Math.max(margins, height), 0, 0);
					mSurfaceVideo.requestLayout();
				}
			}
		}
	};

	private void refreshCutStatus() {
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (null != service) {
			WorksInfo info = service.getCurWorksInfo();
			if (null != info && null != mChangeVideo) {
				// Works with video get the switch icon for the other mode and show the surface
				// when video is playing; works without video hide the switch.
				if (info.m_isVideo == 1) {
					boolean isMv = service.isVideolaying();
					if (isMv) {
						showVideoSurfaceView();
						mChangeVideo.setImageResource(R.drawable.ack_n_audio_change);
					} else {
						mChangeVideo.setImageResource(R.drawable.ack_n_video_change);
					}
				} else {
					mChangeVideo.setVisibility(View.GONE);
				}
			}
			if (null != mPlayBtn) {
				// Status 1 shows the pause icon; any other status shows the play icon.
				int status = service.getCurPlayStatus();
				if (status == 1)
					mPlayBtn.setImageResource(R.drawable.ack_n_music_play_pause);
				else
					mPlayBtn.setImageResource(R.drawable.ack_n_music_play_play);
			}

		}
	}

	private void refreshOnPlaying() {
		mIsPrepared = true;
		// Starts the refresh chain and restarts the lyrics when a lyric URL is known, then syncs
		// the video switch and play icon.
		mRefreshSeekBar.sendEmptyMessage(0);
		if (!AppTools.isNull(mKscUrl)) {
			if (null != mLrcScrollView) {
				boolean isSus = mLrcScrollView.setLrcLocalUrl(mKscUrl);
				if (isSus) {
					mLrcScrollView.setOnTimeChangleListener(this);
					mLrcScrollView.start();
				}
			}
		}
		refreshCutStatus();
	}

	private void showVideoSurfaceView() {
		// Does nothing until initView has set all four views.
		if (mSurfaceVideo == null || null == mIVP || null == mImg || null == mChangeVideo)
			return;
		if (mIVP.getVisibility() == View.VISIBLE)
			mIVP.setVisibility(View.INVISIBLE);
		if (mImg.getVisibility() == View.VISIBLE)
			mImg.setVisibility(View.INVISIBLE);
		if (mSurfaceVideo.getVisibility() == View.INVISIBLE || mSurfaceVideo.getVisibility() == View.GONE)
			mSurfaceVideo.setVisibility(View.VISIBLE);
		if (mChangeVideo.getVisibility() == View.INVISIBLE || mChangeVideo.getVisibility() == View.GONE)
			mChangeVideo.setVisibility(View.VISIBLE);
	}

	private void refreshSurfaceViewVisiable(boolean isVideo) {
		if (isVideo) {//视频预操作
			showVideoSurfaceView();
		} else {//音频预操作
			// For audio the pictures come back and the switch stays visible only when the
			// service's current work has video.
			if (null == mSurfaceVideo)
				return;
			mIVP.setVisibility(View.VISIBLE);
			mImg.setVisibility(View.VISIBLE);
			mSurfaceVideo.setVisibility(View.INVISIBLE);
			MusicControllerServices service = MusicControllerServices.getInstance();
			if (null != service) {
				WorksInfo info = service.getCurWorksInfo();
				if (null != info) {
					if (info.m_isVideo == 1) {
						mChangeVideo.setVisibility(View.VISIBLE);
					} else {
						mChangeVideo.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
}
