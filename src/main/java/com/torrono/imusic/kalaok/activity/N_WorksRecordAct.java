/*
 * Runs a karaoke recording session. It loads a song's accompaniment and lyric file, downloading
 * them first when no finished local copy exists. It then plays the accompaniment while WaveRecord
 * captures the voice for scoring, and in MV mode MediaRecorder also records camera video. onResume
 * resets everything and rebuilds data, views and listeners, then takes either the download path or
 * the guide and recording path; onPause, the home key and onDestroy tear the session down through
 * doReset. Background threads (download poller, score/time refresher, five-minute timer,
 * countdown) only post Messages to handlers on the UI thread, and those handlers update views and
 * drive mode changes. Finishing hands score, duration, file names and video rotation to
 * N_RecordCompleteAct in a Bundle.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.anim.Rotate3dAnimation;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.ContainsOfMOS;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;
import com.torrono.imusic.kalaok.view.MusicOfSong;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class N_WorksRecordAct extends BaseActivity implements View.OnClickListener,
		OnHttpResponseListener, LrcAutoScrollTextView.OnTimeChangerListener, MusicOfSong.OnVoiceScoreListener {
	/**
	 * Extra keys used both for the Intent that opens this screen and for the Bundle given to
	 * N_RecordCompleteAct; initData reads the media code, song and singer, and goToCompletePage
	 * writes them back with the lyric file name and rotation.
	 */
	public static final String KEY_NAME_MEDIA_CODE = "media_code";
	public static final String KEY_NAME_SONG_NAME = "song_name";
	public static final String KEY_NAME_SINGER_NAME = "singer_name";
	public static final String KEY_NAME_KSC_FILENAME = "ksc_filename";
	public static final String KEY_NAME_SINGLE_FILENAME = "single_filename";
	public static final String KEY_NAME_STEREO_FILENAME = "stereo_filename";
	public static final String KEY_NAME_VIDEO_ROTATE = "video_rotate";

	private static final int INTVAL_PROGRESS = 300;
	/**
	 * Time limit in ms for the no-accompaniment timer: FiveTimerRunnable adds 200 per tick, so it
	 * reaches 299,800 on tick 1499 and the complete page opens.
	 */
	private static final int BASE_MAX_TIME = 299800;
	/**
	 * Static so that setFinish can set it before this activity resumes; onResume then backs out at
	 * once and clears it again.
	 */
	private static boolean mIsFinish = false;

	private DownLoadManager m_downloadManager;
	private SongMediaInfo m_songMediaInfo;
	private DownloadRefreshRunnable m_refreshRunnable;

	private MusicPlayer m_player;
	private MediaRecorder mRecorder;
	private WaveRecord mWaveRecord;
	private FiveTimerRunnable mFiveRunnable;

	// 界面元素
	private PopupWindow m_popSpecalWindow;
	private PopupWindow mPopup;
	private ContainsOfMOS mCOMOS;
	private LrcAutoScrollTextView mLrcScrollView;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private String m_mediaCode;
	private String m_songName;
	private String m_singerName;
	private String m_kscFilename;
	private String m_singleFilename;
	private String m_stereoFilename;
	private String mWaveFileName;
	/**
	 * Sample rate read from WaveRecord after it starts, forwarded unchanged to the complete page.
	 */
	private int m_frequency = 0;
	/**
	 * Accompaniment length in whole seconds, filled by getShowTime/getResetTime; zero means not
	 * yet known, doReset sets it to zero, and the completion handler acts only when it is above
	 * zero.
	 */
	private int m_duration = 0;

	/**
	 * True while the guide-vocal popup is shown; it sends song-info responses to playStereo
	 * instead of the download path and blocks automatic completion.
	 */
	private boolean m_isPop = false;
	/**
	 * Starts true; initData clears it when a finished download with an existing file is found, and
	 * refreshDownloadProgress clears it once a download ends.
	 */
	private boolean m_isNeedDownload = true;
	private boolean m_isWiredHeadsetOn = false;
	/**
	 * True while the guide track plays instead of the accompaniment; changToRecord uses it to
	 * decide whether playback must be restored.
	 */
	private boolean m_bStereoStatus = false;
	/**
	 * Records whether the accompaniment was playing when the guide popup opened, so changToRecord
	 * resumes at mProgress instead of restarting from zero.
	 */
	private boolean m_b_switch_is_playing = false;
	/**
	 * One-shot flag set when the guide popup closes; the next time string then shows mProgress
	 * once, and the flag is cleared.
	 */
	private boolean m_isChangeToRecord = false;
	private boolean m_isCheckHeadset = false;
	/**
	 * Set by onKeyDown for the power key so that the following onPause skips doReset and keeps the
	 * session running.
	 */
	private boolean mIsPowerLongPress = false;
	/**
	 * Volatile because the countdown thread reads it while the UI thread sets it in onPause and
	 * onResume.
	 */
	private volatile boolean mIsOnPause = false;
	/**
	 * Playback position in ms saved by pause(); the guide track and the resumed accompaniment both
	 * start from it.
	 */
	private int mProgress;
	private String mSavePath;
	private int mScreenWidth;
	private Rotate3dAnimation mRotate3dAnimation;
	private Handler mRefreshHandler;
	private TimerRunnable mRunnable;
	private Dialog mGuideDialog;
	private Camera mCamera;

	/**
	 * 10000 marks "not measured"; initDis replaces it with how far the top layout's height exceeds
	 * the screen width, and showMvView/hideMvView resize layouts only after that.
	 */
	private int mDis = 10000;
	/**
	 * 1 while the back camera is open, 0 for the front one; changeCameraS opens the opposite
	 * camera.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Camera index passed to CamcorderProfile.get; releaseMvRecord sets it back to 0.
	 */
	private int mCurrentCameraID = 0;
	/**
	 * Orientation hint given to MediaRecorder, passed to the complete page as
	 * KEY_NAME_VIDEO_ROTATE.
	 */
	private int mRotate;
	private boolean mIsMvType = false;
	private boolean mIsShowControl = true;// 是否显示顶部控制按钮和歌词
	private boolean mHasFrontCamera = false;
	private boolean mIsSurfaceCreated = false;
	/**
	 * Set once a recording has started; back then asks for confirmation, and the error report is
	 * allowed only after it is set.
	 */
	private boolean mIsStartMvRecord = false;
	/**
	 * Cleared while the countdown runs so that a second tap cannot start another countdown; the
	 * countdown handler and releaseMvRecord set it again.
	 */
	private boolean mIsClickAble = true;
	/**
	 * True only after MediaRecorder.start ran, so stopRecorder calls stop only on a recorder that
	 * was started.
	 */
	private boolean mIsMvRecorderStarted = false;
	/**
	 * Tells the guide dialog's dismiss listener that a click already handled the next step, so
	 * initRecordInfo does not run twice.
	 */
	private boolean mIsClickMask = false;
	private RelativeLayout mMainLayout;// 主界面的layout
	private int mLineScore = 0;
	private int mTotalScore = 0;
	private int mAverScore = 0;

	private ProgressDialog mProgressDialog;
	/**
	 * While set, cancelling the progress dialog no longer backs out of the activity;
	 * hideProgressDialog sets it and onResume clears it.
	 */
	private boolean mIsHideDialog = false;
	private String from;

	/**
	 * Message code for mChangeStatusHandler that resets the timer text through getResetTime.
	 */
	private static final int DISPLAY_TIME = 1;

	/**
	 * Receives the message that initView posts with a 500 ms delay and only then creates
	 * mRefreshHandler; the refresh threads null-check it and drop updates until it exists.
	 */
	private Handler mCreateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			initRefreshHandler();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(),
				"layout", "ack_n_works_record"));
		// Keeps the screen on for the whole session so that a long recording is not interrupted by
		// the display timing out.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets first so that a session left over from before (for example after returning from
		// the complete page) starts from released players, recorders and receivers.
		doReset();
		AppTools.setGlobalControlIsLock(true);
		if (mIsFinish) {
			onBackPressed();
			mIsFinish = false;
		} else {

			mIsOnPause = false;
			mIsHideDialog = false;
			if (mIsMvType)
				Home.getInstance(getApplicationContext()).startStatistcsPages(
						"page_second", "recording_mv");
			else
				Home.getInstance(getApplicationContext()).startStatistcsPages(
						"page_second", "recording_mp3");
			// Pauses the app's background music so that only the accompaniment plays while the
			// voice is captured.
			AppTools.pauseServiceMusic();
			// initData must run before initView, because initView sizes views from mScreenWidth
			// and the branch below reads m_isNeedDownload.
			initData();
			initView();
			initListener();
			registHeadsetListener();
			// When a download is needed, the guide and recording start later, from
			// refreshDownloadProgress once the download reports completion.
			if (m_isNeedDownload) {
				initDownloadInfo();
			} else {
				showRecordMvGuide();
			}

		}
	}

	@Override
	protected void onPause() {
		// Set before anything else so that the countdown thread, the countdown handler and the
		// headset receiver stop acting at once.
		mIsOnPause = true;
		if (mIsPowerLongPress) {// 电源键按下后的暂停不做重置
			mIsPowerLongPress = false;
		} else {
			doReset();
			if (mIsMvType)
				Home.getInstance(getApplicationContext()).stopStatisticsPages(
						"recording_mv");
			else
				Home.getInstance(getApplicationContext()).stopStatisticsPages(
						"recording_mp3");
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mLrcScrollView != null)
			mLrcScrollView.release();
		releaseCOMOS();
		// m_duration is non-zero only after a player reported a duration and doReset has not run
		// since, so this skips a second reset after onPause.
		if (m_duration != 0) {
			doReset();
		}
		AppTools.setGlobalViewIsLock(false);// 解锁按键事件
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {// 不保存实例状态
	}

	public static void setFinish(Boolean isFinish) {
		mIsFinish = isFinish;
	}

	/**
	 * Stops and frees every running part of the session: lyrics, progress dialog, all three
	 * refresh threads, headset receiver, WaveRecord, player, camera with MediaRecorder, guide
	 * popup and download manager. Each step checks for null or a flag, so calling it again does
	 * nothing extra.
	 */
	private void doReset() {
		if (mLrcScrollView != null) {
			mLrcScrollView.pause();
		}
		hideProgressDialog();
		pauseCOMOS();
		stopRefresh();
		stopRefreshStatus();
		stopRefreshFiveMusic();
		unRegistHeadsetListener();
		releaseScoreDevice();
		releasePlayer();
		releaseMvRecord();
		// Dismissing the guide popup runs its dismiss listener, which resumes the lyric view.
		releaseLeadPopWindow();// 注意此方法放在player之后
		if (m_downloadManager != null) {
			m_downloadManager.release();
		}
		// Zero marks the session as reset; onDestroy and the completion handler both test this
		// field.
		m_duration = 0;
	}

	protected void initData() {
		mScreenWidth = AppTools.getScreenWidth(this);
		// More than one camera is taken as having a front camera.
		mHasFrontCamera = checkHasFrontCaram();
		mSavePath = HomeConstant.getRecordVideofilename();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_mediaCode = bundle.getString(KEY_NAME_MEDIA_CODE);
			m_songName = bundle.getString(KEY_NAME_SONG_NAME);
			m_singerName = bundle.getString(KEY_NAME_SINGER_NAME);
			// Without a media code there is nothing to record, so the activity backs out.
			if (AppTools.isNull(m_mediaCode)) {
				onBackPressed();
				return;
			}
			// For media code 000100000001 the accompaniment file name comes straight from the
			// extras and nothing is downloaded; for other codes initRecordView later fills it from
			// the SongMediaInfo.
			if (m_mediaCode != null
					&& m_mediaCode.equals("000100000001")) {
				m_singleFilename = bundle
						.getString(N_WorksRecordAct.KEY_NAME_SINGLE_FILENAME);
			}
			from = bundle.getString("from");
		}
		// 获取下载文件的详细信息
		if (m_mediaCode != null
				&& !m_mediaCode.equals("000100000001")) {
			m_downloadManager = DownLoadManager.getInstance(this);
			m_downloadManager.initFileUtil();
			m_downloadManager.initData();
			// False only when a finished download whose file exists is found, which also stores
			// that info in m_songMediaInfo.
			m_isNeedDownload = getDownLoadInfoByMediaCode(m_mediaCode);
		} else {
			m_isNeedDownload = false;
		}
	}

	protected void initView() {
		initPopupWindow();
		findViewById(R.id.tv_songname).setSelected(true);
		mLrcScrollView = (LrcAutoScrollTextView) findViewById(R.id.lrc_auto_scroll);
		// Makes the lyric view a square whose side is the screen width.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLrcScrollView.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth;
		mLrcScrollView.setLayoutParams(params);
		initCOMOS();
		initSurfaceView();

		// 延迟500ms创建刷新用的Handler
		mCreateHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Handles messages from the refresh threads: what 1 (TimerRunnable time mode) writes the timer
	 * into the guide popup, what 2 (FiveTimerRunnable) writes it on the main screen, and anything
	 * else (TimerRunnable score mode, 0) shows getShowTime plus the current scores.
	 */
	private void initRefreshHandler() {
		mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg != null) {
					if (msg.what == 1) {
						View myView = m_popSpecalWindow.getContentView();
						CommonUI.setTextViewString(myView, R.id.tv_timer,
								(String) msg.obj);
					}

					else if (msg.what == 2) {
						CommonUI.setTextViewString(N_WorksRecordAct.this,
								R.id.tv_timer, (String) msg.obj);
					} else {
						CommonUI.setTextViewString(N_WorksRecordAct.this,
								R.id.tv_timer, getShowTime());
						// The array is null when mCOMOS was null in the thread; then only the time
						// is updated.
						int[] score = (int[]) msg.obj;
						if (score != null) {
							// int[]={瞬时分数,平均分数,实时的所有分数}
							mLineScore = score[0];
							mAverScore = score[1];
							mTotalScore = score[2];
							CommonUI.setTextViewString(N_WorksRecordAct.this,
									R.id.tv_words_score, mLineScore + "");
							CommonUI.setTextViewString(N_WorksRecordAct.this,
									R.id.tv_total_socre, mTotalScore + "");
							CommonUI.setTextViewString(N_WorksRecordAct.this,
									R.id.tv_encorage,
									getEncourageFromScore(mLineScore));
						}
					}
				}
			}
		};

	}

	private void initCOMOS() {
		// Height keeps a 720:165 ratio to the width, e.g. width 1080 gives 1080*165/720 = 247
		// after integer division.
		int height = mScreenWidth * 165 / 720;
		mCOMOS = (ContainsOfMOS) findViewById(R.id.comos_draw);
		mCOMOS.setWidth(mScreenWidth);
		mCOMOS.setHeight(height);
		mCOMOS.setBG(R.drawable.ack_n_record_sv_bg);
		mCOMOS.setSrc(R.drawable.ack_n_record_sv_blue_bg);
		mCOMOS.setTimeListener(this);
		mCOMOS.setScoreListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.iv_dao_chang, this);
		CommonUI.setViewOnClick(this, R.id.iv_complete, this);
		CommonUI.setViewOnClick(this, R.id.iv_more, this);
		CommonUI.setViewOnClick(this, R.id.iv_mv_control, this);
		CommonUI.setViewOnClick(this, R.id.iv_record_type, this);
		CommonUI.setViewOnClick(this, R.id.iv_change_camera, this);
		CommonUI.setViewOnClick(this, R.id.iv_mv_more, this);
		CommonUI.setViewOnClick(this, R.id.layout_top, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			// In MP3 mode or during an MV recording, back asks for confirmation through
			// eixtSystem; an MV preview that has not started recording closes at once.
			if (mIsStartMvRecord || !mIsMvType)
				eixtSystem();
			else
				finish();
		} else if (id == R.id.iv_dao_chang) {
			// The guide vocal is offered only for codes other than 000100000001; playStereo either
			// plays the guide URL or first queries it, and the response comes back with m_isPop
			// set.
			if (m_mediaCode != null && !m_mediaCode.equals("000100000001")) {
				mMainLayout = (RelativeLayout) findViewById(R.id.layout_main);
				if (m_popSpecalWindow != null) {
					m_popSpecalWindow.showAtLocation(mMainLayout,
							Gravity.CENTER, 0, 0);
				}
				// 动态更新popupWindow的内容
				CommonUI.setTextViewString(m_popSpecalWindow
						.getContentView(), R.id.tv_song_info, m_songName
						+ "-" + m_singerName);
				CommonUI.setTextViewString(m_popSpecalWindow
						.getContentView(), R.id.tv_timer, "正在网络连接。。。");
				m_isPop = true;
				// Remembers whether the accompaniment was playing so changToRecord can resume it
				// at the same point.
				if (m_player != null && m_player.isPlaying()) {
					m_b_switch_is_playing = true;
				} else {
					m_b_switch_is_playing = false;
				}

				if (mLrcScrollView != null)
					mLrcScrollView.pause();

				playStereo();
			} else {
				AppTools.showTost("亲,该歌曲暂不支持微导唱");
			}
		} else if (id == R.id.iv_mv_control) {
			if (mIsClickAble) {
				// While recording, the control button finishes; otherwise it starts the
				// five-second countdown and blocks further taps until the countdown ends.
				if (mIsStartMvRecord) {
					completeRecordVideo();
				} else {
					mIsClickAble = false;
					recordCountDown();
				}
			}
		} else if (id == R.id.iv_complete) {
			// isAbleToComplete returns -1 for recordings shorter than a minute, so only a positive
			// value leads to the complete page.
			int position = isAbleToComplete();
			if (position > 0)
				completeRecordMp3(position);
		} else if (id == R.id.iv_record_type) {
			// The statistics page is switched at the tap, before changeTypeHint decides whether to
			// ask for confirmation.
			if (mIsMvType) {
				Home.getInstance(getApplicationContext()).stopStatisticsPages(
						"recording_mv");
				Home.getInstance(getApplicationContext()).startStatistcsPages(
						"page_second", "recording_mp3");
			} else {
				Home.getInstance(getApplicationContext()).stopStatisticsPages(
						"recording_mp3");
				Home.getInstance(getApplicationContext()).startStatistcsPages(
						"page_second", "recording_mv");
			}
			changeTypeHint();
		} else if (id == R.id.iv_change_camera) {
			changeCameraS();
		} else if (id == R.id.iv_mv_more || id == R.id.iv_more) {
			// Both more buttons toggle the same error-report popup.
			reportError();
		} else if (id == R.id.error_report_replay) {
			// Replay from the popup zeroes the scores and restarts in the current mode; MV mode
			// first drops the started flag and reopens the preview.
			mTotalScore = 0;
			mAverScore = 0;
			if (mIsMvType) {
				mIsStartMvRecord = false;
				replayRecorder();
			} else {
				replay();
			}
			if (mPopup != null && mPopup.isShowing()) {
				mPopup.dismiss();
			}
			clearWordScoreValue();
		} else if (id == R.id.error_report_cancel) {
			if (mPopup != null && mPopup.isShowing()) {
				mPopup.dismiss();
			}
		} else if (id == R.id.error_report_report) {
			if (mPopup != null && mPopup.isShowing()) {
				mPopup.dismiss();
			}
			// A report is sent only after a recording has started, never for code 000100000001,
			// and only with a user id; the answer arrives in onHttpRespondContent as what 203.
			if (!mIsStartMvRecord) {
				AppTools.showTost("亲,请尝试录制以便确认歌词是否存在问题...");
			} else {
				if ("000100000001".equals(m_mediaCode)) {
					AppTools.showTost("亲,不能举报该歌曲~~");
				} else {
					String userID = Home.getInstance(this).getHomeModel()
							.getUserId();
					if (userID != null)
						Home.getInstance(this).getHomeInterface()
								.queryReport(this, userID, m_mediaCode, this);
				}
			}
		} else if (id == R.id.tv_continue) {// 导唱完毕，几种情况（有无伴奏，有无歌曲）
			changToRecord();
		} else if (id == R.id.layout_top) {
			// In MV mode a tap on the top area toggles the top controls and lyrics so that the
			// camera image is visible.
			if (mIsMvType)
				controlRecordKsc(!mIsShowControl);
		}
	}

	/**
	 * 显示缓存进度对话框，并开始下载或查询歌曲
	 */
	protected void initDownloadInfo() {
		// Any local copy, whatever its status, is put back into the download queue and polled;
		// otherwise the song-info query answer (what 16) starts the download.
		showProgressDialog();

		// 判断下载队列中是否已有该歌曲的本地文件
		SongMediaInfo info = getDownloadMediaInfo(m_mediaCode);
		if (info != null) {
			startOneDownload(info);
		} else {
			queryOneSong(m_mediaCode);
		}
	}

	private void completeRecordMp3(int position) {
		stop();
		goToCompletePage(position);
	}

	/**
	 * Chooses the recorded length: the player position, except for code 000100000001 without an
	 * accompaniment file, where the five-minute timer is used (0 if it does not exist). Below
	 * 60,000 ms a toast is shown and -1 returned; e.g. 45,000 gives -1, while 75,000 is returned
	 * unchanged.
	 */
	private int isAbleToComplete() {
		int position = 0;
		int limit = 60;
		int min_time = limit * 1000;
		if (m_mediaCode != null
				&& m_mediaCode.equals("000100000001")) {
			if (!AppTools.isNull(m_singleFilename))
				position = getPosition();
			else {
				if (mFiveRunnable != null)
					position = mFiveRunnable.getTimer();
			}
		} else
			position = getPosition();
		if (position < min_time) {
			AppTools.showTost("少于" + limit + "秒钟将不可以上传哦");
			position = -1;
		}
		return position;
	}

	/**
	 * 显示新手引导界面
	 */
	private void showRecordMvGuide() {
		// Once the guide flag is stored, recording starts directly without the overlay.
		if (AppTools.isShowRecordMaskingTotal(this)) {
			initRecordInfo();
		} else {
			mIsClickMask = false;
			if (mGuideDialog == null) {
				mGuideDialog = new Dialog(this, R.style.ack_noTitleDialog);
				LayoutInflater factory = LayoutInflater.from(this);
				RelativeLayout guideLayout = (RelativeLayout) factory
						.inflate(
								MyReSources.getIdByName(getApplicationContext(),
										"layout", "ack_record_mv_masking"),
								null);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						mScreenWidth, AppTools.getScreenHeight(this));
				guideLayout.setLayoutParams(lp);

				View.OnClickListener dialogListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsClickMask = true;
						mGuideDialog.dismiss();
						// A tap on iv_mask_type sets up the lyrics, measures mDis if needed and
						// switches to the other mode through the rotate animation; a tap anywhere
						// else stores the flag and starts normal recording. mIsClickMask stops the
						// dismiss listener from starting recording again.
						if (v.getId() == R.id.iv_mask_type) {
							initRecordView();
							createParser();
							if (mDis == 10000)
								initDis();
							controlRecordType();
						} else {
							AppTools.setIsShowRecordMaskingTotal(
									N_WorksRecordAct.this, true);
							initRecordInfo();
						}
					}

				};
				CommonUI.setViewOnClick(guideLayout, R.id.iv_mask_type,
						dialogListener);
				guideLayout.setOnClickListener(dialogListener);
				mGuideDialog.setContentView(guideLayout);
				mGuideDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								AppTools.setIsShowRecordMaskingTotal(
										N_WorksRecordAct.this, true);
								if (!mIsClickMask) {
									initRecordInfo();
								}
							}
						});
				mGuideDialog.getWindow().setLayout(mScreenWidth,
						AppTools.getScreenHeight(this));
				mGuideDialog.show();
			}
		}

	}

	// 点击完成，要停止音乐和playTime再跳转
	private void completeRecordVideo() {
		// Used for a tap on the control: checks the one-minute minimum, resets the button label,
		// releases camera and recorder, then stops playback and opens the complete page.
		int position = isAbleToComplete();
		if (position > 0) {
			CommonUI.setTextViewString(this, R.id.tv_mv_control,
					R.string.ack_n_start);
			releaseMvRecord();
			completeRecordMp3(position);
		}
	}

	// 音乐播放结束，就直接video跳转
	private void completeRecordVideo(int position) {
		// Used when the music ends; the completion handler has already required at least 60,000
		// ms.
		if (position > 0) {
			CommonUI.setTextViewString(this, R.id.tv_mv_control,
					R.string.ack_n_start);
			stop();
			releaseMvRecord();
			goToCompletePage(position);
		}
	}

	/**
	 * 摄像头多于一个时视为有前置摄像头，返回true
	 */
	private boolean checkHasFrontCaram() {
		int cameraCount = Camera.getNumberOfCameras();
		return cameraCount > 1;
	}

	private void initSurfaceView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_media);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		lp.width = mScreenWidth;
		// Keeps a 480:640 aspect, e.g. width 720 gives a 960-pixel-high surface.
		lp.height = mScreenWidth * 640 / 480;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mMvSurfaceCallBack);// 为SurfaceView的句柄添加一个回调函数
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// When the surface already exists in MV mode, the preview is reopened here with the same
		// steps surfaceCreated runs.
		if (mIsMvType && mIsSurfaceCreated) {
			stop();
			showMvView(false);
			openDisplay(mCurrentPosition);
		}
	}

	/**
	 * 计算顶部布局高度超出屏幕宽度的差值
	 */
	private void initDis() {
		// Only when the measured top height exceeds the screen width does mDis become the excess;
		// a laid-out height above 10 that differs from the measurement is used instead. E.g. width
		// 720, measured 800, laid out 780 gives mDis 60; otherwise mDis stays 10000.
		RelativeLayout topView = (RelativeLayout) findViewById(R.id.layout_top);
		AppTools.measureView(topView);
		int topHeight = topView.getMeasuredHeight();
		if (topHeight > mScreenWidth) {
			int height = topView.getHeight();
			if (height > 10 && height != topHeight)
				topHeight = height;
			mDis = topHeight - mScreenWidth;
		}
	}

	private void changeCameraS() {
		// Current camera 1 (back) switches to the front camera, anything else to the back camera.
		if (mCurrentPosition == 1)
			openFrontCamera();
		else
			openBackCamera();
	}

	private void openBackCamera() {
		// Opens the first back-facing camera, releasing the current one first, rotates the preview
		// 90 degrees for portrait and records index and position; if the preview surface cannot be
		// set, releaseRecorder frees the camera and restores the controls.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK)
				continue;
			else {
				releaseCamera();
				mCamera = Camera.open(i);
				if (mCamera != null) {
					mCamera.setDisplayOrientation(90);
					mRotate = 90;
					try {
						mCamera.setPreviewDisplay(mSurfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
						releaseRecorder();
						return;
					}
					mCamera.startPreview();
					mCurrentPosition = 1;
					mCurrentCameraID = i;
				}
				break;
			}
		}
	}

	private void openFrontCamera() {
		// Same steps as openBackCamera for the first front-facing camera, used only when a front
		// camera was detected; mRotate is left for initMediaRecorder to set.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		if (mHasFrontCamera) {
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
					continue;
				} else {
					releaseCamera();
					mCamera = Camera.open(i);
					if (mCamera != null) {
						mCamera.setDisplayOrientation(90);
						try {
							mCamera.setPreviewDisplay(mSurfaceHolder);
						} catch (IOException e) {
							e.printStackTrace();
							releaseRecorder();
							return;
						}
						mCamera.startPreview();
						mCurrentPosition = 0;
						mCurrentCameraID = i;
					}
					break;
				}
			}
		}
	}

	private void startRecorder() {
		// Video-only start: the preview is detached and stopped before MediaRecorder takes the
		// camera, and MediaRecorder is started only when initMediaRecorder succeeded.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.stopPreview();
			boolean init = initMediaRecorder();
			if (init) {
				mRecorder.start();
				mIsMvRecorderStarted = true;
			}
			mIsStartMvRecord = true;

			CommonUI.setViewVisable(this, R.id.iv_change_camera, false);
		}

	}

	private boolean initMediaRecorder() {
		// Configures MediaRecorder in the order Android requires: camera unlocked and attached,
		// sources, output format, size, encoder and rates, preview, orientation, limit, file, then
		// prepare. Any exception releases recorder and camera and returns false.
		if (mCamera == null)
			openDisplay(0);
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		File saveFile = new File(mSavePath);
		try {
			if (!saveFile.exists())
				saveFile.createNewFile();
			mCamera.unlock();
			mRecorder.setCamera(mCamera);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoSize(640, 480);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Frame rate and bit rate come from the low-quality profile of the open camera; the
			// frame size stays fixed at 640x480.
			mRecorder.setVideoFrameRate(CamcorderProfile.get(mCurrentCameraID,
					CamcorderProfile.QUALITY_LOW).videoFrameRate);
			int encodingBitRate = CamcorderProfile.get(mCurrentCameraID,
					CamcorderProfile.QUALITY_LOW).videoBitRate;
			mRecorder.setVideoEncodingBitRate(encodingBitRate);
			mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

			// Orientation hint: back camera 90, front camera 270, a single camera 90; the value is
			// kept in mRotate for the complete page.
			if (mHasFrontCamera) {
				if (mCurrentPosition == 1) {
					mRecorder.setOrientationHint(90);
					mRotate = 90;
				} else {
					mRecorder.setOrientationHint(270);
					mRotate = 270;
				}
			} else {
				mRecorder.setOrientationHint(90);
				mRotate = 90;
			}
			// Caps a video file at ten minutes.
			mRecorder.setMaxDuration(10 * 60 * 1000);
			mRecorder.setOutputFile(saveFile.getAbsolutePath());

			mRecorder.prepare();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
		}
		return false;
	}

	private void stopRecorder() {
		// stop() is called only on a recorder that was started; the camera is released and the
		// started flag cleared in every case.
		if (mRecorder != null && mIsMvRecorderStarted) {
			mRecorder.stop();
			mIsMvRecorderStarted = false;
			mRecorder.release();
			mRecorder = null;
		}
		releaseCamera();
		mIsStartMvRecord = false;
	}

	private void replayRecorder() {
		// Restarts MV mode from an idle preview: stops playback, frees recorder and camera,
		// restores the camera switch and button label, resets the timer text 500 ms later and
		// reopens the current camera.
		stop();
		releaseRecorder();
		if (mHasFrontCamera)
			CommonUI.setViewVisable(this, R.id.iv_change_camera, true);
		CommonUI.setTextViewString(this, R.id.tv_mv_control,
				R.string.ack_n_start);
		mIsMvType = true;
		// 延迟重置时间显示
		Message msg = Message.obtain();
		msg.what = DISPLAY_TIME;
		mChangeStatusHandler.sendMessageDelayed(msg, 500);
		openDisplay(mCurrentPosition);
	}

	private void releaseRecorder() {
		// Also shows the top controls and lyrics again, which may have been hidden by tapping the
		// top area.
		stopRecorder();
		controlRecordKsc(true);
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();// 停止预览
			// lock() takes the camera back from MediaRecorder before it is released.
			mCamera.lock();
			mCamera.release();// 释放资源
			mCamera = null;
		}
	}

	private void showMvView(boolean isChange) {
		// Switches the layout to MV. When mDis is known and isChange is set, the top layout
		// becomes square and the MV panel grows by mDis, e.g. mDis 60 and a measured panel height
		// of 200 give 260. hideMvView reverses this.
		CommonUI.setTextViewString(this, R.id.tv_timer, getResetTime());
		if (mDis != 10000 && isChange) {
			RelativeLayout topView = (RelativeLayout) findViewById(R.id.layout_top);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView
					.getLayoutParams();
			lp.width = mScreenWidth;
			lp.height = mScreenWidth;
			LinearLayout bottomMv = (LinearLayout) findViewById(R.id.layout_mv);
			AppTools.measureView(bottomMv);
			int height = bottomMv.getMeasuredHeight();
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) bottomMv
					.getLayoutParams();
			lp1.width = mScreenWidth;
			lp1.height = mDis + height;
		}

		// Lyric view type 2 is used in MV mode and 0 in MP3 mode, matching createParser.
		mLrcScrollView.setType(2);
		CommonUI.setViewVisable(this, R.id.layout_mv, true);
		CommonUI.setViewVisable(this, R.id.layout_mp3, false);
		if (mHasFrontCamera)
			CommonUI.setViewVisable(this, R.id.iv_change_camera, true);
		clearWordScoreValue();
		CommonUI.setViewBackground(this, R.id.iv_record_type,
				R.drawable.ack_n_record_audio_s);
		CommonUI.setTextViewString(this, R.id.tv_mv_control,
				R.string.ack_n_start);
		mIsMvType = true;
	}

	private void hideMvView() {
		if (mDis != 10000) {
			RelativeLayout topView = (RelativeLayout) findViewById(R.id.layout_top);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView
					.getLayoutParams();
			lp.width = mScreenWidth;
			// Gives back to the top layout the mDis that showMvView took from it, and shrinks the
			// MV panel by the same amount.
			lp.height = lp.height + mDis;
			LinearLayout bottomMv = (LinearLayout) findViewById(R.id.layout_mv);
			AppTools.measureView(bottomMv);
			int height = bottomMv.getMeasuredHeight();
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) bottomMv
					.getLayoutParams();
			lp1.width = mScreenWidth;
			lp1.height = height - mDis;
		}

		CommonUI.setViewVisable(this, R.id.iv_theme, true);
		CommonUI.setViewVisable(this, R.id.layout_mv, false);
		CommonUI.setViewVisable(this, R.id.layout_mp3, true);
		if (mHasFrontCamera)
			CommonUI.setViewVisable(this, R.id.iv_change_camera, false);
		clearWordScoreValue();
		mLrcScrollView.setType(0);
		CommonUI.setViewBackground(this, R.id.iv_record_type,
				R.drawable.ack_n_record_vodeo_s);
		mIsMvType = false;
	}

	private void controlRecordKsc(boolean isShow) {
		// Shows or hides back button, mode button, song name and lyrics together and keeps
		// mIsShowControl in step for the layout_top toggle.
		if (isShow) {
			mIsShowControl = true;
			CommonUI.setViewVisable(this, R.id.iv_back, true);
			CommonUI.setViewVisable(this, R.id.iv_record_type, true);
			CommonUI.setViewVisable(this, R.id.tv_songname, true);
			CommonUI.setViewVisable(this, R.id.lrc_auto_scroll, true);
		} else {
			mIsShowControl = false;
			CommonUI.setViewVisable(this, R.id.iv_back, false);
			CommonUI.setViewVisable(this, R.id.iv_record_type, false);
			CommonUI.setViewVisable(this, R.id.tv_songname, false);
			CommonUI.setViewVisable(this, R.id.lrc_auto_scroll, false);
		}
	}

	private void controlRecordType() {
		// Stops the running mode's recording, then plays the first half of a flip (0 to 90
		// degrees); mRotate3dAnimationListener carries on with the layout swap.
		if (mMainLayout == null) {
			mMainLayout = (RelativeLayout) findViewById(R.id.layout_main);
		}
		if (mIsMvType) {
			releaseMvRecord();
		} else {
			stop();
		}
		startRotateAnimation(0, 90, 500, mMainLayout);
	}

	private void startRotateAnimation(int startDegree, int endDegree,
			int duration, View view) {
		// Pivots at the screen centre with depth 210; mRotatedDegree records the end angle so the
		// listener knows which half has finished.
		int height = AppTools.getScreenHeight(this);
		mRotate3dAnimation = new Rotate3dAnimation(startDegree, endDegree,
				mScreenWidth / 2, height / 2, 210.0f, false);
		mRotate3dAnimation.setDuration(duration);
		mRotate3dAnimation.setFillAfter(false);
		mRotate3dAnimation.setAnimationListener(mRotate3dAnimationListener);
		mRotatedDegree = endDegree;
		view.startAnimation(mRotate3dAnimation);
	}

	// record前的倒计时开始
	private void recordCountDown() {
		// Stops playback so that the recording starts from the beginning once the count reaches
		// zero.
		stop();
		TextView hint = (TextView) findViewById(R.id.tv_record_hint);
		CommonUI.setTextViewString(this, R.id.tv_mv_control, "5");
		hint.setVisibility(View.VISIBLE);
		// Counts down on a background thread, posting 4, 3, 2, 1, 0 one second apart. "5" is shown
		// at once, and at 0 the handler starts the combined recording. A pause ends the countdown,
		// and a count that arrives while paused is dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 5;
				while (count > 0 && !mIsOnPause) {
					try {
						Thread.sleep(1000);
						count--;
						Message msg = Message.obtain();
						msg.arg1 = count;
						mCountDownHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 录音和录视频 同时播放伴奏曲与录音
	 */
	private void startComplexRecorder() {
		// Starts video, voice capture and accompaniment together. MediaRecorder is prepared first
		// while the preview is stopped, playback is stopped, then the accompaniment starts (or the
		// five-minute timer for code 000100000001 without a file). A fresh WaveRecord is prepared,
		// and the video recorder and voice capture start back to back. Without a camera mvInit
		// stays false and only audio is recorded.
		boolean mvInit = false;
		if (mRecorder == null)
			mRecorder = new MediaRecorder();
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.stopPreview();
			mvInit = initMediaRecorder();
		}

		// The previous WaveRecord gets setCancleCopyFle before releaseScoreDevice releases it
		// below, as replay also does.
		if (mWaveRecord != null) {
			mWaveRecord.setCancleCopyFle();
		}

		stop();
		mProgress = 0;
		if (m_mediaCode != null
				&& m_mediaCode.equals("000100000001")) {
			if (!AppTools.isNull(m_singleFilename)) {
				if (m_player == null) {
					// -伴奏已下载成功，创建
					m_bStereoStatus = false;
					mProgress = 0;
					m_player = new MusicPlayer();
					m_player.setVolume(0.8f, 0.8f);
					m_player.setHandler(mMusicCompletionListener);
				}
				playSingle();
			} else {
				startRefreshFiveMusic();
			}
		} else {

			if (m_player == null) {
				// -伴奏已下载成功，创建
				m_bStereoStatus = false;
				mProgress = 0;
				m_player = new MusicPlayer();
				m_player.setVolume(0.8f, 0.8f);
				m_player.setHandler(mMusicCompletionListener);
			}
			playSingle();
		}

		releaseScoreDevice();
		try {
			mWaveFileName = HomeConstant.getRecordTmpfilename();
			mWaveRecord = WaveRecord.getInstance();
			mWaveRecord.reset();
			mWaveRecord.setOutputFile(mWaveFileName);
			mWaveRecord.prepare();

			if (mvInit) {
				mRecorder.start();
				mIsMvRecorderStarted = true;
			}
			mWaveRecord.start();
			mIsStartMvRecord = true;
			m_frequency = mWaveRecord.getFrequency();
			CommonUI.setViewVisable(this, R.id.iv_change_camera, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择前置或者后置摄像头，并进行对应的相机参数设置
	 * @param type 1为后置摄像头，其他为前置摄像头
	 */
	private void openDisplay(int type) {
		// Does nothing until the surface exists. With a single camera the default Camera.open() is
		// used; otherwise type 1 opens the back camera and any other value the front one. The
		// theme image is hidden once the preview is shown.
		if (mIsSurfaceCreated) {
			stopDisPlay();
			if (!mHasFrontCamera) {
				mCamera = Camera.open();
				mCamera.setDisplayOrientation(90);
				try {
					mCamera.setPreviewDisplay(mSurfaceHolder);
					mCamera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (type == 1)
					openBackCamera();
				else
					openFrontCamera();
			}
			CommonUI.setViewVisable(this, R.id.iv_theme, false);
		}
	}

	private void stopDisPlay() {
		releaseCamera();
	}

	private void releaseMvRecord() {
		// Besides stopping recording, this resets the camera index, re-enables the control button
		// and shows the top controls again.
		mCurrentCameraID = 0;
		stopRecorder();
		mIsClickAble = true;
		controlRecordKsc(true);
		CommonUI.setTextViewString(this, R.id.tv_mv_control,
				R.string.ack_n_start);// 录制完成 按钮重新显示为开始录制
	}

	public void changeTypeHint() {
		// Confirmation is asked only in MP3 mode or during an MV recording, because switching then
		// discards the take; an idle MV preview switches at once.
		if (mDis == 10000)
			initDis();
		if (!mIsMvType || (mIsMvType && mIsStartMvRecord)) {
			final Dialog dialog = new N_CustomPopView(this,
					R.style.ack_noTitleDialog);
			((N_CustomPopView) dialog)
					.setPopType(2);
			((N_CustomPopView) dialog)
					.setClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int id = v.getId();
							if (id == R.id.iv_cancel) {
								dialog.dismiss();
							} else if (id == R.id.tv_sure) {
								dialog.dismiss();
								controlRecordType();
							} else if (id == R.id.tv_cancel) {
								dialog.dismiss();
							}
						}
					});
			((N_CustomPopView) dialog).setTitleString("温馨提示");
			ArrayList<String> list = new ArrayList<String>();
			list.add("当前正在录制歌曲,");
			list.add("切换录制模式将重新开始录制,");
			list.add("确定切换吗?");
			((N_CustomPopView) dialog).setHintString(list, 1);
			((N_CustomPopView) dialog).setIsShowControl(false);
			dialog.show();
		} else {
			controlRecordType();
		}
	}

	protected void initRecordInfo() {
		// MP3 mode sets up lyrics, player and score capture; for code 000100000001 without an
		// accompaniment file the timer replaces the player. MV mode loads only the lyrics, and
		// recording waits for the countdown.
		initRecordView();
		if (!mIsMvType) {
			if (m_mediaCode != null
					&& m_mediaCode.equals("000100000001")) {
				if (!AppTools.isNull(m_singleFilename)) {
					createParser();
					createPlayer();
				} else {
					startRefreshFiveMusic();
				}
			} else {
				createParser();
				createPlayer();
			}
			createScoreDevice();
		} else
			createParser();
	}

	/**
	 * 根据本地路径显示界面信息
	 */
	private void initRecordView() {
		// For codes other than 000100000001 the names and local file paths come from
		// m_songMediaInfo; without it the method returns before the view is refreshed. The headset
		// state is read once here, and later changes come from the receiver.
		if (m_mediaCode != null
				&& !m_mediaCode.equals("000100000001")) {
			if (m_songMediaInfo == null)
				return;
			m_songName = m_songMediaInfo.m_media_name;
			m_singerName = m_songMediaInfo.m_singer_name;
			m_singleFilename = m_songMediaInfo.m_localSingleMediaUrl;
			m_kscFilename = m_songMediaInfo.m_localKscWordUrl;
		}
		refreshInitView();
		AudioManager m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		m_isWiredHeadsetOn = m_audioManager.isWiredHeadsetOn();
		if (m_isPop && m_popSpecalWindow != null) {
			m_popSpecalWindow.dismiss();
		}
	}

	protected void createScoreDevice() {
		// Frees any previous capture, then resets and reuses the WaveRecord instance and starts
		// capturing at once; failures are only printed, leaving mWaveRecord possibly unstarted.
		releaseScoreDevice();
		try {
			mWaveFileName = HomeConstant.getRecordTmpfilename();
			mWaveRecord = WaveRecord.getInstance();
			mWaveRecord.reset();
			mWaveRecord.setOutputFile(mWaveFileName);
			mWaveRecord.prepare();
			mWaveRecord.start();
			m_frequency = mWaveRecord.getFrequency();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void releaseScoreDevice() {
		if (mWaveRecord != null) {
			mWaveRecord.release();
			mWaveRecord = null;
		}
	}

	protected void startRefresh() {
		// The runnable is reused while it exists, but each call starts a new thread; stopRefresh
		// terminates it and drops it so the next call creates a new one.
		if (m_refreshRunnable == null) {
			m_refreshRunnable = new DownloadRefreshRunnable();
		}
		new Thread(m_refreshRunnable).start();
	}

	protected void stopRefresh() {
		if (m_refreshRunnable != null) {
			m_refreshRunnable.terminate();
			m_refreshRunnable = null;
		}
	}

	private void showProgressDialog() {
		// 显示加载对话框
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
		mProgressDialog
				.setIsShowControl(false);
		mProgressDialog.setTitleString("正在为您缓存，请稍后");
		// Cancelling the dialog (for example with back) leaves the activity unless
		// hideProgressDialog has already run.
		mProgressDialog
				.setOnCancelListener((DialogInterface.OnCancelListener) new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (!mIsHideDialog)
							onBackPressed();
					}
				});
		mProgressDialog.show();
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mIsHideDialog = true;
	}

	private void setDialogProgress(int position, int total) {
		if (mProgressDialog != null)
			mProgressDialog.setProgress(position, total);
	}

	// 负责刷新下载信息的动态显示
	protected void refreshDownloadProgress(SongMediaInfo info) {
		// Shows at least 1 and at most 99 percent until the download finishes, e.g. 100 percent
		// with a status other than 4 or 5 shows 99 and keeps waiting. Status 4 at 100 percent
		// stores the info and continues to the guide; status 5 removes the song from the queue and
		// shows a failure toast.
		if (info != null && mProgressDialog != null
						&& mProgressDialog.isShowing()) {
			int progress = 1;
			if (info.m_percent > 0)
				progress = info.m_percent;
			setDialogProgress(progress >= 100 ? 99 : progress, 100);
			if (progress >= 100 && info.m_status == 4) {
				m_songMediaInfo = info;
				hideProgressDialog();
				stopRefresh();
				// 下载成功，进入录音
				m_isNeedDownload = false;
				showRecordMvGuide();
			} else if (info.m_status == 5) {
				m_downloadManager.removeOneDownloadInfo(m_mediaCode);
				hideProgressDialog();
				stopRefresh();
				AppTools.showTost("亲,缓冲失败,请稍后重试~~");
			}
		}
	}

	protected int getPosition() {
		int result = 0;
		if (m_player != null) {
			// Player position in ms, or 0 when there is no player.
			result = m_player.getCurrentTime();
		}
		return result;
	}

	protected int getDuration() {
		int result = 0;
		if (m_player != null) {
			result = m_player.getDuration();
		}
		return result;
	}

	Handler m_refreshProgressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			SongMediaInfo info = (SongMediaInfo) msg.obj;
			if (info == null) {
				return;
			}
			// Drops progress messages still queued after stopRefresh cleared or stopped the
			// runnable, so completion is not handled twice.
			if (m_refreshRunnable == null || !m_refreshRunnable.b_is_running) {
				return;
			}
			refreshDownloadProgress(info);
		}
	};
	Handler m_PopWindowHandler = new Handler();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The power key only marks that the next onPause keeps the session; back in MP3 mode or
		// during recording asks for confirmation and consumes the event; the home key resets the
		// session.
		if (KeyEvent.KEYCODE_POWER == event.getKeyCode() && !mIsOnPause) {// 电源键
			mIsPowerLongPress = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsStartMvRecord || !mIsMvType) {
				eixtSystem();// 录制过程中点击返回键
				return true;
			}
		} else if (KeyEvent.KEYCODE_HOME == keyCode) {// 点击Home键（虚拟键）
			doReset();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void startRefreshFiveMusic() {
		// Cancels any earlier timer first so that only one timer thread updates the display.
		stopRefreshFiveMusic();
		mFiveRunnable = new FiveTimerRunnable();
		new Thread(mFiveRunnable).start();
	}

	protected void stopRefreshFiveMusic() {
		if (mFiveRunnable != null) {
			mFiveRunnable.cancel();
		}
	}

	protected void startRefreshStatus(int type) {
		// A running thread only switches type (score or time); otherwise a new TimerRunnable
		// thread starts.
		if (mRunnable != null && mRunnable.getRunning()) {
			mRunnable.setType(type);
		} else {
			mRunnable = new TimerRunnable();
			mRunnable.setType(type);
			new Thread(mRunnable).start();
		}
	}

	/**
	 * 改变刷新状态
	 * @param type
	 * TimerRunnable.CATEGORY_REFRESH_SCORE;
	 * TimerRunnable.CATEGORY_REFRESH_TIME
	 */
	protected void changeRefreshStatus(int type) {
		if (mRunnable != null && mRunnable.getRunning()) {
			mRunnable.setType(type);
		} else {
			mRunnable = new TimerRunnable();
			mRunnable.setType(type);
			new Thread(mRunnable).start();
		}
	}

	protected void stopRefreshStatus() {
		if (mRunnable != null) {
			mRunnable.cancle();
			mRunnable = null;
		}
	}

	protected void createPlayer() {
		// A player is created only when an accompaniment file name is known.
		if (!AppTools.isNull(this.m_singleFilename)) {
			this.m_bStereoStatus = false;
			this.mProgress = 0;
			this.m_player = new MusicPlayer();
			this.m_player.setVolume(0.8f, 0.8f);
			m_player.setHandler(mMusicCompletionListener);
			playSingle();
		}
	}

	protected void playSingle() {
		// stop() first resets COMOS and the refresh threads; then score refresh starts, the
		// accompaniment plays from the start, voice capture resumes and COMOS starts.
		m_bStereoStatus = false;// 在单人模式（非伴唱）
		stop();
		startRefreshStatus(TimerRunnable.CATEGORY_REFRESH_SCORE);
		if (m_player != null) {
			m_player.play(this.m_singleFilename);
		}
		if (mWaveRecord != null) {
			mWaveRecord.resume();
		}
		startCOMOS();
	}

	protected void playSingleOnTime(int position) {
		// Same as playSingle, but the accompaniment resumes at position, e.g. the mProgress saved
		// before the guide vocal.
		m_bStereoStatus = false;
		stop();
		startRefreshStatus(TimerRunnable.CATEGORY_REFRESH_SCORE);
		startCOMOS();
		if (m_player != null) {
			m_player.positionPlay(m_singleFilename, position);
		}
		if (mWaveRecord != null) {
			mWaveRecord.resume();
		}
	}

	private void playStereo() {
		// 判断下，是否已经获取到导唱地址
		if (m_stereoFilename == null || "".equals(m_stereoFilename)) {
			querySongInfo(m_mediaCode);
			return;
		}
		m_bStereoStatus = true;
		// pause() saves mProgress, so the guide starts at the point where the accompaniment
		// stopped.
		pause();
		pauseCOMOS();
		startRefreshStatus(TimerRunnable.CATEGORY_REFRESH_TIME);
		if (m_player != null) {
			m_player.positionPlay(m_stereoFilename, mProgress);
		}
	}

	void stop() {
		// Unlike pause(), this keeps no position and also resets COMOS scoring.
		if (m_player != null && m_player.isPlaying()) {
			m_player.stop();
		}
		if (mWaveRecord != null) {
			mWaveRecord.pause();
		}
		pauseCOMOS();
		resetCOMOS();
		stopRefreshStatus();
		stopRefreshFiveMusic();
	}

	protected void changToRecord() {
		releaseLeadPopWindow();// 切换回录制界面
		// Returning from the guide vocal: resume the accompaniment at mProgress if it was playing
		// before, otherwise restart from zero through replay.
		if (m_bStereoStatus == true) {
			// 切换回来前，（原来是播放状态）恢复播放
			if (m_b_switch_is_playing)
				playSingleOnTime(mProgress);
			else
				replay();
		}
		m_bStereoStatus = false;
	}

	private void releaseLeadPopWindow() {
		// Sets m_isChangeToRecord so the next time string shows the resumed position once.
		m_isPop = false;
		m_isChangeToRecord = true;
		if (m_popSpecalWindow != null)
			m_popSpecalWindow.dismiss();
	}

	void pause() {
		// -返回当前播放位置
		if ((m_player != null) && (m_player.isPlaying())) {
			// Saves the position only while playing, so pausing twice keeps the first value.
			mProgress = m_player.getCurrentTime();
			m_player.pause();
		}
		if (mWaveRecord != null) {
			mWaveRecord.pause();
		}
		pauseCOMOS();
		stopRefreshStatus();
		stopRefreshFiveMusic();
	}

	protected void replay() {

		// Restarts from zero, creating a player if none exists; code 000100000001 without a file
		// restarts the timer instead. A new score capture replaces the old one.
		if (mWaveRecord != null) {
			mWaveRecord.setCancleCopyFle();
		}

		mProgress = 0;
		if (m_mediaCode != null
				&& m_mediaCode.equals("000100000001")) {
			if (!AppTools.isNull(m_singleFilename)) {
				if (m_player == null) {
					// -伴奏已下载成功，创建
					m_bStereoStatus = false;
					mProgress = 0;
					m_player = new MusicPlayer();
					m_player.setVolume(0.8f, 0.8f);
					m_player.setHandler(mMusicCompletionListener);
				}
				playSingle();
			} else {
				startRefreshFiveMusic();
			}
		} else {
			if (m_player == null) {
				// -伴奏已下载成功，创建
				m_bStereoStatus = false;
				mProgress = 0;
				m_player = new MusicPlayer();
				m_player.setVolume(0.8f, 0.8f);
				m_player.setHandler(mMusicCompletionListener);
			}
			playSingle();
		}
		createScoreDevice();
	}

	protected boolean isPlaying() {
		return (this.m_player != null) && (m_player.isPlaying());
	}

	protected void releasePlayer() {
		// Stops, releases and drops the player; getPosition and getDuration then return 0.
		if (m_player != null) {
			if (m_player.isPlaying()) {
				m_player.stop();
			}
			m_player.release();
			m_player = null;
		}
		pauseCOMOS();
	}

	/**
	 * 刷新初始化值
	 */
	protected void refreshInitView() {
		CommonUI.setTextViewString(this, R.id.tv_songname, m_songName);
		findViewById(R.id.tv_songname).setSelected(true);
	}

	/**
	 * 将歌曲加入下载队列，并开始刷新下载进度
	 */
	protected void startOneDownload(SongMediaInfo info) {
		// Queues the song in the download manager and starts polling its progress.
		if (info != null && m_downloadManager != null) {
			m_downloadManager.insertOneDownloadInfo(info);
			startRefresh();
		}
	}

	/**
	 * 查询歌曲信息，结果返回后开始下载
	 */
	protected void queryOneSong(String media_code) {
		// Same request as querySongInfo; both answers arrive as what 16, and m_isPop decides
		// between playing the guide and starting a download.
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		req.m_media_code = media_code;
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mp3";
		Home.getInstance(this).getHomeInterface().querySongInfo(this, req, this);
	}

	private void reportError() {
		// The popup is built once and later calls toggle it between shown and hidden.
		if (mPopup == null) {
			LayoutInflater factory = LayoutInflater.from(this);
			LinearLayout layout = (LinearLayout) factory.inflate(
					MyReSources.getIdByName(getApplicationContext(), "layout",
							"ack_layout_error_report"), null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			mPopup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setFocusable(true);
			mPopup.setAnimationStyle(R.style.ack_work_play_anim_style);
			layout.findViewById(R.id.error_report_replay).setOnClickListener(
					this);
			layout.findViewById(R.id.error_report_report).setOnClickListener(
					this);
			layout.findViewById(R.id.error_report_cancel).setOnClickListener(
					this);
		}
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		} else {
			mPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	// 获取伴奏信息
	protected void querySongInfo(String mediaCode) {
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		req.m_media_code = mediaCode;
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mp3";

		Home.getInstance(this).getHomeInterface()
				.querySongInfo(this, req, this);
	}

	// 界面跳转
	protected void goToCompletePage(int position) {
		// Passes score, duration, average score, headset state, accompaniment, sample rate, song
		// data, rotation and type (1 for MV, 0 for MP3) in the extras; this activity stays open.
		Intent intent = new Intent(this, N_RecordCompleteAct.class);
		Bundle bundle = new Bundle();
		// 传递参数信息
		bundle.putInt("key_works_score", mTotalScore);
		bundle.putInt("key_works_duration", position);
		bundle.putInt("key_aver_score", mAverScore);
		bundle.putBoolean("works_is_wired_headseton", m_isWiredHeadsetOn);
		bundle.putString("works_record_accompany", m_singleFilename);
		bundle.putInt("works_record_frequency", m_frequency);
		// 用于播放过程中显示歌曲信息
		bundle.putString(KEY_NAME_MEDIA_CODE, m_mediaCode);
		bundle.putString(KEY_NAME_KSC_FILENAME, m_kscFilename);
		bundle.putString(KEY_NAME_SONG_NAME, m_songName);
		bundle.putString(KEY_NAME_SINGER_NAME, m_singerName);

		bundle.putInt(KEY_NAME_VIDEO_ROTATE, mRotate);
		int type = 0;
		if (mIsMvType)
			type = 1;
		bundle.putInt("key_record_type", type);
		if (from != null)
			bundle.putString("from", from);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 在下载队列中获取该歌曲信息（本地文件存在时）
	 */
	protected SongMediaInfo getDownloadMediaInfo(String mediaCode) {
		// Accepts a queued song in any status as long as its local file exists;
		// getDownLoadInfoByMediaCode additionally requires status 4.
		if (m_downloadManager == null || mediaCode == null)
			return null;

		SongMediaInfo info = m_downloadManager.getOneSongMediaInf(mediaCode);
		if (info == null || info.m_localSingleMediaUrl == null) {
			return null;
		}
		File file = new File(info.m_localSingleMediaUrl);
		if (file.exists()) {
			return info;
		} else {
			return null;
		}
	}

	// 耳机的广播
	protected void registHeadsetListener() {
		// Unregisters first so the receiver is never registered twice; the flag tracks
		// registration because unregistering a receiver that is not registered throws.
		unRegistHeadsetListener();
		m_isCheckHeadset = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(m_headsetListener, filter);
	}

	protected void unRegistHeadsetListener() {
		if (m_isCheckHeadset)
			unregisterReceiver(m_headsetListener);
		m_isCheckHeadset = false;
	}

	private BroadcastReceiver m_headsetListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_HEADSET_PLUG is a sticky broadcast, so this also runs right after
			// registration with the current state; that first delivery is skipped, as
			// initRecordInfo reads the state itself. Any plug change clears the scores and
			// restarts recording.
			if (mIsOnPause || isInitialStickyBroadcast())
				return;
			if (intent != null) {
				if ("android.intent.action.HEADSET_PLUG".equals(intent
						.getAction())) {

					// headsetplug= 0
					if (intent.getIntExtra("state", 0) == 0) {
						m_isWiredHeadsetOn = false;
					}
					// headsetplug= 1
					else if (intent.getIntExtra("state", 0) == 1) {
						m_isWiredHeadsetOn = true;
					}
					mTotalScore = 0;
					mAverScore = 0;
					if (mIsMvType) {
						replayRecorder();
					} else {
						replay();
					}

				}
			}
		}
	};

	public void eixtSystem() {// 结束系统事件
		// Only "sure" finishes the activity; the other two buttons only close the dialog, and the
		// session keeps running.
		final Dialog dialog = new N_CustomPopView(this,
				R.style.ack_noTitleDialog);
		((N_CustomPopView) dialog)
				.setPopType(2);
		((N_CustomPopView) dialog)
				.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.iv_cancel) {
							dialog.dismiss();
						} else if (id == R.id.tv_sure) {
							dialog.dismiss();
							finish();
						} else if (id == R.id.tv_cancel) {
							dialog.dismiss();
						}
					}
				});
		((N_CustomPopView) dialog).setTitleString("温馨提示");
		ArrayList<String> list = new ArrayList<String>();
		list.add("是否终止当前录音？");
		((N_CustomPopView) dialog).setHintString(list, 1);
		((N_CustomPopView) dialog).setIsShowControl(false);
		dialog.show();
	}

	/**
	 * 初始化导唱弹出框
	 */
	protected void initPopupWindow() {
		// Top padding centres the content in a square the width of the screen, shifted by 36 px,
		// e.g. width 720 and measured height 400 give (720-400)/2+36 = 196. The popup is not
		// focusable, so keys stay with the activity, and dismissing it resumes the lyric view.
		LayoutInflater factory = LayoutInflater.from(this);
		View popView = factory.inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_record_daochang_pop"), null);
		AppTools.measureView(popView);
		int popHeight = popView.getMeasuredHeight();
		popView.setPadding(popView.getPaddingLeft(), (mScreenWidth - popHeight)/2+36, popView.getPaddingRight(), popView.getPaddingBottom());
		CommonUI.setViewOnClick(popView, R.id.tv_continue, this);
		m_popSpecalWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		m_popSpecalWindow.setFocusable(false);
		m_popSpecalWindow.setTouchable(true);
		m_popSpecalWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popSpecalWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mLrcScrollView.continueI();
			}
		});
	}

	// 校验缓存文件是否存在的一个方法
	protected boolean getDownLoadInfoByMediaCode(String mediaCode) {
		// Returns true when a download is needed, false only for status 4 with an existing local
		// file, which also fills m_songMediaInfo.
		if (m_downloadManager == null || mediaCode == null)
			return true;
		SongMediaInfo info = m_downloadManager.getOneSongMediaInf(mediaCode);
		if (info == null || info.m_localSingleMediaUrl == null
				|| info.m_status != 4) {
			return true;
		}
		File file = new File(info.m_localSingleMediaUrl);
		if (file.exists()) {
			m_songMediaInfo = info;
			return false;
		} else {
			return true;
		}
	}

	protected String getShowTime() {
		// Builds "mm:ss/mm:ss" from player position and duration in whole seconds, clamping the
		// position to the duration and updating m_duration. E.g. 75,500 ms of 245,000 gives
		// "01:15/04:05". After the guide vocal the saved mProgress is shown once instead.
		String s = "00:00/00:00";
		if ((m_player != null) && m_player.isPrepared()) {
			int postion = (getPosition()) / 1000;
			m_duration = (getDuration()) / 1000;
			if (postion > m_duration) {
				postion = m_duration;
			}
			if (mProgress > 0 && m_isChangeToRecord) {
				postion = mProgress / 1000;
				m_isChangeToRecord = false;
			}
			String sPos = String.format("%02d:%02d", postion / 60, postion % 60);
			String sDur = String.format("%02d:%02d", m_duration / 60, m_duration % 60);
			s = String.format("%s/%s", sPos, sDur);
		}
		return s;
	}

	private String getResetTime() {
		// Shows position 0 (or the saved mProgress once) with the song length; code 000100000001
		// without an accompaniment file always shows the five-minute limit.
		String s = "00:00/00:00";
		if (m_mediaCode != null
				&& m_mediaCode.equals("000100000001")
				&& AppTools.isNull(m_singleFilename)) {
			s = "00:00/05:00";
		} else {
			if ((m_player != null) && m_player.isPrepared()) {
				int postion = 0;
				m_duration = (getDuration()) / 1000;
				if (postion > m_duration) {
					postion = m_duration;
				}
				if (mProgress > 0 && m_isChangeToRecord) {
					postion = mProgress / 1000;
					m_isChangeToRecord = false;
				}
				String sPos = String.format("%02d:%02d", postion / 60,
						postion % 60);
				String sDur = String.format("%02d:%02d", m_duration / 60,
						m_duration % 60);
				s = String.format("%s/%s", sPos, sDur);
			}
		}
		return s;
	}

	private void startCOMOS() {
		if (mCOMOS != null) {
			mCOMOS.start();
		}
	}

	private void pauseCOMOS() {
		if (mCOMOS != null) {
			mCOMOS.pause();
		}
	}

	private void resetCOMOS() {
		if (mCOMOS != null) {
			mCOMOS.resetI();
		}
	}

	private void releaseCOMOS() {
		if (mCOMOS != null)
			mCOMOS.release();
	}

	protected void createParser() {

		if (mCOMOS != null) {
			mCOMOS.setKscUrl(m_kscFilename);
			startCOMOS();
		}

		mLrcScrollView.setLrcLocalUrl(m_kscFilename);
		mLrcScrollView
				.setOnTimeChangleListener(N_WorksRecordAct.this);

		if (mIsMvType) {
			mLrcScrollView.setType(2);
		} else {
			mLrcScrollView.setType(0);
		}

		mLrcScrollView.setIsDrawWords(true);
		// 开始显示歌词
		mLrcScrollView.start();
	}

	private class FiveTimerRunnable implements Runnable {
		/**
		 * Adds 200 ms per tick and sleeps 200 ms, so the count follows elapsed time; it posts what
		 * 2 to mRefreshHandler. At BASE_MAX_TIME it stops and opens the complete page; cancel
		 * stops it and sets the count to zero.
		 */
		private boolean mIsRunning = true;
		private int mTimer = 0;

		private void cancel() {
			mIsRunning = false;
			mTimer = 0;
		}

		private int getTimer() {
			return mTimer;
		}

		@Override
		public void run() {
			while (mIsRunning) {
				mTimer = mTimer + 200;
				if (mTimer >= BASE_MAX_TIME) {
					mIsRunning = false;
					goToCompletePage(mTimer);
				} else {
					// E.g. mTimer 65,400 gives "01:05/05:00".
					String time = String.format("%02d:%02d", mTimer / 1000 / 60, mTimer / 1000 % 60) + "/05:00";
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = time;
					if (mRefreshHandler != null)
						mRefreshHandler.sendMessage(msg);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 获取评分，显示
	private class TimerRunnable implements Runnable {
		/**
		 * Every 300 ms posts a message whose what is the current type: 1 carries the time string
		 * (or a connecting notice before the player is prepared), 0 carries the COMOS score array.
		 * The type can change while the thread runs.
		 */
		private static final int CATEGORY_REFRESH_SCORE = 0;
		private static final int CATEGORY_REFRESH_TIME = 1;
		private boolean mIsRunning = true;
		private int mType = 0;

		private void cancle() {
			mIsRunning = false;
		}

		private void setType(int type) {
			mType = type;
		}

		private boolean getRunning() {
			return mIsRunning;
		}

		@Override
		public void run() {
			Message.obtain().what = 2;
			while (mIsRunning) {
				Message msg = Message.obtain();
				msg.what = mType;
				if (mType == CATEGORY_REFRESH_TIME) {
					String time = null;
					if ((m_player != null) && m_player.isPrepared()) {
						time = getShowTime();
					} else {
						time = "正在网络连接...";
					}
					msg.obj = time;
				} else if (mType == CATEGORY_REFRESH_SCORE) {
					if (mCOMOS != null)
						msg.obj = mCOMOS.getScore();
				}
				if (mRefreshHandler != null)
					mRefreshHandler.sendMessage(msg);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 音乐播放完自动结束录制
	 */
	protected Handler mMusicCompletionListener = new Handler() {
		// Reacts only to a message with what 5 and arg1 24 whose position arg2 is within one
		// second of the end, outside the guide popup. E.g. m_duration 245 needs arg2 of at least
		// 244,000. Songs shorter than a minute do not complete automatically.
		public void handleMessage(android.os.Message msg) {
			if (msg != null && msg.arg1 == 24
					&& msg.what == 5
					&& m_duration > 0 && !m_isPop
					&& msg.arg2 + 1000 >= m_duration * 1000) {

				int duration = m_duration * 1000;
				if (duration >= 60000) {
					if (mIsMvType)
						completeRecordVideo(duration);
					else
						goToCompletePage(duration);
				}
				return;
			}
		}
	};

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// what 16 answers a song-info query, what 203 answers a lyric report.
		switch (what) {
		case 16: {// 获取伴奏信息的请求
			QuerySongInfoResponsePackage fromIdRsp = new QuerySongInfoResponsePackage();
			// Any parse error, a non-zero result or a missing song_info hides the progress dialog
			// and shows a system-error toast.
			int error = JSONParser.parse(content, fromIdRsp);
			if (error == 0 && fromIdRsp.result == 0
					&& fromIdRsp.m_song_info != null) {
				if (m_isPop) {
					m_stereoFilename = fromIdRsp.m_song_info.m_stero_media_url;
					playStereo();
				} else {
					// 获取到对应的歌曲信息，开始下载
					this.m_songMediaInfo = fromIdRsp.m_song_info;
					startOneDownload(m_songMediaInfo);
				}
			} else {
				this.hideProgressDialog();
				AppTools.showTost(R.string.ack_system_error);
			}
		}
			break;
		case 203:// 举报歌词的请求
			try {
				JSONObject obj = new JSONObject(content);
				int result = obj.optInt("result");
				String showText;
				if (result == 0) {
					showText = "哇塞，很在行咯，多谢反馈~~";
				} else {
					showText = this.getResources().getString(
							R.string.ack_system_error);
				}
				Toast toast = Toast.makeText(this, showText, 300);
				toast.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {

	}

	private Animation.AnimationListener mRotate3dAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			Message msg = Message.obtain();
			// After the first half (end angle 90) the layouts are swapped at once; after the
			// second half (end 0) the new mode starts 100 ms later.
			if (mRotatedDegree != 0) {
				msg.what = 2;
				mChangeStatusHandler.sendMessage(msg);
			} else {
				msg.what = 0;
				mChangeStatusHandler.sendMessageDelayed(msg, 100);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private int mRotatedDegree = 0;

	private Handler mChangeStatusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 1 resets the timer text; what 2 swaps the layout, where mIsMvType still holds
			// the old mode, and plays the second half from -90 to 0; anything else opens the front
			// camera in MV mode or restarts audio in MP3 mode.
			if (msg != null && msg.what == 1) {
				CommonUI.setTextViewString(N_WorksRecordAct.this, R.id.tv_timer, getResetTime());
			} else if (msg != null && msg.what == 2) {
				if (mIsMvType) {
					hideMvView();
				} else {
					showMvView(true);
				}
				startRotateAnimation(-90, 0, 500, mMainLayout);
			} else {
				if (mIsMvType)
					openDisplay(0);
				else {
					replay();
				}
			}
		}

	};

	private Handler mCountDownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Counts above zero update the hint and the button; zero hides the hint, restores its
			// "5", switches the button to complete, re-enables taps and starts the combined
			// recording.
			if (msg != null && !mIsOnPause) {
				int count = msg.arg1;
				if (count > 0) {
					CommonUI.setTextViewString(N_WorksRecordAct.this, R.id.tv_record_hint, count + "");
					CommonUI.setTextViewString(N_WorksRecordAct.this,
							R.id.tv_mv_control, count + "");
				} else {
					CommonUI.setViewVisable(N_WorksRecordAct.this, R.id.tv_record_hint, false);
					CommonUI.setTextViewString(N_WorksRecordAct.this, R.id.tv_record_hint, "5");
					CommonUI.setTextViewString(N_WorksRecordAct.this, R.id.tv_mv_control, R.string.ack_n_complete);
					mIsClickAble = true;
					startComplexRecorder();
				}
			}
		}
	};


	private SurfaceHolder.Callback mMvSurfaceCallBack = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is stored here because openDisplay and the camera methods preview on
			// mSurfaceHolder; in MV mode playback stops and the camera preview opens.
			mIsSurfaceCreated = true;
			mSurfaceHolder = holder;
			if (mIsMvType) {
				stop();
				showMvView(false);
				openDisplay(mCurrentPosition);
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// A destroyed surface cannot show a preview, so the camera is released and openDisplay
			// waits for the next surfaceCreated.
			mIsSurfaceCreated = false;
			releaseCamera();
			mCamera = null;
		}
	};

    /**
     * 获取evluate
     */
    private String getEncourageFromScore(int score) {
        // Maps a line score to a phrase: up to 30, 31-40, 41-60, 61-80, 81-100, and anything above
        // 100 falls back to the first phrase; e.g. 55 gets the third.
        String result;
        if (score <= 30) {
            result = "加油啊!";
        } else if (score <= 40) {
            result = "继续努力!";
        } else if (score <= 60) {
            result = "看好你哦!";
        } else if (score <= 80) {
            result = "不可思议!";
        } else if (score <= 100) {
            result = "歌神啊!";
        } else {
            result = "加油啊!";
        }
        return result;
    }

    private void clearWordScoreValue() {
    	CommonUI.setTextViewString(N_WorksRecordAct.this,
					R.id.tv_words_score, "");
    	CommonUI.setTextViewString(N_WorksRecordAct.this,
					R.id.tv_total_socre, "");
    	CommonUI.setTextViewString(N_WorksRecordAct.this,
					R.id.tv_encorage, "");
    }

	/**
	 * Time source in ms for COMOS and the lyric view: the player position, or the timer value for
	 * code 000100000001 without an accompaniment file.
	 */
	@Override
	public long getCurrentTime() {
		// 无伴奏时使用计时器的时间，满5分钟自动完成
		int position = getPosition();
		if (m_mediaCode != null && mFiveRunnable != null) {
			if (m_mediaCode.endsWith("000100000001")
					&& AppTools.isNull(m_singleFilename)) {
				position = mFiveRunnable.getTimer();
				// Once the timer thread has stopped it has opened the complete page itself.
				if (position >= N_WorksRecordAct.BASE_MAX_TIME && mFiveRunnable.mIsRunning)
					goToCompletePage(position);
			}
		}
		return position;
	}

	@Override
	public int getVoiceScore() {
		// Returns -1 (no score) without voice capture, without an accompaniment file or for code
		// 000100000001; otherwise the current WaveRecord score.
		int score = -1;
		if (m_mediaCode != null && mWaveRecord != null){
			if (!AppTools.isNull(m_singleFilename) && !m_mediaCode
					.endsWith("000100000001")) {
				score = mWaveRecord.getCurScore();
			}
		}
		return score;
	}

	// 后台下载歌曲，需要刷新进度
	class DownloadRefreshRunnable implements Runnable {
		/**
		 * Polls the download manager every 200 ms until terminated and posts each non-null
		 * progress info to m_refreshProgressHandler, creating the manager if it was missing.
		 */
		private boolean b_is_running = true;

		public void terminate() {
			b_is_running = false;
		}

		@Override
		public void run() {
			while (b_is_running) {
				try {
					Thread.sleep(200);// 刷新频率
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (m_downloadManager == null) {
					m_downloadManager = DownLoadManager.getInstance(N_WorksRecordAct.this);
				}
				SongMediaInfo info = m_downloadManager.getOneDownloadProgress(m_mediaCode);
				if (info != null) {
					Message msg = Message.obtain();
					msg.obj = info;
					m_refreshProgressHandler.sendMessage(msg);
				}
			}
			return;
		}
	}

}
