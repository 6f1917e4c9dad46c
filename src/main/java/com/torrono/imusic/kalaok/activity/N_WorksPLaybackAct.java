/*
 * Plays back a recorded work full screen. One MusicPlayer plays the audio file, and a second
 * MusicPlayer bound to a SurfaceView plays the video track of MV works. A lyrics view takes its
 * time from getCurrentTime, and a picture carousel is filled from a server query for the user's
 * pictures. Setup runs once on the first onResume; the video player is only created later, when
 * the surface exists. A 40 ms Timer posts to m_MusicHandler, which moves the seek bar, updates the
 * time labels and hides the bars after 5 s without a tap. The play button and a seek bar release
 * go through controlMusicPlay, while a ringing call and onPause go through musicPause.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.AutoScrollView;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 作品回放界面
 */
public class N_WorksPLaybackAct extends BaseActivity implements View.OnClickListener,
	LrcAutoScrollTextView.OnTimeChangerListener, SeekBar.OnSeekBarChangeListener, OnHttpResponseListener{
	/**
	 * Intent extras key under which initData expects a RecordListStorageUnit describing the work
	 * to play.
	 */
	public final static String KEY_WOKR_STORAGE = "key_work_storage";
	
	/**
	 * Idle time in milliseconds after the last click before the playback tick hides the top and
	 * bottom bars.
	 */
	public final static int IDLE_HIDE_CONTROL = 5000;
	
	/**
	 * Created once by createMusicTimer; its task fires every 40 ms but only posts a refresh while
	 * mIsMusicPlaying is true.
	 */
	private Timer mTimer;
	private MusicTimerTask mTimerTask;
	//当前作品名称
	private String mWorksName;
	//MV播放所需要用到的控件
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private boolean mIsSurfaceCreated = false;
	//作品对应的作品地址
	private String mWorksUrl;
	private String mVideoUrl;
	private String mKscUrl;
	//传递过来的数据
	private RecordListStorageUnit mUnit;
	//是否是MV作品
	private boolean mIsVideo = false;
	//界面是否刚创建
	private boolean mIsCreated = false;
	//当前界面的宽和高
	private int mScreenWidth, mScreenHeight;
	//标题栏的高度
	private int mTitleHeight;
	//顶部上下遮罩图片
	private ImageView mMaskingUP;
	private ImageView mMaskingDown;
	//默认图片
	private ImageView mTempPic;
	//音乐播放状态
	private boolean mIsMusicPlaying = false;
	//音乐音频对象
	private MusicPlayer mAudioPlayer;
	//音乐视频对象
	private MusicPlayer mVideoPlayer;
	private OnePhoneStateListener mPhoneListener;
	//当前音乐总时长
	private int mMusicDuration;
	//进度条及拖动状态
	private SeekBar mSeekbar;
	/**
	 * True between the start and end of a seek bar drag; while set, the tick skips seek bar
	 * updates and the bars can be neither shown nor hidden.
	 */
	private boolean mIsDrage = false;
	/**
	 * Set when a drag ends so controlMusicPlay treats the released progress as a seek target
	 * instead of a play/pause toggle.
	 */
	private boolean mIsDrageChange = false;
	/**
	 * Tap state for the main layout, written both on the UI thread and by the short-lived delay
	 * thread started in onClick.
	 */
	private boolean mIsWaitDouble = false;
	//上一次的点击时间
	private long mLastClick;
	/**
	 * Records whether the bars were last shown or hidden, so a tap toggle knows which way to go.
	 */
	private boolean mIsShowControl = true;
	//图片轮播对象
	private AutoScrollView mIVP;
	//歌词控件
	private LrcAutoScrollTextView mLrcAutoView;
	//是否有头像显示
	private boolean mHasHeadLogo = false;
	
	/**
	 * Lets the delay thread in onClick toggle bar visibility, which has to happen on the main
	 * thread this handler was created on.
	 */
	private Handler mRefreshViewHandler = new Handler(){
		public void handleMessage(Message msg) {
			refreshControlVisiable(1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_works_playback"));
		// Marks a fresh instance so the next onResume performs the one-time setup.
		mIsCreated = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppTools.hideGlobalControl();
		AppTools.pauseServiceMusic();
		// The order matters: initView needs the screen size and mIsVideo from initData, and
		// musicStart plays nothing unless createAudioPlayer has already run.
		if(mIsCreated){
			mIsCreated = false;
			initData();
			initView();
			initListener();
			createAudioPlayer();
			createPhoneListener();
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			if(!AppTools.isNull(userID)){
				queryPictureList(userID);
			}
			// Starts the audio right away; for MV works the video player does not exist yet and
			// joins when surfaceCreated fires.
			musicStart(mWorksUrl, mVideoUrl);
		}
		// On later resumes playback stays paused from onPause; only the carousel scrolling is
		// restarted.
		if(mIVP != null){
			mIVP.setIsPause(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		musicPause();
		if(mIVP != null){
			mIVP.setIsPause(true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
		// Unregisters the call-state listener with LISTEN_NONE so the telephony service stops
		// calling into a destroyed activity.
		if (mPhoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}
	}
	
	protected void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mUnit = (RecordListStorageUnit) bundle.get(KEY_WOKR_STORAGE);
			if(mUnit != null){
				mWorksName = mUnit.m_song_name;
				mWorksUrl = mUnit.m_file_name;
				mVideoUrl = mUnit.m_video_filename;
				mKscUrl = mUnit.m_ksc_filename;
				// 1 表示MV作品
				if(mUnit.m_record_type == 1){
					mIsVideo = true;
				}
			}
		}
		mScreenWidth = AppTools.getScreenWidth(this);
		mScreenHeight = AppTools.getScreenHeight(this);
		// Starting the idle clock here lets the bars hide about five seconds after playback starts
		// if the user never taps.
		mLastClick = System.currentTimeMillis();
	}
	
	protected void initView(){
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
		mIVP = (AutoScrollView) findViewById(R.id.ivp_pictures);
		mMaskingUP = (ImageView) findViewById(R.id.iv_masking_up);
		mMaskingDown = (ImageView) findViewById(R.id.iv_masking_down);
		mTempPic = (ImageView) findViewById(R.id.iv_temp_pic);
		mLrcAutoView = (LrcAutoScrollTextView) findViewById(R.id.lrc_auto_scroll);
		// The lyrics view becomes a square as wide as the screen, matching the default picture and
		// the carousel images.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLrcAutoView.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth;
		mLrcAutoView.setLayoutParams(params);
		mSeekbar = (SeekBar) findViewById(R.id.n_seekbar);
		mSeekbar.setOnSeekBarChangeListener(this);
		initSurfaceView();
		initTempPic();
		initMasking();
		initIVP();
		if(mIsVideo){
			showMvPlay();
		}
		CommonUI.setTextViewString(this, R.id.tv_name, mWorksName);
	}
	
	private void initSurfaceView() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		lp.width = mScreenWidth;
		// A portrait 3:4 video area in integer math: a 720 px wide screen gives 720 * 640 / 480 =
		// 960 px. The parameters are edited in place, not reassigned.
		lp.height = lp.width * 640 / 480;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mMvSurfaceCallBack);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	private void initTempPic() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTempPic.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = mScreenWidth;
		mTempPic.setBackgroundResource(R.drawable.ack_n_theme_bg);
	}
	
	private void initMasking() {
		// Splits the space outside a screen-wide square into a top and a bottom mask. With height
		// 1280, width 720 and title height 50: (560 * 11) / 23 = 267, minus 50 gives 217 for the
		// top, and 1280 - 720 - 217 = 343 for the bottom. Top, square and bottom always add up to
		// the screen height.
		int topHeight = ((mScreenHeight - mScreenWidth) * 11) / 23 - mTitleHeight;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMaskingUP.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = topHeight;
		mMaskingUP.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) mMaskingDown.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = mScreenHeight - mScreenWidth - topHeight;
		mMaskingDown.setLayoutParams(lp);
	}
	
	private void initIVP(){
		mIVP.setWholeWidth(mScreenWidth);
		// Uses mTitleHeight as it stands at this call; initIVP is not rerun when
		// onWindowFocusChanged updates it.
		mIVP.setWholeHeight(mScreenHeight - mTitleHeight);
		mIVP.setImageWidth(mScreenWidth);
		mIVP.setImageHeight(mScreenWidth);
		mIVP.setAutoScrollTimer(3);
		mIVP.setIsRepeat(true);
		mIVP.setAutoScroll(true);
		mIVP.setAbleTouch(false);
	}
	public void createPhoneListener() {
		// Listens for call-state changes only; the listener is removed in onDestroy.
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mPhoneListener = new OnePhoneStateListener();
		telephony.listen(mPhoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Only a ringing call pauses playback; other call states are ignored, and playback is
			// not resumed afterwards.
			case TelephonyManager.CALL_STATE_RINGING:
				musicPause();
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	protected void initListener(){
		// Clicks on the top and bottom bars only reset the idle clock, which keeps the bars from
		// hiding while they are in use.
		CommonUI.setViewOnClick(this, R.id.layout_main, this);
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.layout_control, this);
		CommonUI.setViewOnClick(this, R.id.layout_top, this);
		CommonUI.setViewOnClick(this, R.id.layout_bottom, this);
	}
	
	protected void release(){
		if(mIVP != null){
			mIVP.release();
		}
		// Stops the carousel, cancels the timer and releases both players and the lyrics view;
		// afterwards musicStart cannot play because mAudioPlayer is null.
		releaseMusicTimer();
		releaseMusicPlayer();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_back){
			onBackPressed();
		}else if(id == R.id.layout_main){
			long clickTime = System.currentTimeMillis();
			// The first tap only arms mIsWaitDouble. After that, each tap clears the flag and
			// starts a thread that waits 200 ms, then toggles the bars if the flag is still clear.
			// A further tap inside that window sets the flag again, so the pending toggle is
			// dropped and that pair of taps leaves the bars as they were.
			if(mIsWaitDouble){
				mIsWaitDouble = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
							if(!mIsWaitDouble){
								mIsWaitDouble = true;
								mRefreshViewHandler.sendEmptyMessage(0);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				mIsWaitDouble = true;
			}
			mLastClick = clickTime;
		}else if(id == R.id.layout_control){
			mLastClick = System.currentTimeMillis();
			// Progress 0 with mIsDrageChange clear makes controlMusicPlay act as a plain
			// play/pause toggle.
			controlMusicPlay(mWorksUrl, mVideoUrl, 0);
		}else if(id == R.id.layout_top){
			mLastClick = System.currentTimeMillis();
		}else if(id == R.id.layout_bottom){
			mLastClick = System.currentTimeMillis();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int topS = rect.top;
		// The top of the visible display frame is the space above the window, used as the title
		// height by the masks.
		mTitleHeight = topS;
		initMasking();
	}
	
	/** MV播放Surface的回调 */
	private SurfaceHolder.Callback mMvSurfaceCallBack = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mIsSurfaceCreated = false;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mIsSurfaceCreated = true;
			mSurfaceHolder = holder;
			// Read before createVideoPlayer, so it tells whether this callback created the player
			// or found one left from an earlier surface.
			boolean isFirstVideo = mVideoPlayer == null;
			if (mIsVideo) {
				showMvPlay();
				createVideoPlayer();
			}
			// Playback is started again only when a video player was just created above, so it
			// is bound to a live holder. A recreated surface leaves playback paused.
			if (isFirstVideo && mVideoPlayer != null) {
				musicStart(mWorksUrl, mVideoUrl);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};
	
	private void setSourceData(ArrayList<PictureInfo> mSourceData){
		// Null or empty lists are ignored and null entries are skipped; mHasHeadLogo is set even
		// when the carousel view is missing.
		if(mSourceData != null && mSourceData.size() > 0){
			if(mIVP != null){
				ArrayList<String> data = new ArrayList<String>();
				int size = mSourceData.size();
				PictureInfo info;
				for(int i = 0; i < size; i ++){
					info = mSourceData.get(i);
					if(info != null){
						data.add(info.m_picture_url);
					}
				}
				mIVP.setSourceData(data);
			}
			// From here on, play, resume and seek hide the default picture so the carousel shows
			// through.
			mHasHeadLogo = true;
		}
	}
	
	private void showControlView() {
		// Both show and hide do nothing during a drag, so the bars stay as they are until the
		// thumb is released.
		if(!mIsDrage){
			View vTop = findViewById(R.id.layout_top);
			View vBottom = findViewById(R.id.layout_bottom);
			mIsShowControl = true;
			if (vTop.getVisibility() == View.GONE) {
				vTop.setVisibility(View.VISIBLE);
			}
			if (vBottom.getVisibility() == View.GONE) {
				vBottom.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideControlView() {
		if(!mIsDrage){
			View vTop = findViewById(R.id.layout_top);
			View vBottom = findViewById(R.id.layout_bottom);
			mIsShowControl = false;
			if (vTop.getVisibility() == View.VISIBLE) {
				vTop.setVisibility(View.GONE);
			}
			if (vBottom.getVisibility() == View.VISIBLE) {
				vBottom.setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshControlVisiable(int type){
		// Type 1 is a tap toggle; any other type is the tick check, which can only hide. With the
		// last click at 10000 ms and a tick at 15040 ms, 5040 >= 5000, so the bars hide.
		if(type == 1){
			if(mIsShowControl){
				hideControlView();
			}else{
				showControlView();
			}
		}else{
			if((System.currentTimeMillis() - mLastClick) >= IDLE_HIDE_CONTROL){
				hideControlView();
			}
		}
	}
	
	private void showMvPlay() {
		CommonUI.setViewVisable(this, R.id.sv_mv, true);
		mTempPic.setVisibility(View.INVISIBLE);
	}
	
	private void showTempPic(){
		mTempPic.setVisibility(View.VISIBLE);
	}
	
	private void hideTempPic(){
		mTempPic.setVisibility(View.INVISIBLE);
	}
	
	/***
	 * 查询图片列表
	 * @param userID
	 */
	protected void queryPictureList(String userID){
		if(!AppTools.isNull(userID)){
			// The reply reaches onHttpRespondContent, which handles it under request code 12;
			// failures go to onException.
			Home.getInstance(this).getHomeInterface().queryPictureList(this, userID, "head", userID, this);
		}
	}
	
	private void controlMusicPlay(String audioUrl, String videoUrl, int progress){
		// A plain tap while playing pauses. Otherwise, with a player present, a drag release seeks
		// to the released position or stops at the end. A plain tap resumes a paused player or
		// calls play again. For a 180000 ms work, releasing at 60000 seeks there and releasing at
		// 180000 stops. Releasing at 0 while playing skips the pause branch and resumes or starts
		// instead.
		if(mIsMusicPlaying && !mIsDrageChange){
			musicPause();
		}else if(mAudioPlayer != null){
			int musicStatus = mAudioPlayer.getStatus();
			// 2 表示暂停状态
			if(musicStatus == 2){
				if(mIsDrageChange && progress > 0){
					if(progress >= mMusicDuration){
						musicStop();
					}else{
						musicSeekPlay(progress);
					}
				}else{
					musicCountinue();
				}
			}else if(progress > 0 && mIsDrageChange){
				// Only this branch, for a player that is not paused, also brings the default
				// picture back after stopping.
				if(progress >= mMusicDuration){
					musicStop();
					showTempPic();
				}else{
					musicSeekPlay(progress);
				}
			}else{
				// The player is neither paused nor seeking, for example after a stop or before the
				// first play, so play is called again on both URLs.
				musicStart(audioUrl, videoUrl);
			}
			mIsDrageChange = false;
		}
	}

	protected void createMusicTimer() {
		// The lyrics view loads the lyric file at mKscUrl and asks getCurrentTime for the
		// position, so it follows the audio player.
		mLrcAutoView.setLrcLocalUrl(mKscUrl);
		mLrcAutoView.setOnTimeChangleListener(this);
		mLrcAutoView.setType(1);
		mLrcAutoView.start();
		mTimerTask = new MusicTimerTask();
		mTimer = new Timer();
		// A 40 ms delay and period, about 25 ticks a second, each run on the Timer's own thread.
		mTimer.schedule(mTimerTask, 40, 40);
	}
	
	protected void releaseMusicTimer() {
		// mTimerTask is left set after the cancel, so a later musicStart will not build a new
		// timer.
		releaseMusicPlayer();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * 
	 * 
	 * <h3>Description</h3><p>
	 *      格式化时间字符串
	 */
	private String getShowTime(int progress) {
		if(mAudioPlayer != null && mAudioPlayer.isPrepared()){
			// Converts milliseconds to mm:ss in whole seconds: 75500 gives 75 s and "01:15".
			// Before the audio player is prepared, every value shows as 00:00.
			int timeInS = progress/1000;
			return String.format("%02d:%02d", timeInS / 60, timeInS % 60);
		}else{
			return "00:00";
		}
	}

	private void createAudioPlayer() {
		// Created once; the player reports back through mCompleteHandler, which reacts only to
		// message 5.
		if (mAudioPlayer == null) {
			mAudioPlayer = new MusicPlayer();
			mAudioPlayer.setHandler(mCompleteHandler);
		}
	}

	private void createVideoPlayer() {
		if (mVideoPlayer == null) {
			mVideoPlayer = new MusicPlayer();
			// Needs the holder delivered by surfaceCreated, which is why only that callback calls
			// this.
			mVideoPlayer.setHolder(mSurfaceHolder);
		}
	}

	private void musicStart(String audioUrl, String videoUrl) {
		// The first start creates the timer and starts the lyrics, then returns without touching
		// the players if the audio file is missing. Later starts skip both steps.
		if (mTimerTask == null) {
			createMusicTimer();
			File temp = new File(mWorksUrl);
			boolean isExists = temp.exists();
			if(!isExists){
				return;
			}
		}
		if(mLrcAutoView != null){
			mLrcAutoView.continueI();	
		}
		if (mAudioPlayer != null) {
			// The default picture stays over the area unless carousel pictures arrived; for MV
			// works videoStart hides it anyway.
			if(mHasHeadLogo){
				hideTempPic();
			}
			mAudioPlayer.play(audioUrl);
			videoStart(videoUrl);
			mIsMusicPlaying = true;
			CommonUI.setImageViewSource(this, R.id.iv_control, R.drawable.ack_n_play_pause_s);
		}
	}

	private void videoStart(String videoUrl) {
		if (mVideoPlayer != null) {
			mVideoPlayer.play(videoUrl);
			hideTempPic();
		}
	}

	private void musicPause() {
		// Does nothing unless playing, so a ring during a pause or a repeated onPause changes
		// nothing.
		if (mIsMusicPlaying) {
			if(mLrcAutoView != null){
				mLrcAutoView.pause();	
			}
			if (mAudioPlayer != null) {
				mAudioPlayer.pause();
				videoPause();
			}
			mIsMusicPlaying = false;
			CommonUI.setImageViewSource(this, R.id.iv_control, R.drawable.ack_n_play_play_s);
		}

	}

	private void videoPause() {
		if (mVideoPlayer != null) {
			mVideoPlayer.pause();
		}
	}

	private void musicCountinue() {
		if(mLrcAutoView != null){
			mLrcAutoView.continueI();	
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.continuePlay();
			videoCountinue();
		}
		if(mHasHeadLogo){
			hideTempPic();
		}
		mIsMusicPlaying = true;
		CommonUI.setImageViewSource(this, R.id.iv_control, R.drawable.ack_n_play_pause_s);
	}

	private void videoCountinue() {
		if (mVideoPlayer != null) {
			mVideoPlayer.continuePlay();
			hideTempPic();
		}
	}

	private void musicSeekPlay(int progress) {
		if(mLrcAutoView != null){
			mLrcAutoView.continueI();	
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.seekTo(progress);
			mAudioPlayer.start();
			videoSeekPlay(progress);
		}
		if(mHasHeadLogo){
			hideTempPic();
		}
		mIsMusicPlaying = true;
		CommonUI.setImageViewSource(this, R.id.iv_control, R.drawable.ack_n_play_pause_s);
	}

	private void videoSeekPlay(int progress) {
		if (mVideoPlayer != null) {
			mVideoPlayer.seekTo(progress);
			mVideoPlayer.start();
			hideTempPic();
		}
	}

	private void musicStop() {
		if(mLrcAutoView != null){
			mLrcAutoView.pause();	
		}
		// Stop reaches only a prepared player that is playing, but the flag and the icon are reset
		// in every case.
		if (mAudioPlayer != null && mAudioPlayer.isPrepared()
				&& mAudioPlayer.isPlaying()) {
			mAudioPlayer.stop();
			videoStop();
		}
		mIsMusicPlaying = false;
		CommonUI.setImageViewSource(this, R.id.iv_control, R.drawable.ack_n_play_play_s);
	}

	private void videoStop() {
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()
				&& mVideoPlayer.isPlaying()) {
			mVideoPlayer.stop();
		}
	}

	protected void releaseMusicPlayer() {
		if (mAudioPlayer != null) {
			// Stopping first resets the lyrics view, the flag and the icon; setting the fields to
			// null turns later play calls into no-ops.
			musicStop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer = null;
		}
		if(mLrcAutoView != null){
			mLrcAutoView.release();
		}
	}

	// 获取当前进度
	private int getMusicPosition() {
		int position = 0;
		if (mAudioPlayer != null) {
			int duration = 0;
			// A duration over 5000 ms is cached. A smaller one, such as 0 before the file is
			// prepared, is requested again on each call.
			if(mMusicDuration > 5000){
				duration = mMusicDuration;
			}else{
				duration = mAudioPlayer.getDuration();
				mMusicDuration = duration;
			}
			// 255 表示播放结束状态
			if (mAudioPlayer.getStatus() != 255) {
				// Clamped to the duration so the seek bar never passes its max.
				position = mAudioPlayer.getCurrentTime();
				if(position > duration){
					position = duration;
				}
			}else{
				// In the end status the position is pinned to the full duration, so the bar shows
				// as complete.
				position = duration;
			}
		}
		return position;
	}

	// 获取视频Duration
	private int getMusicDuration() {
		int duration = 0;
		if (mVideoPlayer != null) {
			// Returns 0 when there is no video player, as with audio-only works.
			duration = mVideoPlayer.getDuration();
		}
		return duration;
	}

	// 播放完成后刷新更新播放按钮state
	private Handler mCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 5 resets the playing flag and the icon and shows the default picture again;
			// other messages are ignored.
			case 5:
				mIsMusicPlaying = false;
				CommonUI.setImageViewSource(N_WorksPLaybackAct.this, R.id.iv_control, R.drawable.ack_n_play_play_s);
				showTempPic();
				break;
			}
		}
	};

	protected Handler m_MusicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for each tick, and is skipped during a drag so the thumb is
			// not pulled away from the finger.
			if (!mIsDrage) {
				refreshControlVisiable(0);
				if (mSeekbar == null)
					mSeekbar = (SeekBar) findViewById(R.id.n_seekbar);
				
				int duration = 0;
				// The fallback here is the video duration. For an audio-only work the first tick
				// finds 0 and sets a max of 0. getMusicPosition then caches the audio duration, so
				// from the next tick the max is the audio length, if that is at least 5000 ms.
				if(mMusicDuration >= 5000){
					duration = mMusicDuration;
				}else{
					duration = getMusicDuration();
					mMusicDuration = duration;
				}
				mSeekbar.setMax(duration);
				int proress = getMusicPosition();
				mSeekbar.setProgress(proress);
				String currentTime = getShowTime(proress);
				String total = getShowTime(duration);
				if (currentTime != null)
					CommonUI.setTextViewString(N_WorksPLaybackAct.this, R.id.tv_position, currentTime);
				if (total != null)
					CommonUI.setTextViewString(N_WorksPLaybackAct.this, R.id.tv_duration, total);
			}
		}
	};
	
	private class MusicTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts to the handler. While paused nothing is
			// posted, so the bars never auto-hide then.
			if (mIsMusicPlaying) {
				m_MusicHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsDrage = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mIsDrage = false;
		// mIsDrage is cleared before the call so the next tick resumes updates, and mIsDrageChange
		// routes the released position to a seek or a stop.
		mIsDrageChange = true;
		controlMusicPlay(mWorksUrl, mVideoUrl, seekBar.getProgress());
	}

	@Override
	public long getCurrentTime() {
		// Time source for the lyrics view, in the same milliseconds as the seek bar.
		return getMusicPosition();
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// 12 为查询图片列表请求
		if(12 == what){
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0){
				if(rsp.result == 0){
					// Only a parsed, successful reply with at least one picture fills the carousel
					// and hides the default picture; any other reply is ignored.
					if(rsp.m_picture_list != null && rsp.m_picture_list.size() > 0){
						setSourceData(rsp.m_picture_list);
						hideTempPic();
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Any failed request, whatever its code, shows the network error toast.
		AppTools.showTost(R.string.ack_net_error);
	}
	
}
