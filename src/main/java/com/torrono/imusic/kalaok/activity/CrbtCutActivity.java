/*
 * Lets the user pick a 48-second window of a song, preview it, cut it to a WAV file, and then
 * either set it as the local ringtone or submit it as a ring-back tone (彩铃). On the first onResume
 * the page reads its intent extras and lays out the views. It then finds the audio: an explicit
 * local path, a cached copy of the remote URL, or a fresh download. A throwaway MediaPlayer reads
 * the duration, which sizes the cut bar and figure view. Previews play through MusicPlayer while
 * an observer thread polls every 300 ms and stops at the window end. Cutting is done by
 * AutoCrbtTransformService, whose static percent is polled by another thread; the ring-back path
 * then joins two parallel status queries in the HTTP callbacks and either uploads the clip or
 * offers subscription dialogs.
 */
package com.torrono.imusic.kalaok.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.AutoCrbtTransformService;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.FileDownloadThread;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SongCutBar;
import com.torrono.imusic.kalaok.view.SongFigureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 彩铃定制界面
 * @ClassName: CrbtCutActivity 
 */
@SuppressLint("HandlerLeak") 
public class CrbtCutActivity extends BaseActivity implements OnClickListener ,FileDownloadThread.OnThreadChangeListener
											,AsyncLoadImage.CallBack,OnHttpResponseListener,OnHttpPostListener
											,HttpComm.OnProgressListener{
	
	/*over flag*/
	public static final String KEY_SONG_NAME = "song_name";
	/**
	 * Intent extra keys, read once by initData. The remote URL is consulted only when no local
	 * path is given. A phone passed under KEY_USE_PHONE triggers a login when no session exists,
	 * and setCrbtRing uses it instead of looking up a bound phone.
	 */
	public static final String KEY_SINGER_NAME = "singer_name";
	public static final String KEY_SINGER_LOGO = "singer_logo";
	public static final String KEY_LOCAL_PATH = "local_path";
	public static final String KEY_MEDIA_CODE = "meida_code";
	public static final String KEY_REMOTE_URL = "remote_url";
	public static final String KEY_USE_PHONE = "user_phone";
	/*over flag end*/
	
	//play control button
	private TextView mTvCut;
	/**
	 * Start and end labels of the selected window, written as mm:ss.
	 */
	private TextView mTvStart;
	private TextView mTvEnd;
	//figure view
	private SongFigureView mFigureView;
	//cutbar 
	private SongCutBar mCutBar;
	//the app screen width
	private int mScreenWidth;
	//play 
	private MusicPlayer mPlayer;
	//thread control 
	private CrbtObserverRunnable mObeserverRunnable;
	//page context zone
	private String mSongName;
	private String mSingerName;
	private String mSingerLogo;
	private String mMediaCode;
	private String mLocalPath;
	//page input control
	private String mUsePhone;
	//play time
	private int mStartTime;
	/**
	 * Window bounds in whole seconds. They are multiplied by 1000 wherever the player, the
	 * observer or the transform service needs milliseconds.
	 */
	private int mEndTime;
	//file url
	private String mRemoteUrl;
	/**
	 * Shared by the download and upload dialogs. Either hide method sets it and onResume clears
	 * it, and both cancel listeners act only while it is false.
	 */
	private boolean mIsHideDialog = false;
	
	/**
	 * Player used only to learn the track length. It is released in onPrepared, or in onDestroy if
	 * preparation never finished.
	 */
	private MediaPlayer mTempPlayer ;
	private OnePhoneStateListener mPhoneListener;
	/**
	 * Track length in milliseconds as reported by MediaPlayer. It stays 0 until preparation
	 * succeeds, and refreshDurationTimeView does nothing at 0.
	 */
	private int mDuration;
	
	/**
	 * True between the cut bar's drag-start and drag-end messages. While true, refreshPlayingLine
	 * ignores observer updates.
	 */
	private boolean mIsDrag;
	//activity lift circle flag
	private boolean mIsPause;
	
	//show help dialog
	private  N_CustomPopView mHelpPop;
	
	//download file
	private ProgressDialog mDownloadDialog;
	/**
	 * Cache path derived from the remote URL by isMusicLocalSaved. It is also the download target,
	 * so that method must run before startDownLoadFile.
	 */
	private String mSaveLocalUrl;
	//login and crbt operator
	private boolean mIsCrbtUser;
	/**
	 * Each pair holds a service status and whether its reply has arrived. Whichever reply lands
	 * second makes the decision, which is why both "Back" flags are cleared when new queries go
	 * out.
	 */
	private boolean mIsCrbtUserBack;
	private boolean mIsCrbtDIY;
	private boolean mIsCrbtDIYBack;
	/**
	 * Phone bound to the logged-in account, taken from the local JSON cache or from the bound-list
	 * reply.
	 */
	private String mBindPhone;
	//upload file to service
	private ProgressDialog mUploadDialog;
	//show the crbt result dialog
	private N_CustomPopView mCrbtDialog;
	/**
	 * Notice dialog shown after a successful upload.
	 */
	private N_CustomPopView mCrbtUploadDialog;
	//run the process notice 
	private ProgressDialog mProgressDialog;
	//cut target: 1 crbt, 2 local ringtone
	private int mCutType;
	/**store the newest last cutted crbt path*/
	private String mLastCrbtPath;
	
	/**
	 * Loop condition of transformRunnable. It is set true before the thread starts and cleared
	 * once progress reaches 100.
	 */
	private boolean mIsNeedShowPop = false;
	/**
	 * Set in onCreate and consumed by the first onResume, so setup runs once, after the window is
	 * showing.
	 */
	private  boolean mIsCrate;
	
	/**
	 * Avatar loader; results arrive either directly from load or later through onLoaded.
	 */
	private AsyncLoadImage mLoad;
	
	/**创建窗口，挨个加载数据*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(
				getApplicationContext(), "layout", "ack_song_cut_main"));
		// Real setup is deferred to onResume; this flag records that it is still pending.
		mIsCrate = true;
		AppTools.pauseServiceMusic();
	}
	/**页面显示后的数据初始化*/
	@Override
	protected void onResume() {
		super.onResume();
		AppTools.setGlobalControlIsLock(true);
		mIsHideDialog = false;
		mIsPause = false;
		//为了页面加载数据的过程停止当前播放的音乐
		AppTools.pauseServiceMusic();
		//延迟数据初始化
		if (mIsCrate) {
			// Cleared before the init calls so a later resume does not rebuild the views or
			// restart the download.
			mIsCrate = false;
			initData();
			/* only for self */
			initView();
			/* listener */
			initListener();
			/* check login */
			if(!AppTools.isNull(mUsePhone) && !Home.getInstance(this)
							.getHomeModel()
							.isLogin()){
				// Logs in with the passed phone number only when one was given and no session
				// exists. If the service singleton is not available, the login is skipped.
				AppInitService service = AppInitService.getInstance();
				if (service != null) {
					service.userLogin("phone_number", mUsePhone,
							mUsePhone,"", true);
				}
			}
			/* initRemote */
			initRemoteUrl();
		}
	}
	
	@Override
	protected void onPause() {
		// Marks the page paused so upload callbacks do not open dialogs over it. It also stops
		// playback and the observer thread, and resets the play icon.
		mIsPause = true;
		stop();
		CommonUI.setViewBackground(this,
				R.id.iv_play,
				R.drawable.ack_song_cut_play_s);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		AppTools.setGlobalViewIsLock(false);
		// Unregistering with LISTEN_NONE stops call-state callbacks from reaching the finished
		// activity.
		if (mPhoneListener != null) {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
			telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}
		// If the duration probe never finished preparing, its player is still held here and must
		// be released.
		if (mTempPlayer != null) {
			mTempPlayer.release();
			mTempPlayer = null;
		}
		super.onDestroy();
	}

	/**@Description: 获取传递过来的数据*/
	private void initData() {
		// Without extras every field stays null, and initRemoteUrl then finishes the activity
		// because there is neither a local path nor a remote URL.
		Bundle aExtras = getIntent().getExtras();
		if (aExtras != null) {
			mSongName = aExtras.getString(KEY_SONG_NAME);
			mSingerName = aExtras.getString(KEY_SINGER_NAME);
			mSingerLogo = aExtras.getString(KEY_SINGER_LOGO);
			mLocalPath = aExtras.getString(KEY_LOCAL_PATH);
			//download input 
			mMediaCode = aExtras.getString(KEY_MEDIA_CODE);
			mRemoteUrl = aExtras.getString(KEY_REMOTE_URL);
			//login input
			mUsePhone = aExtras.getString(KEY_USE_PHONE);
		}
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
	}

	
	/**@Description:这里是初始化布局*/
	private void initView(){
		/*图谱显示控件*/
		mFigureView = (SongFigureView) findViewById(R.id.sfv_figure);
		/*游标控制条*/
		mCutBar = (SongCutBar) findViewById(R.id.scb_figure);
		/**开始播放的位置提示文字*/
		mTvStart = (TextView) findViewById(R.id.tv_start);
		/**裁剪提示文字*/
		mTvCut = (TextView) findViewById(R.id.tv_cut);
		/**结束播放的位置提示文字*/
		mTvEnd = (TextView) findViewById(R.id.tv_end);
		/**初始化游标控制条控件*/
		initCutBar();
		//获取屏幕宽度
		mScreenWidth = AppTools.getScreenWidth(this);
		//控制整个页面的高度,图谱view 高度太过不适应游标条，同时该控件宽度为屏幕像素点
		ViewGroup.LayoutParams aLayoutParams = mFigureView.getLayoutParams();
		// The figure view spans the screen width and is 0.6 of it high, e.g. 1080 px wide gives
		// 648 px high. A missing LayoutParams object is created rather than edited.
		if (aLayoutParams == null) {
			aLayoutParams = new ViewGroup.LayoutParams(mScreenWidth, (int) (mScreenWidth*0.6));
		}else {
			aLayoutParams.width = mScreenWidth;
			aLayoutParams.height = (int) (mScreenWidth*0.6);
		}
		mFigureView.setLayoutParams(aLayoutParams);
		/** 初始化歌曲信息展示头像*/
		initViewInfo();
		/**初始化按键播放,保存，使用彩铃试听，继续重听控件等*/
		initViewControl();
	}
	
	/**初始化游标控制条对应的图像的布局*/
	private void initCutBar() {
		// The cut bar reports drag start (1), drag end (2) and start-point moves (3) through this
		// handler; the handling is in mCutBarHandler.
		mCutBar.setRefreshHandler(mCutBarHandler);
	}
	
	/**初始化歌曲对应的歌星头像，以及歌名信息*/
	@SuppressWarnings("deprecation")
	private void initViewInfo() {
		// The bitmap is decoded only to measure its width for the layout, and is recycled right
		// after.
		Bitmap aBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ack_n_music_play_user_bg_01);
		if (aBitmap != null) {
			int aLogoWidth = aBitmap.getWidth();
			RelativeLayout aLayout = (RelativeLayout) findViewById(R.id.layout_singer_song);
			LayoutParams aParams = (LayoutParams) aLayout.getLayoutParams();//得到布局参数
			if (aParams != null) {
				// With a 120 px image the left margin becomes 60 and the left padding 100, so the
				// song text clears the round avatar.
				aParams.leftMargin = aLogoWidth/2;
				aLayout.setPadding((aLogoWidth*5/6), aLayout.getPaddingTop(), 
						aLayout.getPaddingRight(), aLayout.getPaddingBottom());
			}
			/* recycle */
			aBitmap.recycle();
		}
		/**歌名*/
		CommonUI.setTextViewString(this, R.id.tv_songname, mSongName);
		/**歌星*/
		CommonUI.setTextViewString(this, R.id.tv_singername, mSingerName);
		if (!AppTools.isNull(mSingerLogo)) {
			// load may return a bitmap at once. Otherwise the image arrives later through
			// onLoaded, which applies the same circular drawable.
			Bitmap aBit = mLoad.load(AppTools.getTagImageUrl(mSingerLogo, 2), mSingerLogo, 0, 0, CrbtCutActivity.this);
			if (aBit != null) {
				ImageView aHeadImg = (ImageView) findViewById(R.id.n_song_icon);
				aHeadImg.setImageDrawable(
						new CircleDrawable(aBit,getResources()
								.getDimension(R.dimen.ack_normal)));
			}
		}
	}
	/**
	 * @Description:初始化播放，暂停控件的位置关系
	 * */
	private void initViewControl(){
		Bitmap aBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ack_song_cut_play);
		if (aBitmap != null) {
			/*image width*/
			int aImageWidth = aBitmap.getWidth();
			// The play and save buttons both get a left margin of one third of the width left
			// after two image widths, e.g. (1080 - 2*150)/3 = 260 px.
			int aImgWidth = (2*aImageWidth);
			/**播放图片*/
			ImageView aPlayImg = (ImageView) findViewById(R.id.iv_play);
			/**保存图片*/
			ImageView aCutImg = (ImageView) findViewById(R.id.iv_save);
			LayoutParams aParams = (LayoutParams) aPlayImg.getLayoutParams();//得到布局参数
			if (aParams != null) {
				aParams.leftMargin = (mScreenWidth-aImgWidth)/3;
				
			}
			aPlayImg.setLayoutParams(aParams);
			aParams = (LayoutParams) aCutImg.getLayoutParams();//得到布局参数
			if (aParams != null) {
				aParams.leftMargin = (mScreenWidth-aImgWidth)/3;
			}
			aCutImg.setLayoutParams(aParams);
			aBitmap.recycle();
		}
	}
	
	/**
	 * Handles only the close icon; other taps inside the help pop do nothing.
	 */
	private OnClickListener mHelpClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_cancel) {
				if (mHelpPop != null) {
					mHelpPop.dismiss();
				}
			}
		}
	};
	
	private void initHelpPopWindow() {
		// The help pop is built once and reused; later calls only show it again when it is hidden.
		if (mHelpPop == null) {
			mHelpPop = new N_CustomPopView(this, R.style.ack_noTitleDialog);
			mHelpPop.setPopType(0);
			mHelpPop.setClickListener(mHelpClickListener);
			mHelpPop.setTitleString("彩铃帮助");
			mHelpPop.setIsShowControl(false);
			/*set content*/
			ArrayList<String> aHintList = new ArrayList<String>();
			aHintList.add("1.选择要编辑的录音，点击【彩铃】");
			aHintList.add("2.调节音轨上节点，确定裁剪区域（48S）");
			aHintList.add("3.点击【播放】，试听确认无误后，点击【完成】设置彩铃");
			aHintList.add("注：彩铃业务仅限中国电信用户使用，产生的所有费用均由电信代收，具体资费标准见电信计费短信或拨打客服热线：10000");
			mHelpPop.setHintString(aHintList, -1);
		}
		if (!mHelpPop.isShowing()) {
			mHelpPop.show();
		}
	}
	
	/**
	 *@Description: 初始化控件的监听事件 
	 *@return:
	 */
	private void initListener() {
		// Each control is routed to onClick, which dispatches by view id.
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.iv_help, this);
		CommonUI.setViewOnClick(this, R.id.iv_crbt, this);
		CommonUI.setViewOnClick(this, R.id.iv_play, this);
		CommonUI.setViewOnClick(this, R.id.iv_save, this);
		CommonUI.setViewOnClick(this, R.id.iv_ring, this);
	}
	
	/**
	 *@Description: 控件的点击操作
	 *@param v:
	 */
	@Override
	public void onClick(View v) {
		// Play toggles the preview. Save leads to the ring-back path and ring to the
		// local-ringtone path; both cut the clip first when no current cut exists.
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		}else if (id == R.id.iv_help) {
			/* show pop */
			initHelpPopWindow();
		}else if (id == R.id.iv_play) {
			onClickControl();
		}else if (id == R.id.iv_save) {
			onClickCrbt();
		}else if (id == R.id.iv_ring) {
			onClickRing();
		}
	}
	
	/**
	 * Any earlier listener is detached before the new one is registered, so repeated initContext
	 * calls (e.g. after a download) leave a single active listener.
	 */
	private void createPhoneListener() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		if (mPhoneListener != null) {
			telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		mPhoneListener = new OnePhoneStateListener();
		telephony.listen(mPhoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// An incoming call while the preview plays resets the play icon through
			// mRefreshHandler message 1 and pauses playback. Other call states are ignored.
			case TelephonyManager.CALL_STATE_RINGING:
				if (mPlayer != null && mPlayer.isPlaying()) {
					Message aMessage = Message.obtain();
					aMessage.what = 1;
					mRefreshHandler.sendMessage(aMessage);
					pause();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	/**
	* @Description: 创建播放监听，主要实现A>B播放，并且colod图谱播放状态
	* @param:
	* @return:
	 */
	protected void createPlayObeserver() {
		// A previous observer is cancelled first, so one observer stays current. The old thread
		// exits at its next 300 ms check.
		if (mObeserverRunnable != null) {
			mObeserverRunnable.cancel();
			mObeserverRunnable = null;
		}
		mObeserverRunnable = new CrbtObserverRunnable();
		new Thread(mObeserverRunnable).start();
	}
	
	private void releasePlayObserver() {
		if (mObeserverRunnable != null) {
			mObeserverRunnable.cancel();
			mObeserverRunnable = null;
		}
	}
	/**
	* @Description: 初始化音频来源，本地没有时先下载
	* @param:
	* @return:
	 */
	private void initRemoteUrl() {
		// The source is tried in order: explicit local path, then a cached copy of the remote URL,
		// then a download. With neither path nor URL the page closes.
		if (mLocalPath == null) {
			if (mRemoteUrl != null) {
				/**
				 * @Description:判断本地是否有缓存
				 */
				boolean aResult = isMusicLocalSaved(mRemoteUrl);
				if (aResult) {
					initContext();
				}else {
					// Downloads into mSaveLocalUrl, which the isMusicLocalSaved call above has
					// just computed.
					startDownLoadFile(mRemoteUrl);
				}
			}else {
				finish();
			}
		}else {
			initContext();
		}
	}
	
	/**
	 * Requires mLocalPath to be set. It is reached directly, after a cache hit, or from
	 * onCompletion once the download lands.
	 */
	private void initContext(){
		/*init player*/
		initPlayer();
		/* phone listener */
		createPhoneListener();
		/**
		 * @Description: 初始化播放资源
		 */
		preparOnly(mLocalPath);
	}
	
	/**
	* @Description: handle the click event
	* @param:
	* @return:
	 */
	private void onClickCrbt() {
		// A clip cut since the last drag is reused. Otherwise mCutType 1 tells m_transformHandler
		// to start the ring-back checks once cutting completes.
		if (mLastCrbtPath != null) {
			/**已经进行了截取*/
			setCrbtRing();
		}else {
			mCutType = 1;//彩铃类型
			cutCrbt();
		}
	}
	
	/**
	* @Description: 处理播放
	* @param:
	* @return:
	 */
	private void onClickControl() {
		if (mPlayer != null) {
			// Status 2 resumes and status 1 pauses. Any other status starts a fresh preview from
			// the cut bar's start point.
			int aStatus = mPlayer.getStatus();
			if (aStatus == 2) {
				continueI();
				CommonUI.setViewBackground(this,
						R.id.iv_play,
						R.drawable.ack_song_cut_pause_s);
			}else if (aStatus == 1) {
				pause();
				CommonUI.setViewBackground(this,
						R.id.iv_play,
						R.drawable.ack_song_cut_play_s);
			}else {
				if (mLocalPath != null) {
					if (mCutBar != null) {
						mStartTime = mCutBar.getCurrentStartTime();
						// The preview window is fixed at 48 seconds, e.g. a start of 75 s gives an
						// end of 123 s, shown as 01:15 and 02:03.
						mEndTime = mStartTime+48;
						// positionPlay is given milliseconds, hence the *1000.
						playOnTime(mLocalPath, mStartTime*1000);
						CommonUI.setViewBackground(this,
								R.id.iv_play,
								R.drawable.ack_song_cut_pause_s);
						/* play observer */
						createPlayObeserver();
						/**构建播放图谱*/
						/*cutBar position*/
						int aStartX = mCutBar.getCurrentStartX();
						int aEndX = mCutBar.getCurrentEndX();
						/*show color line*/
						if (mFigureView != null) {
							mFigureView.changMasking(aStartX, aEndX);
							mFigureView.changePlaying(aStartX, false);
						}
						if (mTvStart != null && mTvEnd != null) {
							// These labels are written without the trailing "s" that the cut-bar
							// and duration paths append.
							String aStartS = String.format("%02d:%02d",
									mStartTime/60,mStartTime%60);
							String aEndS = String.format("%02d:%02d",
									mEndTime/60,mEndTime%60);
							mTvStart.setText(aStartS);
							mTvEnd.setText(aEndS);
						}
					}
				}
			}
		}
	}
	
	private void onClickSave() {
		if (mLastCrbtPath != null) {
			AppTools.showTost("当前片段已经保存");
		}else {
			cutCrbt();
		}
	}
	
	/**
	 * Same reuse rule as onClickCrbt, but mCutType 2 makes the finished cut the local ringtone.
	 */
	private void onClickRing() {
		if (mLastCrbtPath != null) {
			setLocalRing();
		}else {
			mCutType = 2;//本地铃声
			cutCrbt();
		}
	}
	
	private void setCrbtRing() {
		// The phone from the intent is used first; without it, a logged-in user's bound phone is
		// looked up, and with neither nothing happens. Both status queries are sent together and
		// their replies are joined in onHttpRespondContent.
		String aUserId = Home.getInstance(this).getHomeModel().getUserId();
		if (!AppTools.isNull(mUsePhone)) {
			queryIsCrbtUser(aUserId, mUsePhone);
			queryIsCrbtDIY(aUserId, mUsePhone, 6);
		}else if (!AppTools.isNull(aUserId)) {
			queryAccountBound();
		}
	}
	
	private void setLocalRing() {
		// Applies the last cut file as the ringtone; with no cut, the call is skipped.
		AppRingManager aManager = new AppRingManager();
		if (aManager != null && mLastCrbtPath != null) {
			aManager.setMyRingtone(this, mLastCrbtPath);
		}
	}
	
	private void cutCrbt() {
		// The service starts first, then the dialog appears. The flag is set before the polling
		// thread starts, because that thread's loop exits at once while mIsNeedShowPop is false.
		startServiceToTransform();
		showProgressDialog();
		mIsNeedShowPop = true;
		new Thread(transformRunnable).start();
	}
	
	private void startServiceToTransform() {
		// Times go to the service in milliseconds. Here the end is the start plus the cut bar's
		// interval converted from ms to s, e.g. start 30 s and interval 48000 ms give 30000 and
		// 78000.
		if (mLocalPath != null) {
			Intent aIntent = new Intent(this, AutoCrbtTransformService.class);
			Bundle aBundle = new Bundle();
			if (mCutBar != null) {
				mStartTime = mCutBar.getCurrentStartTime();
				int aInterval = mCutBar.getCurrentInterval();
				mEndTime = mStartTime+aInterval/1000;
			}
			aBundle.putInt("crbt_start_time", mStartTime*1000);
			aBundle.putInt("crbt_end_time", mEndTime*1000);
			aBundle.putString("crbt_source_file", mLocalPath);
			// The output path is assigned before conversion finishes, so this new timestamped WAV
			// in the record directory counts as the current cut at once.
			mLastCrbtPath = HomeConstant.getRecordDir()+"/"
					+System.currentTimeMillis()+".wav";
			aBundle.putString("crbt_save_file", mLastCrbtPath);
			aIntent.putExtras(aBundle);
			startService(aIntent);
		}
	}
	/**显示子线程进度，等待子线程的处理结果*/
	private void showProgressDialog() {
		// Built once with a 0/100 progress and reused for later cuts.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
			mProgressDialog.setIsShowControl(false);
			mProgressDialog.setTitleString("正在为您处理，请稍后");
			mProgressDialog.setProgress(0, 100);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private void setDialogProgress(int position,int total) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(position, total);
		}
	}
	
	private Runnable transformRunnable = new Runnable() {
		@Override
		public void run() {
			// Polls the service's static percent every 300 ms and forwards it to mDialogHandler.
			// At 100 it resets the counter to 0 for the next cut and sends -100 to close the
			// dialog. The loop then ends and m_transformHandler runs on the main thread.
			while(mIsNeedShowPop){
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag. The loop keeps polling, because only
					// mIsNeedShowPop ends it.
					Thread.currentThread().interrupt();
				}
				int aPercent = AutoCrbtTransformService.m_percent;
				Message aMessage = new Message();
				aMessage.arg1 = aPercent;
				aMessage.arg2 = 100;
				mDialogHandler.sendMessage(aMessage);
				
				if (aPercent >= 100) {
					mIsNeedShowPop = false;
					Message aMess = new Message();
					aMess.arg1 = -100;
					/**
					 * 初始化转换的百分比
					 */
					AutoCrbtTransformService.m_percent = 0;
					mDialogHandler.sendMessage(aMess);
				}
			}
			m_transformHandler.sendEmptyMessage(0);
		}
	};
	
	private Handler m_transformHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The cut is recorded in local storage before it is used. mCutType is then reset to 0,
			// so a cut without a chosen target is only saved.
			saveCrbt();
			if (mCutType == 1) {
				/**彩铃*/
				setCrbtRing();
			}else if (mCutType == 2) {//系统铃声
				setLocalRing();
			}
			mCutType = 0;
		};
	};
	
	private  Handler mDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			int aCurretPosition = msg.arg1;
			int aTotal = msg.arg2;
			// -100 is the marker for a finished conversion; any other arg1 is a percent out of
			// arg2.
			if (aCurretPosition == -100) {
				hideProgressDialog();
			}else {
				setDialogProgress(aCurretPosition, aTotal);
			}
		}
	};
	
	/**
	* @Description: 保存彩铃到本地
	* @param:
	* @return:
	 */
	private void saveCrbt() {
		// Stores an entry keyed by the current time in ms. The song name serves as both the clip
		// name and the song name, and m_isUsing starts as "false".
		CrbtListStorage aCrbtStorage = new CrbtListStorage();
		CrbtListStorageUnit aStorageUnit = new CrbtListStorageUnit();
		//should have worksId
		aStorageUnit.m_local_works_id = System.currentTimeMillis();
		aStorageUnit.m_crbtname = mSongName;
		aStorageUnit.m_filename = mLastCrbtPath;
		aStorageUnit.m_isUsing = "false";
		aStorageUnit.m_singername = mSingerName;
		aStorageUnit.m_songname = mSongName;
		aStorageUnit.m_timeStamp = CommonTools.dataFormat(System.currentTimeMillis());
		aCrbtStorage.saveCrbt(aStorageUnit);
		AppTools.showTost("彩铃完成保存");
	}
	
	private void queryAccountBound() {
		// Looks up a cached bound phone under the user id. On a miss it asks the server for the
		// bound list, and the reply reaches refreshBoundList.
		UserInfo aUserInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (aUserInfo != null) {
			String aUserId = aUserInfo.m_user_id;
			String aUserName = aUserInfo.m_user_name;
			if (aUserId != null && aUserName != null) {
				String aUserKey = aUserInfo.m_user_id;
				JsonLocalCache aCache = JsonLocalCache.getInstance();
				if (aCache != null) {
					mBindPhone = aCache.getData(aUserKey);
				}
				if (mBindPhone != null) {
					queryIsCrbtUser(aUserId, mBindPhone);
					queryIsCrbtDIY(aUserId, mBindPhone,6);
				}else {
					CommonUI.showProgressView(this);
					Home.getInstance(this).getHomeInterface().queryBoundList(this, 
							aUserId, aUserName, this);
				}
			}
		}
	}
	
	private void refreshBoundList(ArrayList<BoundInfo> aBoundInfos) {
		// Scans every binding and keeps the last one whose partner is "phone_number". Without such
		// a binding the user sees an error and no queries are sent.
		boolean aResult = false;
		int aSize = aBoundInfos.size();
		for (int i = 0; i < aSize; i++) {
			BoundInfo aInfo = aBoundInfos.get(i);
			if (aInfo != null && "phone_number".equals(aInfo.m_partner)) {
				mBindPhone = aInfo.m_uid;
				aResult = true;
			}
		}
		if (!aResult) {//操作失败
			AppTools.showTost("设置彩铃出现异常，请稍后再试");
		}else {//触发其他操作
			String aUserId = Home.getInstance(this).getHomeModel().getUserId();
			if (!AppTools.isNull(aUserId) && !AppTools.isNull(mBindPhone)) {
				queryIsCrbtUser(aUserId, mBindPhone);
				queryIsCrbtDIY(aUserId, mBindPhone,6);
			}
		}
	}
	
	private void queryIsCrbtUser(String aUserId,String aPhone) {
		if (aPhone != null) {
			// Clearing both flags before sending makes the join in the reply handler wait for this
			// fresh answer. A null user id is sent as an empty string.
			mIsCrbtUser = false;
			mIsCrbtUserBack = false;
			CommonUI.showProgressView(this);
			aUserId = aUserId == null?"" : aUserId;
			Home.getInstance(this).getHomeInterface().queryIsCrbtUser(this,
					aUserId, aPhone, this);
		}
	}
	
	private void queryIsCrbtDIY(String aUserId,String aPhone,int aSourceType) {
		if (aPhone != null) {
			// Same reset as queryIsCrbtUser, for the DIY pair. aSourceType is passed through
			// unchanged; every caller here passes 6.
			mIsCrbtDIY = false;
			mIsCrbtDIYBack = false;
			CommonUI.showProgressView(this);
			aUserId = aUserId == null?"" : aUserId;
			Home.getInstance(this).getHomeInterface().queryUserIsCrbted(this,
					aUserId, aPhone,aSourceType, this);
		}
	}
	
	private void sendSubscribeSms(String aUserId,String aPhone) {
		// Asks the server to send a verification SMS to aPhone; the reply comes back through
		// onHttpRespondContent.
		if (aPhone != null) {
			CommonUI.showProgressView(this);
			aUserId = aUserId == null?"" : aUserId;
			Home.getInstance(this).getHomeInterface().sendSubscribeSms(this, 
					aUserId, aPhone, this);
		}
	}
	
	
	private void openCrbtUser(String aUserId,String aPhone,String aRandom) {
		// Needs both the phone and the six-character code entered in showCrbtDialog; otherwise
		// nothing is sent.
		if (aPhone != null && aRandom != null) {
			CommonUI.showProgressView(this);
			aUserId = aUserId == null?"" : aUserId;
			Home.getInstance(this).getHomeInterface().ordingSubscribe(this,
					aUserId, aPhone,aRandom, this);
		}
	}

	private void openCrbtDIY(String aUserId,String aPhone,int aProvinceId
			,int aCityId,int aUserLevel,int aSourceType) {
		// Province, city, level and source type are passed through as given; the callers here use
		// 2, 0, 0 and 6.
		if (aPhone != null) {
			CommonUI.showProgressView(this);
			aUserId = aUserId == null?"" : aUserId;
			Home.getInstance(this).getHomeInterface().setUserOpenCrbt(this,
					aUserId, aPhone,aProvinceId,aCityId,aUserLevel,aSourceType, this);
		}
	}
	
	private void startUploadUserCrbt() {
		// Skipped while the page is paused, so no dialog appears over a hidden page. The request
		// itself is issued from mUploadCrbtHandler.
		if (!mIsPause) {
			showUpLoadDialog();
			AppTools.sendHnalderMessage(mUploadCrbtHandler, 1, null, 0, 0, 500, false);;
		}
	}
	private  Handler mUploadCrbtHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == 1) {
				String aUserId = Home.getInstance(CrbtCutActivity.this)
						.getHomeModel().getUserId();
				String aPhone = null;
				// The intent phone is used before the bound phone. The upload uses op type 2,
				// province "00", the media code from the intent and the last cut file.
				if (!AppTools.isNull(mUsePhone)) {
					aPhone = mUsePhone;
				}else {
					aPhone = mBindPhone;
				}
				uploadCrbt(aUserId, 2, mSongName, aPhone, "00", mMediaCode, mLastCrbtPath);
			}
		};
	};
	
	private void uploadCrbt(String aUserId,int aOpType,String aCrbtName,
			String aPhone,String aProviceId,String aSongCode,String aFilePath) {
		aUserId = aUserId == null?"" : aUserId;
		Home.getInstance(this).getHomeInterface().upLoadUserCrbt(this,
				aUserId, aOpType, aCrbtName, aPhone,
				this, aProviceId, aSongCode, aFilePath, this);
	}
	

	/**
	 * aType 0 means neither service is open; 1 means only DIY is open, so basic service is
	 * offered; 2 means basic is open, so DIY is offered. Types 0 and 1 use the verification-code
	 * layout (pop type 4).
	 */
	private  void showCrbtDialog(final int aType) {
		if (mCrbtDialog == null) {
			mCrbtDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		}
		// A single dialog is reused; if it is showing, it is dismissed before its type, listener
		// and text are replaced.
		if (mCrbtDialog.isShowing()) {
			mCrbtDialog.dismiss();
		}
		if (aType == 0 || aType == 1) {
			mCrbtDialog.setPopType(4);
		}else if (aType == 2) {
			mCrbtDialog.setPopType(2);
		}
		mCrbtDialog.setClickListener(new OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					mCrbtDialog.dismiss();
				}else if (id == R.id.tv_sure) {
					mCrbtDialog.dismiss();
					if (aType == 0 || aType == 1) {
						String aViriftCode = mCrbtDialog.getVerifyEditText();
						// The code must be non-empty and exactly 6 characters. Either failure only
						// shows a toast, since the dialog has already been dismissed.
						if (aViriftCode == null || "".equals(aViriftCode)) {
							AppTools.showTost("输入验证码不能为空");
						}else if (aViriftCode.length() != 6) {
							AppTools.showTost("请输入正确的六位验证码");
						}else {
							String aUserId = Home.getInstance(CrbtCutActivity.this)
									.getHomeModel().getUserId();
							// Here the bound phone is used before the intent phone, the reverse of
							// setCrbtRing's order.
							if (!AppTools.isNull(mBindPhone)) {
								openCrbtUser(aUserId, mBindPhone,aViriftCode);
							}else {
								openCrbtUser(aUserId, mUsePhone,aViriftCode);
							}
							
						}
					}else if (aType == 2) {
						String aUserId = Home.getInstance(CrbtCutActivity.this)
								.getHomeModel().getUserId();
						if (!AppTools.isNull(mBindPhone)) {
							// DIY is requested with fixed arguments: province 2, city 0, level 0
							// and source type 6.
							openCrbtDIY(aUserId, mBindPhone, 2, 0, 0,6);
						}else {
							openCrbtDIY(aUserId, mUsePhone, 2, 0, 0,6);
						}
						 
					}
				}else if (id == R.id.tv_cancel) {
					mCrbtDialog.dismiss();
				}else if (id == R.id.tv_get_verify) {
					/**获取验证码*/
					//get verify code
					String aUserId = Home.getInstance(CrbtCutActivity.this)
							.getHomeModel().getUserId();
					if (!AppTools.isNull(mBindPhone)) {
						sendSubscribeSms(aUserId, mBindPhone);
					}else {
						sendSubscribeSms(aUserId, mUsePhone);
					}
				}
			}
		});
		ArrayList<String> aList = new ArrayList<String>();
		if (aType == 0 || aType == 1) {//验证码模式
			mCrbtDialog.setTitleString("开通彩铃业务");
			if (aType == 0) {
				aList.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，彩铃DIY业务费5元/月，是否立即开通？");
			}else {
				aList.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，是否立即开通？");
			}
		}else if (aType == 2) {/* show notice */
			mCrbtDialog.setTitleString("开通DIY业务");
			aList.add("您尚未开通彩铃DIY业务，彩铃DIY业务费5元/月，是否立即开通？");
		}
		mCrbtDialog.setHintString(aList, 1);
		mCrbtDialog.setIsShowControl(false);
		mCrbtDialog.show();
	}
	
	/**
	 * Shown after a successful upload; both buttons only close it.
	 */
	private  void initCrbtUploadDialog() {
		if (mCrbtUploadDialog == null) {
			mCrbtUploadDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		}
		if (mCrbtUploadDialog.isShowing()) {
			mCrbtUploadDialog.dismiss();
		}
		mCrbtUploadDialog.setPopType(1);
		mCrbtUploadDialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					mCrbtUploadDialog.dismiss();
				}else if (id == R.id.tv_sure) {
					mCrbtUploadDialog.dismiss();
				}
			}
		});
		mCrbtUploadDialog.setTitleString("彩铃帮助");
		mCrbtUploadDialog.setIsShowControl(false);
		//set content
		ArrayList<String> aHintList = new ArrayList<String>();
		aHintList.add("彩铃提交成功,审核结果将在24小时内以短信告知。");	
		mCrbtUploadDialog.setHintString(aHintList, 1);
		mCrbtUploadDialog.show();
	}
	
	
	/**
	* @Description: 精细使用图谱--同时更新时间
	* @param:
	* @return:
	 */
	private void refreshDurationTimeView() {
		// Called from the duration probe. The cut bar gets the duration first, so its start and
		// end positions are set before the figure view masks between them.
		if (mDuration > 0) {
			if (mCutBar != null) {
				mCutBar.setDuration(mDuration);
				/*cutBar position*/
				int aStartX = mCutBar.getCurrentStartX();
				int aEndX = mCutBar.getCurrentEndX();
				
				/*show color line*/
				if (mFigureView != null) {
					mFigureView.setDuration(mDuration);
					mFigureView.changMasking(aStartX, aEndX);
					mFigureView.changePlaying(aStartX, false);
				}
				/*cutBar time*/
				mStartTime = mCutBar.getCurrentStartTime();
				// The same 48-second window as the preview, so the labels match what play will
				// cover.
				mEndTime = mStartTime+48;
				if (mTvStart != null && mTvEnd != null) {
					String aStartS = String.format("%02d:%02d",
							mStartTime/60,mStartTime%60);
					String aEndS = String.format("%02d:%02d",
							mEndTime/60,mEndTime%60);
					mTvStart.setText(aStartS+"s");
					mTvEnd.setText(aEndS+"s");
				}
			}
		}
	}
	
	/**更新视图颜色上的播放轨迹图谱*/
	private void refreshPlayingLine(int aTime) {
		// Updates are skipped while dragging and for a time of 0.
		if (mFigureView != null && !mIsDrag && aTime != 0) {
			mFigureView.changePlaying(aTime, true);
		}
	}
	
	/**
	 * 游标控制条的回调：1 开始拖动，2 拖动结束并从起点播放，3 起点改变
	 ***/
	Handler mCutBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					//needn't play right now 
					mLastCrbtPath = null;
					mIsDrag = true;
					/*change moveing state*/
					if (mPlayer != null) {
						stop();
						CommonUI.setViewBackground(CrbtCutActivity.this,
								R.id.iv_play,
								R.drawable.ack_song_cut_play_s);
					}
				}else if (msg.what == 2) {
					// Releasing the bar previews the new window from its start, with the same 48 s
					// rule and observer as onClickControl.
					mIsDrag = false;
					if (mCutBar != null) {
						mStartTime = mCutBar.getCurrentStartTime();
						mEndTime = mStartTime+48;
						playOnTime(mLocalPath, mStartTime*1000);
						CommonUI.setViewBackground(CrbtCutActivity.this,
								R.id.iv_play,
								R.drawable.ack_song_cut_pause_s);
						/* play observer */
						createPlayObeserver();
						/**
						 * 游标移动的时候，重新构建播放图谱
						 * */
						/*cutBar position*/
						int aStartX = mCutBar.getCurrentStartX();
						int aEndX = mCutBar.getCurrentEndX();
						/*show color line*/
						if (mFigureView != null) {
							mFigureView.changMasking(aStartX, aEndX);
							mFigureView.changePlaying(aStartX, false);
						}
						/*cutBar time*/
						
						if (mTvStart != null && mTvEnd != null) {
							String aStartS = String.format("%02d:%02d",
									mStartTime/60,mStartTime%60);
							String aEndS = String.format("%02d:%02d",
									mEndTime/60,mEndTime%60);
							mTvStart.setText(aStartS+"s");
							mTvEnd.setText(aEndS+"s");
						}
					}
				}else if (msg.what == 3) {// change the start point
					// A start-point change only redraws the mask and labels; playback is left
					// untouched.
					if (mCutBar != null) {
						mStartTime = mCutBar.getCurrentStartTime();
						mEndTime = mStartTime+48;
						/**
						 * 游标移动的时候，重新构建播放图谱
						 * */
						/*cutBar position*/
						int aStartX = mCutBar.getCurrentStartX();
						int aEndX = mCutBar.getCurrentEndX();
						/*show color line*/
						if (mFigureView != null) {
							mFigureView.changMasking(aStartX, aEndX);
							mFigureView.changePlaying(aStartX, false);
						}
						/*cutBar time*/
						
						if (mTvStart != null && mTvEnd != null) {
							String aStartS = String.format("%02d:%02d",
									mStartTime/60,mStartTime%60);
							String aEndS = String.format("%02d:%02d",
									mEndTime/60,mEndTime%60);
							mTvStart.setText(aStartS+"s");
							mTvEnd.setText(aEndS+"s");
						}
					}
				}
			}
		}
	};
	
	/**@Description: 播放完成后对游标播放状态的恢复*/
	private Handler mCompletionHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Acts only on messages with what 5 and a non-null obj, which reset the iv_crbt
			// background.
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case 5:
					CommonUI.setViewBackground(CrbtCutActivity.this,
							R.id.iv_crbt,
							R.drawable.ack_song_cut_play_s);
					break;
				}
			}
		};
	};
	
	/**初始化播放器*/
	private void initPlayer() {
		// MusicPlayer reports back through mCompletionHandler.
		mPlayer = new MusicPlayer();
		mPlayer.setHandler(mCompletionHandler);
	}
	
	/**
	* @Description: 初始化播放资源，获取音频时长
	* @param:
	* @return:
	 */
	private void preparOnly(String aPath){
		if (!AppTools.isNull(aPath)) {
			// A separate MediaPlayer is prepared asynchronously only to read the duration. Any
			// setup exception is printed and mDuration stays 0, so the cut bar is not sized.
			mTempPlayer = new MediaPlayer();
			mTempPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mDuration = mp.getDuration();
					mp.release();
					// The field is cleared only if it still points at this player, so a newer
					// probe is not dropped.
					if (mTempPlayer == mp) {
						mTempPlayer = null;
					}
					refreshDurationTimeView();
				}
			});
			mTempPlayer.reset();
			
			try {
				 mTempPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                 mTempPlayer.setScreenOnWhilePlaying(true);
                 mTempPlayer.setDataSource(aPath);
                 mTempPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 ** 播放
	 ** @param aStr
	 ***/
	private void play(String aStr) {
		// Stopping first also cancels the observer thread.
		stop();
		if (mPlayer != null && aStr != null) {
			mPlayer.play(aStr);
		}
	}
	/**
	 ** 指定位置播放
	 ** @param aStr
	 ***/
	private void playOnTime(String aStr,int aInt){
		// aInt is the start offset in milliseconds; stop runs first, so the old observer is
		// cancelled before the new playback starts.
		stop();
		if (mPlayer != null && aStr != null) {
			mPlayer.positionPlay(aStr,aInt);
		}
	}
	/**
	 ** 暂停
	 ***/
	private void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}
	/**
	 ** 继续播放
	 ***/
	private void continueI() {
		if (mPlayer != null) {
			mPlayer.continuePlay();
		}
	}
	/**
	 ** 停止播放
	 ***/
	private void stop() {
		// The observer is cancelled before the player stops, so it does not keep polling a stopped
		// player.
		releasePlayObserver();
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}
	/**
	* @Description: 判断是否当前音频已经缓存在本地
	* @param:String string
	* @return:从本地获取对应用音频文件还是线上获取
	 */
	private boolean isMusicLocalSaved(String aUrl){
		boolean aIsLocal = false;
		if (!AppTools.isNull(aUrl)) {
			// The file name and extension come from the URL tail, e.g. ".../a/song.mp3" gives
			// "song" and "mp3", and the cache path <cacheDir>/md5("song").mp3. mSaveLocalUrl is
			// set even on a miss so the download can write there.
			int aPosD = aUrl.lastIndexOf("/");
			int aPosC = aUrl.lastIndexOf(".");
			String aName = aUrl.substring(aPosD+1, aPosC);
			String aThree = aUrl.substring(aPosC+1);
			if (!AppTools.isNull(aName)) {
				mSaveLocalUrl = HomeConstant.getCacheDir()+"/"
						+CommonTools.md5(aName)+"."+aThree;
				File aFile = new File(mSaveLocalUrl);
				if (aFile.exists()) {
					mLocalPath = mSaveLocalUrl;
					aIsLocal = true;
				}
			}
		}
		return aIsLocal;
	}
	/**
	* @Description:通知相应的缓存目录进行文件的删除操作
	* @param:String string
	* @return:
	 */
	private void deleteLocalSaved(String aUrl){
		// Recomputes the same cache path as isMusicLocalSaved, so the file a download was writing
		// is removed.
		if (!AppTools.isNull(aUrl)) {
			int aPosD = aUrl.lastIndexOf("/");
			int aPosC = aUrl.lastIndexOf(".");
			String aName = aUrl.substring(aPosD+1, aPosC);
			String aThree = aUrl.substring(aPosC+1);
			if (!AppTools.isNull(aName)) {
				mSaveLocalUrl = HomeConstant.getCacheDir()+"/"
						+CommonTools.md5(aName)+"."+aThree;
				File aFile = new File(mSaveLocalUrl);
				aFile.delete();
			}
		}
	}
	
	/**
	 * @Description:轮询播放进度，到达结束时间后停止播放
	 */
	private class CrbtObserverRunnable implements Runnable {
		/**
		 * Cleared by cancel(); the thread sees the change at its next 300 ms wake-up.
		 */
		private boolean mIsRunnable = true;
		
		private void cancel() {
			mIsRunnable = false;
		}
	
		@Override
		public void run() {
			while(mIsRunnable){
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mPlayer != null) {
					int aTime = mPlayer.getCurrentTime();
					// Player time is in ms and the end is in seconds. Reaching the end resets the
					// play icon and calls stop, which cancels the current observer through
					// releasePlayObserver.
					if (aTime >= mEndTime*1000) {
						/**播放暂停，需要更新ui*/
						Message aMessage = Message.obtain();
						aMessage.what = 1;
						mRefreshHandler.sendMessage(aMessage);
						stop();
					}else {
						// Before the end, the current time is forwarded so the playing line
						// follows playback.
						Message aMessage = Message.obtain();
						aMessage.what = 2;
						aMessage.arg1 = aTime;
						mRefreshHandler.sendMessage(aMessage);
					}
				}
			}
		}
	}
	
	private  Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// Message 1 resets the play icon; message 2 moves the playing line to arg1
				// milliseconds.
				if (msg.what == 1) {
					CommonUI.setViewBackground(CrbtCutActivity.this,
							R.id.iv_play,
							R.drawable.ack_song_cut_play_s);
				}else if (msg.what == 2) {
					int aTime = msg.arg1;
					refreshPlayingLine(aTime);
				}
			}
		}
	};

	/* download listener*/
	private void startDownLoadFile(String aRemoteUrl) {
		if (!AppTools.isNull(aRemoteUrl)) {
			// Writes to mSaveLocalUrl, which isMusicLocalSaved set just before this call.
			FileDownloadThread aThread = new FileDownloadThread(aRemoteUrl, mSaveLocalUrl, 0, this);
			aThread.start();
			showDownLoadDialog();
		}
	}
	/**
	 ** 子线程下载文件 
	* 改变进度，更新Dialog
	* 结束后设置路径开始播放
	* 下载失败，显示失败提示
	 ***/
	@Override
	public void onProgressChange(int aPercent) {
		setDownloadProgress(aPercent, 100);
	}
	@Override
	public void onCompletion() {
		hideDownLoadDialog();
		// The downloaded file becomes the local source. The player, phone listener and duration
		// probe are then set up as for a local file.
		mLocalPath = mSaveLocalUrl;
		initContext();
	}
	@Override
	public void onException() {
		hideDownLoadDialog();
		// Removes the partial file so the next visit does not treat it as cached.
		deleteLocalSaved(mRemoteUrl);
		AppTools.showTost("下载出现异常,请稍后再试");
		onBackPressed();
	}
	
	private void showDownLoadDialog() {
		if (mDownloadDialog == null) {
			mDownloadDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
			mDownloadDialog.setIsShowControl(false);
			mDownloadDialog.setTitleString("正在为您缓存，请稍后");
			mDownloadDialog.setProgress(0, 100);
			mDownloadDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling a download still in progress removes the partial file and leaves
					// the page.
					if (!mIsHideDialog) {
						deleteLocalSaved(mRemoteUrl);
						onBackPressed();
					}
				}
			});
		}
		if (!mDownloadDialog.isShowing()) {
			mDownloadDialog.show();
		}
	}
	
	private void hideDownLoadDialog() {
		if (mDownloadDialog != null) {
			mDownloadDialog.dismiss();
		}
		mIsHideDialog = true;
	}
	
	private void setDownloadProgress(int position,int total) {
		if (mDownloadDialog != null) {
			mDownloadDialog.setProgress(position, total);
		}
	}
	/**
	 *@Description:歌星头像加载完成回调
	 */
	@Override
	public void onLoaded(Bitmap aBit, Object aTag) {
		if (aBit != null && aTag != null) {
			ImageView aHeadImg = (ImageView) findViewById(R.id.n_song_icon);
			aHeadImg.setImageDrawable(
					new CircleDrawable(aBit, getResources()
							.getDimension(R.dimen.ack_normal)));
		}
	}
	
	private void showUpLoadDialog() {
		if (mUploadDialog == null) {
			mUploadDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
			mUploadDialog.setIsShowControl(false);
			mUploadDialog.setTitleString("正在为您上传，请稍后");
			mUploadDialog.setProgress(0, 100);
			mUploadDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling a running upload stops both of the interface's connection types.
					if (!mIsHideDialog) {
						Home.getInstance(CrbtCutActivity.this).getHomeInterface()
								.stopConnect();
						Home.getInstance(CrbtCutActivity.this).getHomeInterface()
								.stopLightConect();
					}
				}
			});
		}
		if (!mUploadDialog.isShowing()) {
			mUploadDialog.show();
		}
		// Progress is reset on every show, because the dialog object is reused.
		mUploadDialog.setProgress(0, 100);
	}
	
	private void hideUpLoadDialog() {
		if (mUploadDialog != null) {
			mUploadDialog.dismiss();
		}
		mIsHideDialog = true;
	}
	
	private void setUploadProgress(int position,int total) {
		if (mUploadDialog != null) {
			mUploadDialog.setProgress(position, total);
		}
	}
	/*request  callback*/
	@Override
	public void onHttpRespondContent(int aKey, int aId, String aResponse) {
		// On the upload reply the dialog closes first. Success shows the upload notice only if the
		// page is not paused; failure shows a system-error toast.
		if (aKey == 82) {
			hideUpLoadDialog();
			GeneralResponse aResponsePackage = new GeneralResponse();
			int aParse = JSONParser.parse(aResponse, aResponsePackage);
			if (aParse == 0 
					&& aResponsePackage.result == 0) {//上传成功
				if (!mIsPause) {
					initCrbtUploadDialog();
				}
			}else {
				AppTools.showTost(R.string.ack_system_error);
			}
		}
	}
	@Override
	public void onException(int aKey, Exception aE) {
		// Any failure closes the upload dialog and shows a generic toast.
		hideUpLoadDialog();
		AppTools.showTost("操作失败,请稍后再试");
	}

	@SuppressWarnings("static-access")
	@Override
	public void onProgressChange(int aLoadSize, int aTotalSize) {
		// Reports without a positive total are ignored.
		if (aTotalSize > 0) {
			setUploadProgress(aLoadSize, aTotalSize);
		}
	}


	@Override
	public void onHttpRespondContent(int aKey, int aId, String aResponse,
			Header[] headers, Object aTag) {
		// Bound-list reply. On success refreshBoundList picks the phone and starts the status
		// queries.
		if (61 == aKey) {
			QueryBoundListResponsePackage aResponsePackage = new QueryBoundListResponsePackage();
			int aParse = JSONParser.parse(aResponse, aResponsePackage);
			if (aParse == 0 
					&& aResponsePackage.result == 0) {
				refreshBoundList(aResponsePackage.m_userBoundList);
			}else {//操作失败
				AppTools.showTost("设置彩铃出现异常，请稍后再试");
			}
		}else if (134 == aKey) {
			// Basic-service reply, joined with the DIY reply once both have arrived. Both open
			// leads to an upload if a cut exists; basic open only leads to dialog 2; DIY open only
			// to dialog 1; neither to dialog 0.
			mIsCrbtUserBack = true;
			GeneralResponse aResponsePackage = new GeneralResponse();
			JSONParser.parse(aResponse, aResponsePackage);
			if (aResponsePackage.result == 0) {//已经开通
				mIsCrbtUser = true;
				if (mIsCrbtDIYBack) {
					CommonUI.hideProgressView();
					if (mIsCrbtDIY) {
						if (mLastCrbtPath != null) {
							startUploadUserCrbt();
						}
					}else {
						showCrbtDialog(2);
					}
				}
			}else if (aResponsePackage.result == 1) {//未开通
				mIsCrbtUser = false;
				if (mIsCrbtDIYBack) {
					CommonUI.hideProgressView();
					if (mIsCrbtDIY) {
						showCrbtDialog(1);
					}else {
						showCrbtDialog(0);
					}
				}
			}else {
				AppTools.showTost("彩铃业务查询失败,请稍后再试");
			}
		}else if (aKey == 79) {
			// DIY reply, the mirror of the branch above. It decides only when the basic-service
			// reply has already arrived, using the same matrix.
			mIsCrbtDIYBack = true;
			QueryUserIsCrbtedResponsePackage aResponsePackage = new QueryUserIsCrbtedResponsePackage();
			JSONParser.parse(aResponse, aResponsePackage);
			if (aResponsePackage.result == 0) {//已经开通
				mIsCrbtDIY = true;
				if (mIsCrbtUserBack) {
					CommonUI.hideProgressView();
					if (mIsCrbtUser) {
						if (mLastCrbtPath != null) {
							startUploadUserCrbt();
						}
					}else {
						showCrbtDialog(1);
					}
				}
			}else if (aResponsePackage.result == 1) {
				mIsCrbtDIY = false;
				if (mIsCrbtUserBack) {
					CommonUI.hideProgressView();
					if (mIsCrbtUser) {
						showCrbtDialog(2);
					}else {
						showCrbtDialog(0);
					}
				}
			}else {
				AppTools.showTost("彩铃业务查询失败,请稍后再试");
			}
		}else if (aKey == 80) {
			CommonUI.hideProgressView();
			GeneralResponse aResponsePackage = new GeneralResponse();
			JSONParser.parse(aResponse, aResponsePackage);
			// Results 0 and 2 both count as DIY opened. An upload follows only when basic service
			// is already marked open.
			if (2 == aResponsePackage.result
					|| 0 == aResponsePackage.result) {
				mIsCrbtDIY = true;
				if (mIsCrbtUser) {
					if (mLastCrbtPath != null) {
						startUploadUserCrbt();
					}
				}
			}else {
				AppTools.showTost("开通彩铃业务失败");
			}
		}else if (136 == aKey) {
			// Basic service opened. If DIY is also open the clip is uploaded; otherwise the DIY
			// request is chained.
			CommonUI.hideProgressView();
			GeneralResponse aResponsePackage = new GeneralResponse();
			int aParse = JSONParser.parse(aResponse, aResponsePackage);
			if (aParse == 0 
					&& aResponsePackage.result == 0) {
				//set CrbtUserState
				mIsCrbtUser = true;
				/*notice with success*/
				if (mIsCrbtDIY) {
					if (mLastCrbtPath != null) {
						startUploadUserCrbt();
					}
				}else {
					String aUserId = Home.getInstance(this).getHomeModel().getUserId();
					// The basic service has just been opened without DIY, so the DIY request is
					// chained directly for the phone just subscribed (the bound one, else the intent's).
					openCrbtDIY(aUserId, AppTools.isNull(mBindPhone) ? mUsePhone : mBindPhone, 2, 0, 0,6);
				}
			}else {//操作失败
				AppTools.showTost("开通彩铃业务失败,请稍后再试");
			}
		}else if (135 == aKey) {
			// Verification-SMS reply, reported to the user as a toast.
			CommonUI.hideProgressView();
			GeneralResponse aResponsePackage = new GeneralResponse();
			int aParse = JSONParser.parse(aResponse, aResponsePackage);
			if (aParse == 0 
					&& aResponsePackage.result == 0) {
				AppTools.showTost("验证码已经下发,"
						+ "请留意您绑定的电话号码的短信");
			}else {
				AppTools.showTost("获取验证码信息失败,请尝试重新获取");
			}
			
		}
	}
	@Override
	public void onException(int aKey, Exception anException, Object aTag) {
		// Network failure on any of these requests closes the progress view and shows one generic
		// message.
		CommonUI.hideProgressView();
		AppTools.showTost("设置彩铃通信出现异常,请稍后再试");
	}
}
