/*
 * Runs the screen shown after a recording ends: it starts a transcoding service, plays back the
 * result with scrolling lyrics (and video on a SurfaceView for record type 1), and offers save,
 * re-record, ringtone cutting, upload and sharing. An action chosen before transcoding finishes is
 * stored in mCommond and replayed when the service's completion message reaches mTransformHandler.
 * Uploading sends the video file first when there is one, then the works package; that reply
 * supplies the works ID and share URL, a share registration follows, and its reply re-enters the
 * click method for mShareType. Boolean flags for saved, transformed and uploaded state steer these
 * steps.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadFilePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AutoTransformService;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SharePopupWindow;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.util.BitmapUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 录制完成页面，自定义弹框
 */
public class N_RecordCompleteAct extends BaseActivity implements View.OnClickListener,
        LrcAutoScrollTextView.OnTimeChangerListener, SeekBar.OnSeekBarChangeListener, OnHttpResponseListener,
        OnHttpPostListener, AppShare.IAuthListener, AutoTransformService.ITransformCompleteListener,
        AsyncLoadImage.CallBack {

    /**
     * Bundle keys shared with the neighbouring screens: initData reads the score, average and
     * duration under these names, and gotoUpload writes the same three again for
     * WorksUploadActivity.
     */
    public static final String KEY_WORKS_SCORE = "key_works_score"; // 分数
    public static final String KEY_AVER_SCORE = "key_aver_score"; // 平均分
    public static final String KEY_WORKS_DURATION = "key_works_duration"; // 时长

    /**
     * KEY_WORKS_SAVE_FILE names the output path handed to the transcoding service in
     * startServiceToTransform.
     */
    public static final String KEY_WORKS_SAVE_FILE = "key_works_save_file"; // 转码保存文件名称
    public static final String KEY_WORKS_IS_WIRED = "key_works_is_wired"; // 是否有线耳机

    private LrcAutoScrollTextView mLrcAutoView; // 歌词view
    private SeekBar mSeekbar;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private N_CustomPopView mSaveDialog;// 保存作品弹出框
    private N_CustomPopView mExitDialog;// 退出弹出框
    private ProgressDialog mProgressDialog;
    private ProgressDialog mUploadProgressDialog; // 上传等待框
    private SharePopupWindow mSharePopupWindow; // 分享窗体
    private AsyncLoadImage mLoad;

    /** 屏幕宽度 */
    private int mScreenWidth;

    /** 录制之前的页面传递过来的数据 */
    private String from; 

    /** mHeadBitmap用户头像 */
    private Bitmap mHeadBitmap;

    /** 分享类型,比如微信,QQ,新浪等等 */
    private int mShareType;
    /**
     * State flags that the actions branch on: mIsSaved switches file paths from the temporary
     * record files to the timestamped copies, while mIsTransformCompleted and mIsTransformError
     * decide whether an action runs now, waits behind the progress dialog, or is refused with a
     * toast.
     */
    private boolean mIsSaved = false; // 是否已保存
    private boolean mIsCreate = false; // 是否第一次进入
    /**
     * Set only by successful upload replies (code 237 for the video, 21 for the works), so a
     * repeated upload or share skips the parts already sent.
     */
    private boolean mIsVideoUpload; // 视频是否已经上传
    private boolean mIsWorksUpload; // 作品是否已经上传
    private boolean mIsCheckBinding; // 是否是从查询绑定回来的
    /**
     * Guards countProgressMax so the progress total is computed once per screen, from the file
     * sizes at the first upload attempt.
     */
    private boolean mIsCountMax; // 是否已经计算进度条最大值
    private boolean mIsTransformCompleted; // 是否转码已完成
    private boolean mIsTransformError; // 是否转码出错
    private boolean m_isWiredOn = false; // 是否插了耳机
    private boolean m_isMusicPlaying = false; // 音乐是否在播放中
    private boolean m_isNeedTransform = true; // 是否需要转码
    /**
     * m_isDrage is true while the seek bar thumb is held, which stops the timer handler from
     * moving it; m_isDrageChange tells the next musicPlay call that it comes from a released drag
     * and must seek instead of toggling.
     */
    private boolean m_isDrageChange = false; // 拖动后改变值
    private boolean m_isDrage = false; // 是否拖动

    private String m_kscFilename; // ksc 歌词文件
    private String mUsePhone; // 彩铃绑定的移动电话
    private String m_songName; // 歌名
    private String m_singerName; // 歌手名
    private String mMvWorksFilename; // 视频作品保存的路径
    private String m_worksFilename; // 作品文件保存路径
    private String m_singleFilename; // 伴奏文件路径
    private String mRemoteFilename; // 上传之后的视频作品远程文件位置
    private String m_mediaCode; // mv code
    private String m_defeatCount; // "击败了全国" 字符串
    private String m_shareContent; // 分享的内容
    private String mUserName; // 用户昵称
    private String mShareUrl; // 分享的url
    private String mShareMD5; // 分享的MD5
    private String mWorksID; // 作品ID
    private WorksInfo mWorksInfo; // 作品信息
    private AppShare mAppShare;

    /**
     * Set once in initData; onClick ignores every tap during the first 1000 ms after that, and the
     * value is not refreshed later.
     */
    private long m_startTime; // 避免快速点击
    /**
     * Starts as the millisecond timestamp taken in initData; saveWorkImmi only regenerates it when
     * it is zero, and the same value goes out as the local works id in the upload request, both
     * stored records and the upload screen's bundle.
     */
    private long m_local_works_id; // 作品ID 第一次上传时为本地时间戳

    /**
     * Pending action replayed when transcoding completes: 0 save, 1 initToMusic, 2 gotoCutAct, 3
     * uploadForHandler, 4 gotoUpload; -1 means nothing is waiting.
     */
    private int mCommond = -1; // 记录当前需要执行的动作
    private int m_worksScore = 0; // 作品分数
    private int m_averScore = 0; // 作品平均分
    private int m_worksDuration = 0; // 作品长度
    private int m_frequency = 0; // 作品的频率
    private int mRecordType; // 作品类型 视频和音频
    /**
     * 10000 marks the gap as not yet measured; initDis replaces it only when the top layout is
     * taller than it is wide, and showMvView and hideMvView do nothing while it is still 10000.
     */
    private int mDis = 10000; // 视频显示时,top和bottom的差值
    /**
     * Passed through unchanged from the incoming bundle to the saved record, the upload request
     * (video recordings only) and WorksUploadActivity.
     */
    private int m_rotate; // 视频旋转参数
    /**
     * mIsSurfaceCreated follows the surface's lifetime; mHasShowVideoView makes the layout change
     * and video player creation happen once, on the first surface creation.
     */
    private boolean mIsSurfaceCreated = false; // 是否surface已经创建
    private boolean mHasShowVideoView = false; // 是否已经尝试显示视频

    private MusicPlayer m_musicPlayer; // 音乐播放器
    private MusicPlayer m_player; // 视频播放器

    private MusicTimerTask m_timerTask;// 播放计时器
    private Timer m_timer;// 播放计时器
    private OnePhoneStateListener mPhoneStateListener; // 来电监听器

    /** 视频上传监听器 */
    private HttpComm.OnProgressListener mVideoProgressListener = new HttpComm.OnProgressListener() {
        // Reports bytes sent for the video file; type 1 makes changeUploadDialogProgress measure
        // it against the combined audio and video total. A length of zero or less is ignored.
        @Override
        public void onProgressChange(int current, int length) {
            if (length > 0) {
                changeUploadDialogProgress(current, length, 1);
            }
        }
    };
    /** 音频上传监听器 */
    private HttpComm.OnProgressListener mAudioProgressListener = new HttpComm.OnProgressListener() {
        // Reports bytes sent for the works package; for a video recording, type 0 makes the video
        // size count as already done before this file's bytes are added.
        @Override
        public void onProgressChange(int current, int length) {
            if (length > 0) {
                changeUploadDialogProgress(current, length, 0);
            }
        }
    };

    /**
     * Set true just before code hides the upload dialog, so its dismiss listener can tell that
     * apart from the user closing it, which cancels both network connections.
     */
    private boolean mIsHideDialog = false;

    /**
     * Result of the shares started in appShare with this handler: what 1 shows success with the
     * target name from obj and leaves through gotoPrePage, what 2 shows failure and stays on this
     * screen.
     */
    private Handler mShareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppTools.showTost("耶!" + msg.obj.toString() + "分享成功");
                    gotoPrePage();
                    break;
                case 2:
                    AppTools.showTost(msg.obj.toString() + "分享失败,请稍后再试");
                    break;
            }
        }
    };
    /**
     * Result of the type 5 share passed to shareToQQZone: arg1 1 picks the friend success text,
     * any other value the space text; what 0 is a failure toast, what 1 a success toast followed
     * by gotoPrePage.
     */
    private Handler mQQHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                int type = msg.arg1;
                int what = msg.what;
                String textError = "分享失败";
                String textSuccess;
                if (type == 1) {
                    textSuccess = "耶！QQ分享成功";
                } else {
                    textSuccess = ("耶！QQ空间分享成功");
                }
                if (what == 0) {
                    AppTools.showTost(textError);
                } else if (1 == what) {
                    AppTools.showTost(textSuccess);
                    gotoPrePage();
                }
            }
        }
    };

    /**
     * Surface lifecycle for video playback; the video player takes the holder when it is created,
     * so player creation waits for surfaceCreated.
     */
    private SurfaceHolder.Callback mMvSurfaceCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mIsSurfaceCreated = true;
            mSurfaceHolder = holder;
            // initDis is retried on each surface creation until a gap has been measured.
            if (mDis == 10000) {
                initDis();
            }

            // Audio-only recordings (any type other than 1) never get a video player; for video,
            // showMvView resizes the layouts and a fresh player is bound to this holder once.
            if (mRecordType == 1 && !mHasShowVideoView) {
                showMvView();
                initMvPlayer();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mIsSurfaceCreated = false;
        }
    };

    // 转码Handler
    private Handler mTransformHandler = new Handler() {
        // Receives what the onTransform callbacks post. what 1 carries a percentage in arg1 (100
        // or more closes the dialog, a negative value reports failure), what 2 marks completion
        // and replays mCommond, what 3 marks an error so later actions are refused.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {
                    int position = msg.arg1;
                    int total = msg.arg2;
                    if (position >= 100) {// 100%的进度不显示
                        hideProgressDialog();
                    } else if (position < 0) {// 小于0为错误
                        hideProgressDialog();
                        AppTools.showTost("录制失败，请返回录制页面重新录制");
                    } else {
                        changePopWindowProgress(position, total);
                    }
                } else if (msg.what == 2) {
                    // Set before dispatching so that saveWorkImmi, called by the branches below,
                    // also clears m_isNeedTransform.
                    mIsTransformCompleted = true;
                    // For the fixed media code each command opens the naming dialog, whose type
                    // runs the same follow-up after saving: command 0 uses type 0, 1 uses 4, 2
                    // uses 2, 3 uses 3 and 4 uses 1. Other codes save at once and act; command 0
                    // saves only if not already saved.
                    if (mCommond == 0) {
                        if (!mIsSaved) {
                            if ("000100000001".equals(m_mediaCode)) {
                                showSaveDialog(0);
                            } else {
                                saveWorkImmi();
                            }
                        }
                    } else if (mCommond == 1) {// 开始配乐跳转

                        if ("000100000001".equals(m_mediaCode)) {
                            showSaveDialog(4);
                        } else {
                            initToMusic();
                        }
                    } else if (mCommond == 2) {

                        if ("000100000001".equals(m_mediaCode)) {
                            showSaveDialog(2);
                        } else {
                            saveWorkImmi();
                            gotoCutAct(m_mediaCode, m_singerName, m_songName, null, m_worksFilename, mUsePhone);
                        }
                    } else if (mCommond == 3) {// 需要上传作品

                        if ("000100000001".equals(m_mediaCode)) {
                            showSaveDialog(3);
                        } else {
                            saveWorkImmi();
                            uploadForHandler();
                        }
                    } else if (mCommond == 4) {
                        if ("000100000001".equals(m_mediaCode)) {
                            showSaveDialog(1);
                        } else {
                            saveWorkImmi();
                            gotoUpload();
                        }
                    }
                } else if (msg.what == 3) {
                    hideProgressDialog();
                    mIsTransformError = true;
                }

            }
        }
    };
    /**
     * Deferred work: what 1 starts the upload (sent 500 ms late by uploadForHandler), what 2
     * registers the share after the upload reply, what 3 saves and, when arg1 is 1, also uploads.
     */
    private Handler mCommonHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {
                    uploadImme();
                } else if (msg.what == 2) {
                    setWorksToShare(mShareMD5, m_shareContent);
                } else if (msg.what == 3) {
                    saveWorkImmi();
                    int command = msg.arg1;
                    if (command == 1) {
                        uploadForHandler();
                    }
                }
            }
        }

    };

    /**
     * Runs for each 40 ms timer tick while audio plays; skipped during a drag so the thumb is not
     * pulled away from the finger. The max is reset to the recorded duration on every tick, and
     * the time label changes only when getShowTime returns text.
     */
    private Handler m_MusicHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!m_isDrage && m_isMusicPlaying) {
                if (mSeekbar == null) {
                    mSeekbar = (SeekBar) findViewById(R.id.n_seekbar);
                }
                mSeekbar.setMax(m_worksDuration);
                int position = getMusicPosition();
                mSeekbar.setProgress(position);

                String time = getShowTime();
                if (time != null) {
                    CommonUI.setTextViewString(N_RecordCompleteAct.this, R.id.tv_timer, time);
                }
            }
        }
    };
    /**
     * mProgress and mPbCount drive the slow synthetic advance in changePopWindowProgress and are
     * reset whenever either progress dialog is hidden; mUploadCount allows one automatic retry of
     * a failed works upload.
     */
    private int mProgress;
    private int mUploadCount = 0;
    /** 进度条最大值 */
    private long mProgressMax;
    /** 进度条的记步值，达到一定值后进度条才前进 */
    private int mPbCount;

    /**
     * Only the layout and the keep-screen-on flag are set here; the rest of setup waits for the
     * first onResume, signalled by mIsCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_record_complete"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppTools.setGlobalControlIsLock(true);
        // One-time setup on the first resume. initData must come first: it reads the intent, sizes
        // from the screen, builds the output file names and creates the music player that the
        // service start and initView rely on.
        if (mIsCreate) {
            mIsCreate = false;
            initData();
            startServiceToTransform();
            initView();
            initListener();
            createPhoneListener();
        }
        // onPause clears the service listener, so it is re-registered on each resume until
        // transcoding has either finished or failed. When the service singleton does not exist
        // yet, a background thread polls for it.
        if (!mIsTransformCompleted && !mIsTransformError) {
            AutoTransformService service = AutoTransformService.getInstance();
            if (service != null) {
                service.setTransformListener(N_RecordCompleteAct.this);
                if (!service.isStartedTransform()) {
                    service.startTransform();
                }
            } else {
                threadSetTransformListener();
            }
        }
        loadHeadBitmap();
    }

    /**
     * Polls every 500 ms for the service singleton, then registers this activity and starts
     * transcoding if it has not started. The loop ends only on success or interruption; nothing
     * limits the number of tries.
     */
    private void threadSetTransformListener() {
        // 在service没有生成的情况下尝试去设置监听器
        Thread setTransformListenerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isSet = false;

                while (!isSet) {
                    try {
                        Thread.sleep(500);
                        AutoTransformService service = AutoTransformService.getInstance();
                        if (service != null) {
                            isSet = true;
                            service.setTransformListener(N_RecordCompleteAct.this);

                            if (!service.isStartedTransform()) {
                                service.startTransform();
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        });
        setTransformListenerThread.start();
    }

    /**
     * Detaching here pairs with the re-registration in onResume; playback is stopped so it does
     * not continue behind another screen.
     */
    @Override
    protected void onPause() {
        AutoTransformService service = AutoTransformService.getInstance();
        if (service != null) {
            service.setTransformListener(null);
        }
        musicStop();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tears down in order: releases the global view lock, broadcasts the service stop, closes the
     * transcoding dialog, stops playback, releases the music player and timer, the video player,
     * the call listener and the lyric view.
     */
    protected void onDestroy() {
        AppTools.setGlobalViewIsLock(false);
        stopServiceToTransform();
        super.onDestroy();
        hideProgressDialog();
        musicStop();
        releaseMusicTimer();
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
        if (mPhoneStateListener != null) {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
        if (mLrcAutoView != null) {
            mLrcAutoView.release();
        }
    }

    /** 退出 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same unsaved-work check as the back icon instead of finishing at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            eixtSystem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 初始化数据 */
    private void initData() {
        // The screen width in pixels sizes the lyrics view, the play button, the surface and the
        // video layouts.
        DisplayMetrics dpm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpm);
        mScreenWidth = dpm.widthPixels;
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave every number at zero and every string null; mRecordType 0 then
        // takes the audio-only paths.
        if (bundle != null) {
            mRecordType = bundle.getInt("key_record_type");
            m_worksScore = bundle.getInt(KEY_WORKS_SCORE);
            m_averScore = bundle.getInt(KEY_AVER_SCORE);
            m_worksDuration = bundle.getInt(KEY_WORKS_DURATION);
            m_frequency = bundle.getInt("works_record_frequency");
            m_mediaCode = bundle.getString("media_code");
            m_songName = bundle.getString("song_name");
            m_singerName = bundle.getString("singer_name");
            m_kscFilename = bundle.getString("ksc_filename");
            m_isWiredOn = bundle.getBoolean("works_is_wired_headseton");
            m_singleFilename = bundle.getString("works_record_accompany");
            m_rotate = bundle.getInt("video_rotate");
            from = bundle.getString("from");
        }
        // One timestamp T names both outputs, T.mp3 and T.mp4 in the record directory, so a saved
        // audio file and its video share a base name; saveWorkImmi later renames the temporary
        // record files to these paths.
        long dis = System.currentTimeMillis();
        m_worksFilename = HomeConstant.getRecordDir() + "/" + dis + ".mp3";
        mMvWorksFilename = HomeConstant.getRecordDir() + "/" + dis + ".mp4";
        m_startTime = System.currentTimeMillis();
        m_local_works_id = System.currentTimeMillis();
        // The music player is created here, before initView, because initView calls getShowTime,
        // which formats differently once a player exists.
        initMusicPlayer();
        initShare();
    }

    private void initView() {
        mLrcAutoView = (LrcAutoScrollTextView) findViewById(R.id.lrc_auto_scroll);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLrcAutoView.getLayoutParams();
        params.width = mScreenWidth;
        params.height = mScreenWidth;
        mLrcAutoView.setLayoutParams(params);
        ImageView control = (ImageView) findViewById(R.id.iv_control);
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
        // The play button is scaled to 108/720 of the screen width, e.g. a 720 px screen gives 108
        // px and a 1080 px screen gives 162 px.
        controlParams.width = mScreenWidth * 108 / 720;
        controlParams.height = mScreenWidth * 108 / 720;
        control.setLayoutParams(controlParams);
        CommonUI.setTextViewString(this, R.id.tv_songname, m_songName);
        // For the fixed media code the score overlay is hidden; any other code shows the song,
        // score, average and a generated ranking.
        if ("000100000001".equals(m_mediaCode)) {
            CommonUI.setViewVisable(this, R.id.layout_pop, false);
        } else {
            TextView songText = (TextView) findViewById(R.id.tv_song_info);
            songText.setSelected(true);
            songText.setText("《" + m_songName + "》");
            TextView scoreText = (TextView) findViewById(R.id.tv_score);
            scoreText.setText("得分为 " + m_worksScore + "分");
            TextView averText = (TextView) findViewById(R.id.tv_aver_score);
            averText.setText("平均分为 " + m_averScore + "分");
            initScoreRanking(m_worksScore);
        }

        // Default share text; setShareWords replaces it with the nickname and share URL after a
        // successful upload.
        m_shareContent = "我通过# 卡拉OK #录制的# " + m_songName + " #唱的不错哦,赶快来听听吧。";
        // Prefetches the phone used for ringtone cutting. Logged-out users look it up in the local
        // cache under the IMSI; logged-in users run queryAccountBound with mIsCheckBinding true,
        // which suppresses its progress view and any navigation.
        if (!Home.getInstance(this).getHomeModel().isLogin()) {
            String imsi = CommonTools.getImsi(this);
            if (!AppTools.isNull(imsi)) {
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                String phone = null;
                if (jCache != null) {
                    phone = jCache.getData(imsi);
                }
                if (!AppTools.isNull(phone)) {
                    mUsePhone = phone;
                }
            }
        } else {
            mIsCheckBinding = true;
            queryAccountBound();
        }
        mSeekbar = (SeekBar) findViewById(R.id.n_seekbar);
        mSeekbar.setOnSeekBarChangeListener(this);
        initSurfaceView();

        // 初始化分享列表
        initSharePopView();
        CommonUI.setTextViewString(this, R.id.tv_timer, getShowTime());
    }

    /**
     * The share sheet view is inflated once and reused; each share button and the popup itself
     * route back to onClick, which dispatches by view id.
     */
    private void initSharePopView() {
        // 初始化分享列表
        View popView = LayoutInflater.from(this).inflate(
                MyReSources.getIdByName(getApplicationContext(), "layout", "ack_upload_share_pop"), null);
        CommonUI.setViewOnClick(popView, R.id.tv_more, this);
        CommonUI.setViewOnClick(popView, R.id.tv_cancel, this);
        CommonUI.setViewOnClick(popView, R.id.iv_share_pop_ack, this);
        CommonUI.setViewOnClick(popView, R.id.iv_share_pop_sina, this);
        CommonUI.setViewOnClick(popView, R.id.iv_share_pop_tencent, this);
        mSharePopupWindow = new SharePopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mSharePopupWindow.setOnclickListener(this);
    }

    // 显示分享界面
    private void showSharePopView() {
        // Anchored to the bottom layout and always reopened in the recommended state rather than
        // the expanded one.
        LinearLayout bottomMv = (LinearLayout) findViewById(R.id.layout_bottom);

        if (bottomMv != null && mSharePopupWindow != null) {
            showRecommendShareView();
            mSharePopupWindow.showAtLocation(bottomMv, Gravity.BOTTOM, 0, 0);
        }
    }

    // 隐藏分享界面
    private void hideSharePopView() {
        if (mSharePopupWindow != null) {
            mSharePopupWindow.dismiss();
        }
    }

    /** 创建来电监听器 */
    public void createPhoneListener() {
        // Registered once during setup; onDestroy unregisters it with LISTEN_NONE.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new OnePhoneStateListener();
        telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /** 监听电话的来电情况，防止来电时播放器仍在继续播放 */
    private class OnePhoneStateListener extends PhoneStateListener {
        /**
         * Only ringing is handled: playback pauses and is not resumed when the call ends.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 来电时暂停播放
                    musicPause();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_back, this);
        CommonUI.setViewOnClick(this, R.id.iv_upload, this);
        CommonUI.setViewOnClick(this, R.id.iv_save, this);
        CommonUI.setViewOnClick(this, R.id.iv_control, this);
        CommonUI.setViewOnClick(this, R.id.iv_rerecord, this);
        CommonUI.setViewOnClick(this, R.id.tv_set_crbt, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Taps in the first second after initData are dropped. Several routes share one pattern:
        // if transcoding is done they act now, otherwise they store mCommond and show the waiting
        // dialog, or show a toast after a transform error.
        if (System.currentTimeMillis() - m_startTime >= 1000) {
            if (viewId == R.id.iv_back) {
                eixtSystem();
            } else if (viewId == R.id.iv_upload) {
                // Uploading requires login; a logged-out user is sent to the login type screen and
                // nothing is queued.
                if (!Home.getInstance(this).getHomeModel().isLogin()) {
                    Home.getInstance(this).getHomeView()
                            .appShowWindow(N_RecordCompleteAct.this, LoginTypeActivity.class);
                } else {
                    clickToAck();
                }
            } else if (viewId == R.id.tv_more) {// 更多
                showMoreShareView();
            } else if (viewId == R.id.tv_cancel) {// 取消
                hideSharePopView();
            } else if (viewId == R.id.iv_share_pop_ack) {// ack
                hideSharePopView();
                clickToAck();
            } else if (viewId == R.id.iv_share_pop_sina) {// 新浪
                hideSharePopView();
                clickToSina();
            } else if (viewId == R.id.iv_share_pop_tencent) {// 腾讯
                hideSharePopView();
                clickToTencentWeibo();
            } else if (viewId == R.id.iv_share_pop_message) {// 短信
                hideSharePopView();
                clickToMessage();
            } else if (viewId == R.id.iv_save) {
                mCommond = 0;
                if (mIsTransformCompleted) {
                    if (mIsSaved) {
                        AppTools.showTost("当前作品已经保存，无需重复保存!");
                    } else {
                        if ("000100000001".equals(m_mediaCode)) {
                            showSaveDialog(0);
                        } else {
                            saveWorkImmi();
                        }
                    }
                } else {
                    if (!mIsTransformError) {
                        showProgressDialog();
                    } else {
                        AppTools.showTost("转码出现异常，请返回重录");
                    }
                }
            } else if (viewId == R.id.iv_control) {
                // Playback needs the transcoded mp3, so until transcoding completes the request
                // waits as command 1.
                mCommond = 1;
                if (mIsTransformCompleted) {
                    initToMusic();
                } else {
                    showProgressDialog();
                }
            } else if (viewId == R.id.iv_rerecord) {
                // Re-recording asks the recorder singleton to cancel its file copy, ignoring any
                // exception, then leaves through onBackPressed without the unsaved-work prompt.
                try {
                    WaveRecord record = WaveRecord.getInstance();
                    record.setCancleCopyFle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onBackPressed();
            } else if (viewId == R.id.tv_set_crbt) {
                checkCrbtInfo();
            }
        }
    }

    // 初始化分享信息
    private void initShare() {
        // Share clients are created here during setup, and again lazily by appShare and the login
        // callbacks if mAppShare is still null.
        mAppShare = new AppShare();
        mAppShare.initQQShare(this);
        mAppShare.initYXShare(this);
        mAppShare.registerAppToWX(this);
    }

    /** 加载微信用的Bitmap */
    private void loadHeadBitmap() {
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(N_RecordCompleteAct.this);
        UserInfo ui = Home.getInstance(this).getHomeModel().getUserInfo();
        String userLogo = null;
        if (ui != null) {
            userLogo = ui.m_logo;
        }
        // A non-null return from load is used at once; otherwise the bitmap is delivered through
        // onLoaded. Without a logo the previous bitmap, or none, stays; share type 7 then falls
        // back to the app icon.
        if (userLogo != null) {
            Bitmap bm = mLoad.load(AppTools.getTagImageUrl(userLogo, 2), userLogo, 0, 0,
                    N_RecordCompleteAct.this);
            if (bm != null) {
                mHeadBitmap = bm;
            }
        }
    }

    @Override
    public void onLoaded(Bitmap bm, Object tag) {
        if (bm != null && tag != null) {
            mHeadBitmap = CommonTools.smallBitmap(bm, .2f);
        }
    }

    /** 显示常用分享状态 */
    private void showRecommendShareView() {
        // The recommended and expanded share sets occupy the same place and are toggled by
        // visibility; the more link is shown only in the recommended state.
        if (mSharePopupWindow != null) {
            View view = mSharePopupWindow.getContentView();
            if (view != null) {
                View layoutMore = view.findViewById(R.id.layout_share_center);
                View layoutRecommend = view.findViewById(R.id.layout_recommed_share);
                View tvMore = view.findViewById(R.id.tv_more);
                layoutMore.setVisibility(View.INVISIBLE);
                layoutRecommend.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 显示更多分享状态 */
    private void showMoreShareView() {
        if (mSharePopupWindow != null) {
            View view = mSharePopupWindow.getContentView();
            if (view != null) {
                View layoutMore = view.findViewById(R.id.layout_share_center);
                View layoutRecommend = view.findViewById(R.id.layout_recommed_share);
                View tvMore = view.findViewById(R.id.tv_more);
                layoutMore.setVisibility(View.VISIBLE);
                layoutRecommend.setVisibility(View.INVISIBLE);
                tvMore.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** 查询作品信息 */
    private void queryWorksInfo(String worksID) {
        // Skipped for a null or empty id; the reply arrives as code 22 in onHttpRespondContent.
        if (!AppTools.isNull(worksID)) {
            String userID = Home.getInstance(this).getHomeModel().getUserId();
            Home.getInstance(this).getHomeInterface().queryWorksInfo(N_RecordCompleteAct.this, userID, worksID, this);
        }
    }

    /** 上传作品 */
    private void uploadWorks() {
        // Saves first if needed, then defers the upload through uploadForHandler; while
        // transcoding runs it waits as command 3. For the fixed media code the naming dialog (type
        // 3) saves and uploads once a name is confirmed.
        if (mIsTransformCompleted) {
            if (mIsSaved) {
                uploadForHandler();
            } else {
                if ("000100000001".equals(m_mediaCode)) {
                    showSaveDialog(3);
                } else {
                    // 自由录制
                    saveWorkImmi();
                    uploadForHandler();
                }
            }
        } else {
            if (!mIsTransformError) {
                mCommond = 3;
                showProgressDialog();
            } else {
                AppTools.showTost("转码出现异常，请返回重录");
            }
        }
    }

    /**
     * Posts what 1 to mCommonHandler with a 500 ms delay; uploadImme runs from there.
     */
    private void uploadForHandler() {
        if (mCommonHandler != null) {
            Message msg = Message.obtain();
            if (msg == null) {
                msg = new Message();
            }
            msg.what = 1;
            mCommonHandler.sendMessageDelayed(msg, 500);
        }
    }

    /** 上传 */
    private void uploadImme() {
        // Video recordings upload the video file first unless mIsVideoUpload says it is already on
        // the server, and a non-Wi-Fi network asks for confirmation before that first video
        // upload. The saved copy is used once mIsSaved is set, otherwise the temporary record
        // file.
        if (mRecordType == 1) {
            if (!mIsVideoUpload) {
                boolean isWifi = AppTools.isWifi(N_RecordCompleteAct.this);
                if (!isWifi) {
                    // 显示移动数据网络上传提示
                    showUploadHttpHint();
                } else {
                    if (mIsSaved) {
                        uploadVideoFile(m_worksFilename, mMvWorksFilename);
                    } else {
                        uploadVideoFile(m_worksFilename, HomeConstant.getRecordVideofilename());
                    }
                }
            } else {
                if (mIsSaved) {
                    uploadVideoFile(m_worksFilename, mMvWorksFilename);
                } else {
                    uploadVideoFile(m_worksFilename, HomeConstant.getRecordVideofilename());
                }
            }
        } else {
            uploadWorks(m_worksFilename);
        }
    }

    /** 显示移动数据网络上传提示 */
    private void showUploadHttpHint() {
        // Confirming uploads the same file choice as uploadImme; the other two buttons only close
        // the dialog, so nothing is sent.
        final N_CustomPopView dialog = new N_CustomPopView(N_RecordCompleteAct.this, R.style.ack_noTitleDialog);
        dialog.setPopType(2);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.iv_cancel) {
                    dialog.dismiss();
                } else if (viewId == R.id.tv_sure) {
                    dialog.dismiss();
                    if (mIsSaved) {
                        uploadVideoFile(m_worksFilename, mMvWorksFilename);
                    } else {
                        uploadVideoFile(m_worksFilename, HomeConstant.getRecordVideofilename());
                    }

                } else if (viewId == R.id.tv_cancel) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setClickListener(clickListener);
        dialog.setTitleString("网络提示");
        dialog.setSureTextString("继续上传");
        dialog.setCancelTextString("稍后上传");
        ArrayList<String> list = new ArrayList<String>();
        list.add("检测当前不是WIFI环境，为节省流量，");
        list.add("建议使用无线网络(WIFI)上传!");
        dialog.setHintString(list, 1);
        dialog.setIsShowControl(false);
        dialog.show();
    }

    /** 录音上传作品 */
    private void uploadWorks(String filename) {
        // The progress total is fixed on the first attempt only; later calls, including the retry
        // in onException, reuse it.
        if (mIsAbleToUpload(filename)) {
            if (!mIsCountMax) {
                countProgressMax(filename, null);
                mIsCountMax = true;
            }
            packageUploadWork(filename);
        }
    }

    /** 录视频上传作品 */
    private void uploadVideoFile(String audiofile, String videofile) {
        if (mIsAbleToUpload(audiofile)) {
            // When the video is already uploaded only the works package is sent. Otherwise the
            // video must exist, be at least 1000 bytes and a user ID must be present; its reply
            // (code 237) stores the remote path and continues with uploadWorks.
            if (mIsVideoUpload) {
                if (!mIsCountMax) {
                    countProgressMax(audiofile, null);
                    mIsCountMax = true;
                }
                packageUploadWork(audiofile);
            } else {
                if (!AppTools.isNull(videofile)) {
                    String userID = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserId();
                    if (!AppTools.isNull(userID)) {
                        File file = new File(videofile);
                        if (videofile.length() > 0 && file.exists() && file.length() >= 1000) {
                            // The remote name is the local-data prefix, the user ID and a fresh
                            // millisecond timestamp, e.g. prefix/42/T.mp4 for user 42.
                            String remotePath = AppTools.getLocalData() + "/" + userID + "/"
                                    + System.currentTimeMillis() + ".mp4";
                            if (!mIsCountMax) {
                                countProgressMax(audiofile, videofile);
                                mIsCountMax = true;
                            }
                            showUploadProgressDialog();
                            setUploadDialogTitle("正在为您上传，请稍后");
                            setUploadDialogProgress(1, 100);
                            Home.getInstance(N_RecordCompleteAct.this).getHomeInterface()
                                    .upLoadFile(N_RecordCompleteAct.this, userID, videofile, remotePath, this,
                                            mVideoProgressListener);
                        } else {
                            // A missing or short file is reported with a toast listing each check
                            // that failed.
                            String log = "";
                            if (videofile.length() < 0) {
                                log += "路径不对";
                            }
                            if (!file.exists()) {
                                log += " 文件不存在";
                            }
                            if (file.length() < 1000) {
                                log += " 文件长度不正确";
                            }
                            AppTools.showTost(log);
                        }

                    }
                }
            }
        }
    }

    /** 打包上传作品 */
    private void packageUploadWork(String filename) {
        // Builds the upload request from the recording's metadata; the remote mp3 name takes a new
        // millisecond timestamp on each call, so a retry asks for a different name.
        String userID = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserId();
        UploadWorksRequestPackage req = new UploadWorksRequestPackage();
        req.m_file_name = filename;
        req.m_is_open = 1; // 上传到服务器的作品是否公开
        req.m_local_works_id = "" + m_local_works_id;
        req.m_mv_id = m_mediaCode;
        req.m_user_id = userID;
        req.m_mark = m_worksScore;
        req.m_avgMark = m_averScore;
        req.m_works_name = m_songName;
        req.m_defeat_count = m_defeatCount;
        String versionCode = CommonTools.getVersionName(N_RecordCompleteAct.this);
        req.m_version_code = versionCode;
        req.m_if_point = 1;
        String fileUrl = AppTools.getLocalData() + "/" + userID + "/" + System.currentTimeMillis() + ".mp3";
        req.m_works_path = fileUrl;
        req.mDuration = m_worksDuration;
        String code = AppTools.getConfigCode(N_RecordCompleteAct.this);
        req.mStoreCode = code;

        UserInfo ui = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserInfo();
        if (ui != null) {
            String name = ui.m_nick_name;
            String logo = ui.m_logo;
            if (name == null) {
                name = "";
            }
            if (logo == null) {
                logo = "";
            }
            req.nick_name = name;
            req.logo = logo;
        }
        // Without a remote video path the works go up as audio (m_isVideo 0) and the dialog starts
        // at 1 of 100. With one, a video recording sends m_isVideo 1 and its rotation, while an
        // audio recording still sends 0 but includes the path.
        if (AppTools.isNull(mRemoteFilename)) {
            req.m_isVideo = 0;
            showUploadProgressDialog();
            setUploadDialogTitle("正在为您上传，请稍后");
            setUploadDialogProgress(1, 100);
        } else {
            // 是否是视频
            if (mRecordType == 1) {
                req.m_isVideo = 1;
                req.m_rotate = m_rotate;
            } else {
                req.m_isVideo = 0;
            }
            req.m_videoFilename = mRemoteFilename;
            showUploadProgressDialog();
            setUploadDialogTitle("正在为您上传，请稍后");
        }
        Home.getInstance(N_RecordCompleteAct.this).getHomeInterface()
                .uploadMyWorks(N_RecordCompleteAct.this, req, mAudioProgressListener, null, this);
    }

    /** 检查是否能够开始上传 */
    private boolean mIsAbleToUpload(String filename) {
        // True only for an existing file of at least 1000 bytes plus a non-empty user ID. A null
        // or empty name returns false silently; a missing or short file shows the damaged-file
        // toast.
        boolean result = false;
        if (!AppTools.isNull(filename)) {
            File file = new File(filename);
            if (file.exists() && file.length() >= 1000) {
                String userID = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserId();
                if (!AppTools.isNull(userID)) {
                    result = true;
                }
            } else {
                result = false;
                AppTools.showTost("源文件已损坏,请返回重试");
            }
        }
        return result;
    }

    /** 计算进度条最大值 */
    private void countProgressMax(String audiofile, String videofile) {
        // Bytes the progress dialog measures against. For a video recording not yet uploaded it is
        // audio plus video, e.g. 2,000,000 + 8,000,000 = 10,000,000; otherwise just the audio
        // size. File.length gives 0 for a missing file.
        if (mRecordType == 1 && !AppTools.isNull(videofile)) {
            if (mIsVideoUpload) {
                mProgressMax = getAudioFileLength(audiofile);
            } else {
                mProgressMax = getAudioFileLength(audiofile) + getVideoFileLength(videofile);
            }
        } else {
            mProgressMax = getAudioFileLength(audiofile);
        }
    }

    /** 获得音频文件长度 */
    private long getAudioFileLength(String filename) {
        File file = new File(filename);
        return file.length();
    }

    /** 获得视频文件长度 */
    private long getVideoFileLength(String filename) {
        File file = new File(filename);
        return file.length();
    }

    /** 改变上传对话框进度 */
    private void changeUploadDialogProgress(int current, int length, int type) {
        // Maps bytes sent to a percentage of mProgressMax. During the video phase (type 1) current
        // alone counts; in the works phase of a video recording the saved video's length is added.
        // With the 10,000,000 total above, 4,000,000 video bytes show 40, then 1,000,000 package
        // bytes show (1,000,000 + 8,000,000) / 10,000,000 = 90.
        int pos;
        if (mRecordType == 1) {
            if (type == 1 && !mIsVideoUpload) {
                pos = (int) (current * 1.0 / mProgressMax * 100);
            } else {
                long videoFileLength = getVideoFileLength(mMvWorksFilename);
                pos = (int) ((current + videoFileLength) * 1.0 / mProgressMax * 100);

            }
        } else {
            // Audio-only recordings use integer arithmetic, e.g. 500,000 of 2,000,000 bytes gives
            // 25.
            pos = (int) (current * 100 / mProgressMax);
        }
        // Capped at 98 so the bar does not read complete before the server reply hides the dialog.
        if (pos >= 98) {
            pos = 98;
        }
        setUploadDialogProgress(pos, 100);
    }

    /**
     * Reuses one dialog; the title, controls and dismiss listener are reset only when it is not
     * already showing. Clearing mIsHideDialog first means a user dismissal from now on cancels
     * both network connections.
     */
    private void showUploadProgressDialog() {
        mIsHideDialog = false;
        if (mUploadProgressDialog == null) {
            mUploadProgressDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
        }
        if (!mUploadProgressDialog.isShowing()) {
            mUploadProgressDialog.setIsShowControl(false);
            mUploadProgressDialog.setTitleString("正在为您处理，请稍后");
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 用户关闭对话框时取消上传
                    if (!mIsHideDialog) {
                        Home.getInstance(N_RecordCompleteAct.this).getHomeInterface().stopConnect();
                        Home.getInstance(N_RecordCompleteAct.this).getHomeInterface().stopLightConect();
                    }
                }
            };
            mUploadProgressDialog.setOnDismissListener(dismissListener);
            mUploadProgressDialog.show();
        }
    }

    /**
     * Sets mIsHideDialog before dismissing so the listener leaves the connections alone, then
     * resets the synthetic progress counters shared with the transcoding dialog.
     */
    private void hideUploadProgressDialog() {
        mIsHideDialog = true;
        if (mUploadProgressDialog != null) {
            mUploadProgressDialog.dismiss();
        }
        mProgress = 0;
        mPbCount = 0;
    }

    private void setUploadDialogProgress(int pos, int max) {
        if (mUploadProgressDialog != null) {
            mUploadProgressDialog.setProgress(pos, max);
        }
    }

    private void setUploadDialogTitle(String title) {
        if (mUploadProgressDialog != null) {
            mUploadProgressDialog.setTitleString(title);
        }
    }

    /**
     * Each login type stores its expiry as absolute milliseconds in weibo_info.dat; it counts as
     * authorised while that time is not yet past. Unknown types and empty values return false, and
     * a non-numeric stored value makes Long.valueOf throw NumberFormatException.
     */
    private boolean isAuthed(String type) {
        // 获得授权信息
        String expires_in = null;
        if ("sina_weibo".equals(type)) {
            expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", N_RecordCompleteAct.this,
                    "weibo_info.dat");
        } else if ("renren_weibo".equals(type)) {
            expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", N_RecordCompleteAct.this,
                    "weibo_info.dat");
        } else if ("qq_weibo".equals(type)) {
            expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", N_RecordCompleteAct.this,
                    "weibo_info.dat");
        }

        return expires_in != null && !"".equals(expires_in) && Long.valueOf(expires_in) >= System.currentTimeMillis();
    }

    @Override
    public void onComplete(Bundle values) {
        // Called when a listener-based share login finishes: the credentials are written through
        // AppShare under their login type, then startClickShare resumes the share the user asked
        // for.
        String uuid = values.getString("uid");
        String access_token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String loginType = values.getString("login_type");
        // 保存信息
        values.putString("uid", uuid);
        values.putString("access_token", access_token);
        values.putString("expires_in", expires_in);
        values.putString("login_type", loginType);
        if (mAppShare == null) {
            initShare();
        }
        if (mAppShare != null) {
            mAppShare.writeAuthInfo(this, loginType, values);
        }

        // 继续做分享的事情
        startClickShare();
    }

    @Override
    public void onFail() {
        AppTools.showTost("授权失败,请稍候再试");
    }

    /** 分享信息 */
    private void appShare(String content) {
        // Type 0, the in-app upload, needs no external share. siteCode joins the works ID and a
        // channel number with "<>", e.g. works 123 gives "123<>3"; types 4, 5 and 6 build "123<>2"
        // instead.
        if (mShareType != 0) {
            if (mAppShare == null) {
                initShare();
            }
            if (mAppShare != null) {
                String siteCode = mWorksID + "<>" + 3;
                String workName = m_songName;
                if (mShareType == 1) {
                    // 新浪分享
                    mAppShare.sinaShare(N_RecordCompleteAct.this, content, siteCode, workName, mShareHandler);
                } else if (mShareType == 3) {
                    // 人人分享
                    mAppShare.renrenShare(N_RecordCompleteAct.this, content, mShareUrl, siteCode, workName, mShareHandler);
                } else if (mShareType == 2) {
                    // 腾讯微博分享
                    mAppShare.tencentShare(N_RecordCompleteAct.this, content, siteCode, workName, mShareHandler);
                } else if (mShareType == 4 || mShareType == 5) {
                    // QQ和QQ空间的分享
                    shareMessageToQQ();
                } else if (mShareType == 6) {
                    // 微信分享
                    mAppShare.sendMessageToWxSession(content, mWorksID + "<>2", m_songName);
                } else if (mShareType == 7) {
                    // 微信朋友圈
                    UserInfo info = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserInfo();
                    String nickName = "我";
                    if (info != null) {
                        nickName = info.m_nick_name;
                    }
                    // Falls back to the app icon so this share always has a thumbnail.
                    if (mHeadBitmap == null) {
                        mHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_app);
                    }
                    boolean isSuccess = mAppShare.sendMusicToWx(mHeadBitmap, m_songName, nickName, mShareUrl, siteCode,
                            workName);
                    if (!isSuccess) {
                        AppTools.showTost("微信分享失败");
                    }
                } else if (mShareType == 8 || mShareType == 9) {
                    // 易信好友或朋友圈
                    if (mAppShare != null) {
                        // Type 8 maps to target 1 and type 9 to target 0. The thumbnail bytes are
                        // sent only for an existing, unrecycled avatar; the media URL comes from
                        // the queried works info when present, otherwise the share URL fills both
                        // places.
                        int type = 0;
                        if (mShareType == 8) {
                            type = 1; // 分享到好友
                        }
                        byte[] thubBitmap = null;
                        if (mHeadBitmap != null && !mHeadBitmap.isRecycled()) {
                            thubBitmap = BitmapUtil.bmpToByteArray(mHeadBitmap, true);
                        }
                        if (mWorksInfo != null) {
                            mAppShare.shareMusicToYX(type, mShareUrl, mWorksInfo.m_works_media_url, m_songName,
                                    m_singerName, thubBitmap, siteCode, workName);
                        } else {
                            mAppShare.shareMusicToYX(type, mShareUrl, mShareUrl, m_songName, m_singerName, thubBitmap,
                                    siteCode, workName);
                        }
                    }
                }
            }
        }
    }

    // 分享QQ和QQ空间的消息
    private void shareMessageToQQ() {
        // Both targets use the avatar at size tag 1 when there is one. Type 4 links the works
        // media URL from mWorksInfo when the query returned it, else mShareUrl; type 5 puts the
        // share text and URL in the message and reports through mQQHandler.
        String siteCode = mWorksID + "<>2";
        String userLogo = null;
        UserInfo info = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserInfo();
        if (info != null) {
            userLogo = info.m_logo;
        }
        if (mShareType == 4) {
            Bundle params = new Bundle();
            if (mAppShare != null) {
                String worksUrl = mShareUrl;
                if (mWorksInfo != null) {
                    worksUrl = mWorksInfo.m_works_media_url;
                }
                mAppShare.packageQQShareParams(2, params, m_songName,
                        "http://ack.kalaok.example/us", mUserName, (userLogo == null ? "" : AppTools.getTagImageUrl(userLogo,
                                1)), "卡拉OK", worksUrl, 0);
                mAppShare.shareToQQ(params, siteCode, m_songName, N_RecordCompleteAct.this);
            }
        } else if (mShareType == 5) {
            Bundle params = new Bundle();
            if (mAppShare != null) {
                ArrayList<String> imageUrls = new ArrayList<String>();
                if (userLogo != null && AppTools.getTagImageUrl(userLogo, 1) != null) {
                    imageUrls.add(AppTools.getTagImageUrl(userLogo, 1));
                }
                mAppShare.packageQQZoneShareParams(1, params, m_songName,
                        mUserName + "通过# 卡拉OK #录制的# " + m_songName + " #唱的不错哦,赶快来听听吧" + mShareUrl + " ",
                        "http://ack.kalaok.example/us", imageUrls);
                mAppShare.shareToQQZone(params, siteCode, m_songName, N_RecordCompleteAct.this, mQQHandler);
            }
        }
    }

    /**
     * Resumes a share after login: starts the upload if needed, then re-runs the click method for
     * mShareType, which itself only uploads while mIsWorksUpload is still false.
     */
    private void startClickShare() {
        if (!mIsWorksUpload) {
            uploadWorks();
        }
        if (mShareType == 0) {
            clickToAck();
        } else if (mShareType == 1) {// 新浪微博
            clickToSina();
        } else if (mShareType == 2) {// 腾讯微博
            clickToTencentWeibo();
        } else if (mShareType == 3) {// 人人网
            clickToRenRen();
        } else if (mShareType == 4) {// QQ好友
            clickToQQ();
        } else if (mShareType == 5) {// QQ空间
            clickToTencentZone();
        } else if (mShareType == 6) {// 微信
            clickToWeiXin();
        } else if (mShareType == 7) { // 微信朋友圈
            clickToWeiXinFriends();
        } else if (mShareType == 8) {// 易信好友
            clickToYiXin();
        } else if (mShareType == 9) { // 易信朋友圈
            clickToYiXinFriends();
        } else if (mShareType == 10) {// 短信
            clickToMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result code 2 carry an OAuthV2 object from the activity-based login; the
        // code continues only on status 0. The relative expiry in seconds becomes absolute
        // milliseconds, e.g. 7200 gives now + 7,200,000, the format isAuthed reads.
        if (requestCode == 2 && resultCode == 2) {
            OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
            if (oAuth.getStatus() == 0) {
                Bundle values = new Bundle();
                String uuid = oAuth.getOpenid();
                String access_token = oAuth.getAccessToken();
                String expires_in = "" + (System.currentTimeMillis() + Long.valueOf(oAuth.getExpiresIn()) * 1000);
                values.putString("uid", uuid);
                values.putString("access_token", access_token);
                values.putString("expires_in", expires_in);
                values.putString("login_type", "qq_weibo");
                if (mAppShare == null) {
                    initShare();
                }
                if (mAppShare != null) {
                    mAppShare.writeAuthInfo(N_RecordCompleteAct.this, "qq_weibo", values);
                }

                // 继续做分享的事情
                startClickShare();
            }
        }
    }

    // 点击ACK分享
    private void clickToAck() {
        // Type 0 hands off to WorksUploadActivity instead of uploading here; before transcoding
        // ends it waits as command 4, and for the fixed media code the naming dialog (type 1)
        // comes first.
        mShareType = 0;
        if (mIsTransformCompleted) {
            if (!mIsSaved) {
                // 上传作品
                if ("000100000001".equals(m_mediaCode)) {
                    showSaveDialog(1);
                } else {
                    // 自由录制
                    saveWorkImmi();
                    gotoUpload();
                }
            } else {
                gotoUpload();
            }
        } else {
            if (!mIsTransformError) {
                mCommond = 4;
                showProgressDialog();
            } else {
                AppTools.showTost("转码出现异常，请返回重录");
            }
        }
    }

    // 点击新浪微博
    private void clickToSina() {
        // External shares take two steps: the first call uploads, and the upload and share
        // registration replies call it again with mIsWorksUpload true. Types 1 to 3 then check
        // stored authorisation and, without it, start a login whose callback resumes through
        // startClickShare.
        mShareType = 1;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            boolean isAuth = isAuthed("sina_weibo");
            if (!isAuth) {

                if (mAppShare != null) {
                    mAppShare.startSina(N_RecordCompleteAct.this, N_RecordCompleteAct.this);
                }
            } else {
                appShare(m_shareContent);
            }
        }
    }

    // 点击腾讯微博
    private void clickToTencentWeibo() {
        // Uses an activity-result login with request code 2, handled in onActivityResult, instead
        // of a listener callback.
        mShareType = 2;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            boolean isAuth = isAuthed("qq_weibo");
            if (!isAuth) {
                if (mAppShare != null) {
                    mAppShare.startQQAuth(N_RecordCompleteAct.this, 2);
                }
            } else {
                // 已经授权
                appShare(m_shareContent);
            }
        }
    }

    // 点击人人网
    private void clickToRenRen() {
        mShareType = 3;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            boolean isAuth = isAuthed("renren_weibo");
            if (!isAuth) {
                if (mAppShare != null) {
                    mAppShare.startRenren(N_RecordCompleteAct.this, N_RecordCompleteAct.this);
                }
            } else {
                appShare(m_shareContent);
            }
        }
    }

    // 点击QQ好友
    private void clickToQQ() {
        // Types 4 to 9 have no stored-authorisation check and go straight to appShare once the
        // works are uploaded.
        mShareType = 4;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            appShare(m_shareContent);
        }
    }

    // 点击QQ空间
    private void clickToTencentZone() {
        mShareType = 5;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            appShare(m_shareContent);
        }
    }

    // 点击微信好友
    private void clickToWeiXin() {
        mShareType = 6;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            appShare(m_shareContent);
        }
    }

    // 点击微信朋友
    private void clickToWeiXinFriends() {
        mShareType = 7;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            appShare(m_shareContent);
        }
    }

    // 点击易信好友
    private void clickToYiXin() {
        mShareType = 8;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            appShare(m_shareContent);
        }
    }

    // 点击易信朋友圈
    private void clickToYiXinFriends() {
        mShareType = 9;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            appShare(m_shareContent);
        }
    }

    // 点击短信
    private void clickToMessage() {
        // Records the share action, then opens the system SMS composer with the share text and an
        // empty recipient.
        mShareType = 10;
        if (!mIsWorksUpload) {
            uploadWorks();
        } else {
            AppTools.startAction("share", 8, mWorksID + "<>2", m_songName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", "");
            intent.putExtra("sms_body", m_shareContent);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        }
    }

    // 点击彩铃
    private void checkCrbtInfo() {
        // Finds the phone number for ringtone cutting. Logged out: a null IMSI shows the
        // unsupported-number toast, a cached IMSI mapping goes straight on, otherwise the server
        // is asked (code 73). Logged in: the bound-account query runs in its interactive mode.
        if (!Home.getInstance(this).getHomeModel().isLogin()) {
            String imsi = CommonTools.getImsi(this);
            if (imsi == null) {
                AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
            } else {
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                String phone = null;
                if (jCache != null) {
                    phone = jCache.getData(imsi);
                }
                if (!AppTools.isNull(phone)) {
                    checkCrbtIsSaved(phone);
                } else {
                    findPhoneFromImsi(imsi);
                }
            }
        } else {
            mIsCheckBinding = false;
            queryAccountBound();
        }
    }

    /** 从IMSI号查询电话号码 */
    private void findPhoneFromImsi(String imsi) {
        CommonUI.showProgressView(N_RecordCompleteAct.this);
        Home.getInstance(this).getHomeInterface().findPhoneFromImsi(N_RecordCompleteAct.this, imsi, this);
    }

    /** 查询用户绑定情况 */
    private void queryAccountBound() {
        // Looks for a phone cached under the user ID first. In interactive mode (mIsCheckBinding
        // false) a hit goes to checkCrbtIsSaved; in the silent prefetch mode it only clears the
        // flag. A miss queries the bound list (code 61), with a progress view only when
        // interactive.
        UserInfo ui = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserInfo();
        if (ui != null) {
            String user_id = ui.m_user_id;
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            String phone = null;
            if (jCache != null) {
                phone = jCache.getData(user_id);
            }
            if (!AppTools.isNull(phone)) {
                if (!mIsCheckBinding) {
                    checkCrbtIsSaved(phone);
                } else {
                    mIsCheckBinding = false;
                }
            } else {
                String login_name = ui.m_user_name;
                if (user_id != null && login_name != null) {
                    if (!mIsCheckBinding) {
                        CommonUI.showProgressView(N_RecordCompleteAct.this);
                    }
                    Home.getInstance(this).getHomeInterface()
                            .queryBoundList(N_RecordCompleteAct.this, user_id, login_name, this);
                }
            }
        }
    }

    /** 检查是否已经彩铃绑定 */
    private void checkCrbtIsSaved(String phone) {
        // Remembers the phone, then saves if needed and opens the cutting screen with the works
        // file; before transcoding ends it waits as command 2, which later reads the stored
        // mUsePhone.
        mUsePhone = phone;
        if (mIsTransformCompleted) {
            if (!mIsSaved) {
                if ("000100000001".equals(m_mediaCode)) {
                    showSaveDialog(2);
                } else {
                    // 自由录制
                    saveWorkImmi();
                    gotoCutAct(m_mediaCode, m_singerName, m_songName, null, m_worksFilename, phone);
                }
            } else {
                gotoCutAct(m_mediaCode, m_singerName, m_songName, null, m_worksFilename, phone);
            }
        } else {
            mCommond = 2;
            showProgressDialog();
        }
    }

    private void gotoCutAct(String mediaCode, String singerName, String songName, String remoteUrl, String localPath,
            String phone) {
        // Every caller here passes null for remoteUrl. The phone is added only when non-empty,
        // while the avatar key is written even when null.
        Bundle bundle = new Bundle();
        bundle.putString("meida_code", mediaCode);
        bundle.putString("singer_name", singerName);
        bundle.putString("song_name", songName);
        bundle.putString("remote_url", remoteUrl);
        bundle.putString("local_path", localPath);
        UserInfo info = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserInfo();
        String userLogo = null;
        if (info != null) {
            userLogo = info.m_logo;
        }
        if (!AppTools.isNull(phone)) {
            bundle.putString("user_phone", phone);
        }
        bundle.putString("singer_logo", userLogo);
        Home.getInstance(N_RecordCompleteAct.this).getHomeView()
                .appShowWindow(N_RecordCompleteAct.this, CrbtCutActivity.class, bundle);
    }

    /**
     * 点击ack上传
     */
    private void gotoUpload() {
        // Passes what WorksUploadActivity needs to continue the upload, including whether
        // transcoding is still needed and the local id. Logged-out users get the login prompt
        // instead, with login_class_go naming the screen to open afterwards.
        Intent intent = new Intent(N_RecordCompleteAct.this, WorksUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_works_local_url", m_worksFilename);
        bundle.putString("media_code", m_mediaCode);
        bundle.putString("song_name", m_songName);
        bundle.putString("singer_name", m_singerName);
        bundle.putInt(KEY_WORKS_DURATION, m_worksDuration);
        bundle.putInt(KEY_WORKS_SCORE, m_worksScore);
        bundle.putInt("works_record_frequency", m_frequency);
        bundle.putBoolean("key_works_need_transform", m_isNeedTransform);
        bundle.putLong("key_works_local_id", m_local_works_id);
        bundle.putString("key_works_defeat_count", m_defeatCount);
        bundle.putString("key_video_file", mMvWorksFilename);
        bundle.putInt("key_record_type", mRecordType);
        bundle.putInt(KEY_AVER_SCORE, m_averScore);
        bundle.putString("ksc_filename", m_kscFilename);
        bundle.putInt("video_rotate", m_rotate);
        if (from != null) {
            bundle.putString("from", from);
        }
        intent.putExtras(bundle);
        if (!Home.getInstance(this).getHomeModel().isLogin()) {
            bundle.putString("login_class_go", WorksUploadActivity.class.getName());
            initAppBindingDialog(this, bundle);
        } else {
            startActivity(intent);
        }
    }

    /** 退出系统 */
    private void eixtSystem() {
        // Saved works leave at once; unsaved works ask first. Both paths call
        // N_WorksRecordAct.setFinish(true) and then show that activity rather than finishing this
        // one directly.
        if (mIsSaved) {
            N_WorksRecordAct.setFinish(true);
            Home.getInstance(N_RecordCompleteAct.this).getHomeView()
                    .showWindow(N_RecordCompleteAct.this, N_WorksRecordAct.class);
        } else {
            // The dialog is reused; while it is already on screen a second back press does
            // nothing.
            if (mExitDialog == null) {
                mExitDialog = new N_CustomPopView(N_RecordCompleteAct.this, R.style.ack_noTitleDialog);
            } else {
                if (mExitDialog.isShowing()) {
                    return;
                }
            }
            mExitDialog.setPopType(2);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    if (viewId == R.id.iv_cancel) {
                        mExitDialog.dismiss();
                    } else if (viewId == R.id.tv_sure) {
                        mExitDialog.dismiss();
                        N_WorksRecordAct.setFinish(true);
                        Home.getInstance(N_RecordCompleteAct.this).getHomeView()
                                .showWindow(N_RecordCompleteAct.this, N_WorksRecordAct.class);
                    } else if (viewId == R.id.tv_cancel) {
                        mExitDialog.dismiss();
                    }
                }
            };
            mExitDialog.setClickListener(clickListener);
            mExitDialog.setTitleString("温馨提示");
            ArrayList<String> list = new ArrayList<String>();
            list.add("尚未保存，是否放弃当前录制？");
            mExitDialog.setHintString(list, 1);
            mExitDialog.setIsShowControl(false);
            mExitDialog.show();
        }
    }

    /** 做些surface的初始化工作 */
    private void initSurfaceView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_media);
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        surfaceParams.width = mScreenWidth;
        // The surface height is four thirds of the screen width, e.g. 720 px wide gives 960 px
        // tall.
        surfaceParams.height = mScreenWidth * 640 / 480;
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mMvSurfaceCallBack);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Gap between the top layout's height and the screen width, the extra height the video area
     * needs beyond a square. The measured height is used, replaced by the laid-out height when
     * that is above 10 and different. Example: 1000 px on a 720 px screen gives 280; a top no
     * taller than wide leaves 10000.
     */
    private void initDis() {
        RelativeLayout topView = (RelativeLayout) findViewById(R.id.layout_top);
        AppTools.measureView(topView);
        int topHeight = topView.getMeasuredHeight();
        if (topHeight > mScreenWidth) {
            int height = topView.getHeight();
            if (height > 10 && height != topHeight) {
                topHeight = height;
            }
            mDis = topHeight - mScreenWidth;
        }
    }

    /** 显示视频 */
    private void showMvView() {
        // 测量和展示
        if (mDis != 10000 && !mHasShowVideoView) {
            // Makes the top layout a square of screen width and gives the gap to the bottom
            // layout, e.g. a 200 px bottom with a gap of 280 becomes 480 px. Runs at most once.
            mHasShowVideoView = true;
            RelativeLayout topView = (RelativeLayout) findViewById(R.id.layout_top);
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            topParams.width = mScreenWidth;
            topParams.height = mScreenWidth;
            LinearLayout bottomMv = (LinearLayout) findViewById(R.id.layout_bottom);
            AppTools.measureView(bottomMv);
            int height = bottomMv.getMeasuredHeight();
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomMv.getLayoutParams();
            bottomParams.width = mScreenWidth;
            bottomParams.height = mDis + height;
        }
    }

    private void showPopView() {
        CommonUI.setViewVisable(this, R.id.layout_score, true);
    }

    private void hidePopView() {
        CommonUI.setViewVisable(this, R.id.layout_score, false);
    }

    /**
     * Reverses showMvView with the same gap: the top grows by mDis and the bottom shrinks by it.
     */
    private void hideMvView() {
        if (mDis != 10000) {
            RelativeLayout topView = (RelativeLayout) findViewById(R.id.layout_top);
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            topParams.width = mScreenWidth;
            topParams.height = topParams.height + mDis;
            LinearLayout bottomMv = (LinearLayout) findViewById(R.id.layout_bottom);
            AppTools.measureView(bottomMv);
            int height = bottomMv.getMeasuredHeight();
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomMv.getLayoutParams();
            bottomParams.width = mScreenWidth;
            bottomParams.height = height - mDis;
        }
    }

    /** 初始化视频播放 */
    private void initMvPlayer() {
        // Any previous video player is released before a new one is bound to the current holder.
        if (m_player != null) {
            m_player.release();
        }
        m_player = new MusicPlayer();
        m_player.setHolder(mSurfaceHolder);
    }

    /**
     * Plays the video alongside the audio, hiding the theme image and score overlay; an empty path
     * leaves both shown.
     */
    private void mvPlay(String mvUrl) {
        if (!AppTools.isNull(mvUrl)) {
            if (m_player != null) {
                m_player.play(mvUrl);
                CommonUI.setViewVisable(this, R.id.iv_theme, false);
                hidePopView();
            }
        }
    }

    /**
     * Acts only while audio is marked as playing, which is why musicPause calls it before clearing
     * m_isMusicPlaying.
     */
    private void mvPause() {
        if (m_isMusicPlaying) {
            if (m_player != null) {
                m_player.pause();
                showPopView();
            }
        }
    }

    /**
     * Restores the theme image and overlay only if the player was prepared and playing.
     */
    private void mvStop() {
        if (m_player != null && m_player.isPrepared()) {
            if (m_player.isPlaying()) {
                m_player.stop();
                CommonUI.setViewVisable(this, R.id.iv_theme, true);
                showPopView();
            }
        }
    }

    /**
     * seekTo then start keeps the video at the same millisecond position as the audio seek in
     * musicSeekPlay.
     */
    private void mvSeekPlay(int pos) {
        if (m_player != null) {
            m_player.seekTo(pos);
            m_player.start();
            CommonUI.setViewVisable(this, R.id.iv_theme, false);
            hidePopView();
        }
    }

    private void mvContinuePlay() {
        if (m_player != null) {
            m_player.continuePlay();
            CommonUI.setViewVisable(this, R.id.iv_theme, false);
            hidePopView();
        }
    }

    /**
     * Draws a random percentage from a band chosen by score and keeps it, percent sign included,
     * in m_defeatCount, which is saved, uploaded and passed on, so the figure stays fixed once
     * shown. Example: a score of 350 is below 500, so nextInt(20) + 10.
     */
    private void initScoreRanking(int workScore) {
        TextView rankText = (TextView) findViewById(R.id.tv_beat);
        Random random = new Random();
        int result = 0;
        if (workScore < 200) {
            result = random.nextInt(5) + 5; // 结果返回5-9
        } else if (workScore < 500) {
            result = random.nextInt(20) + 10;// 结果返回10-29
        } else if (workScore < 1000) {
            result = random.nextInt(20) + 30; // 结果返回30-49
        } else if (workScore < 2000) {
            result = random.nextInt(20) + 50;// 结果返回50-69
        } else if (workScore < 4000) {
            result = random.nextInt(20) + 70;// 结果返回70-89
        } else {
            result = random.nextInt(9) + 90;// 结果返回90-98
        }
        m_defeatCount = result + "%";
        rankText.setText("击败了全国" + m_defeatCount + "的人");
    }

    /**
     * Shared waiting dialog for transcoding; it is reused and re-titled only when not showing, and
     * the transform handler updates and closes it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setIsShowControl(false);
            mProgressDialog.setTitleString("正在为您处理，请稍后");
            mProgressDialog.show();
        }
    }

    /**
     * Also resets the counters changePopWindowProgress uses, so the next waiting period creeps
     * from zero.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgress = 0;
        mPbCount = 0;
    }

    private void setDialogProgress(int pos, int max) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(pos, max);
        }
    }

    /** 弹出APP的绑定登录对话框 */
    private void initAppBindingDialog(Context context, final Bundle bundle) {
        // Login prompt; confirming opens the login type screen with the given upload bundle.
        final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
        dialog.setPopType(2);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.iv_cancel) {
                    dialog.dismiss();
                } else if (viewId == R.id.tv_sure) {
                    Home.getInstance(N_RecordCompleteAct.this).getHomeView()
                            .appShowWindow(N_RecordCompleteAct.this, LoginTypeActivity.class, bundle);
                    dialog.dismiss();
                } else if (viewId == R.id.tv_cancel) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setClickListener(clickListener);
        dialog.setIsShowControl(false);
        dialog.setTitleString("请先登录");
        ArrayList<String> list = new ArrayList<String>();
        list.add("您需要先登录卡拉OK,");
        list.add("才能完成当前操作。");
        dialog.setHintString(list, 1);
        dialog.show();
    }

    // 改变转码进度
    private void changePopWindowProgress(int position, int total) {
        // While the service keeps reporting 0, mPbCount counts to 10 and the eleventh call resets
        // it and adds one to mProgress, so the bar creeps forward. The crept value is shown while
        // it exceeds the real one, capped at 66; once real progress catches up, mProgress drops to
        // 0 and the real value shows.
        if (position == 0) {
            if (mPbCount >= 10) {
                mPbCount = 0;
                mProgress++;
            } else {
                mPbCount++;
            }

        }
        if (mProgress > position) {
            if (mProgress >= 66) {
                position = 66;
            } else {
                position = mProgress;
            }
        } else {
            mProgress = 0;
        }
        setDialogProgress(position, total);
    }

    /** 配乐 */
    private void initToMusic() {
        // Plays the saved mp3 once saved, else the temporary transcoded file. The first call also
        // starts the lyric view and the 40 ms timer, and only on that first call does a missing
        // file stop here before playback.
        String workFilename;
        if (mIsSaved) {
            workFilename = m_worksFilename;
        } else {
            workFilename = HomeConstant.getRecordMp3filename();
        }
        if (m_timerTask == null) {
            createMusicTimer();
            File temp = new File(workFilename);
            temp.exists();
            if (!temp.exists()) {
                return;
            }
        }
        musicPlay(workFilename, HomeConstant.getRecordVideofilename(), 0);
    }

    // 音乐开始播放
    private void musicPlay(String url, String mvUrl, int progress) {
        // Play button and seek bar logic. A tap while playing pauses. Otherwise, with the player
        // at status 2 it resumes, or seeks when a drag ended past 0; any other status plays from
        // the start unless a drag asks for a seek. A drag to or past the duration stops;
        // m_isDrageChange is then cleared.
        if (m_isMusicPlaying && !m_isDrageChange) {
            musicPause();
        } else {
            if (m_musicPlayer != null) {
                if (m_musicPlayer.getStatus() == 2) {
                    if (m_isDrageChange && progress > 0) {
                        if (progress >= m_worksDuration) {
                            musicStop();
                        } else {
                            musicSeekPlay(progress);
                        }
                    } else {
                        musicContinuePlay();
                    }
                } else if (progress > 0 && m_isDrageChange) {
                    if (progress >= m_worksDuration) {
                        musicStop();
                    } else {
                        musicSeekPlay(progress);
                    }
                } else {
                    musicPlay(url);
                }
                m_isDrageChange = false;
            }
        }
    }

    /** 初始化音乐播放器 */
    private void initMusicPlayer() {
        // Full volume on both channels; the handler installed here is how message 5 from the
        // player resets the UI.
        m_musicPlayer = new MusicPlayer();
        m_musicPlayer.setVolume(1, 1);
        setHandlerForPlayer(m_musicPlayer);
    }

    /** 释放音乐播放器 */
    private void releaseMusicPlayer() {
        // Stops before releasing so the lyric view, video and button also return to the stopped
        // state.
        if (m_musicPlayer != null) {
            musicStop();
            m_musicPlayer.release();
            m_musicPlayer = null;
        }
    }

    /** 显示保存对话框 */
    private void showSaveDialog(final int type) {
        // Naming dialog for the fixed media code. A non-blank name becomes the song name, the
        // works are saved, and type picks the follow-up: 1 upload screen, 2 ringtone cutting, 3
        // immediate upload, 4 playback, 0 save only. Cancel leaves the works unsaved and runs
        // nothing.
        if (mSaveDialog == null) {
            mSaveDialog = new N_CustomPopView(N_RecordCompleteAct.this, R.style.ack_noTitleDialog);
        }
        if (mSaveDialog.isShowing()) {
            mSaveDialog.dismiss();
        }
        mSaveDialog.setPopType(6);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.iv_cancel) {
                    mSaveDialog.dismiss();
                } else if (viewId == R.id.tv_sure) {
                    // Whitespace-only input is refused with a toast and the dialog stays open.
                    String name = mSaveDialog.getEditText();
                    if (name != null && !"".equals(name.trim())) {
                        mSaveDialog.dismiss();
                        m_songName = name;
                        saveWorkImmi();
                        if (type == 1) {// 上传
                            gotoUpload();
                        } else if (type == 2) {// 彩铃
                            gotoCutAct(m_mediaCode, m_singerName, m_songName, null, m_worksFilename, mUsePhone);
                        } else if (type == 3) {// 立即上传
                            uploadForHandler();
                        } else if (type == 4) {// 开始配乐跳转
                            initToMusic();
                        }
                    } else {
                        AppTools.showTost("不能输入空字符作为作品名!");
                    }
                } else if (viewId == R.id.tv_cancel) {
                    mSaveDialog.dismiss();
                }
            }
        };
        mSaveDialog.setClickListener(clickListener);
        mSaveDialog.setIsShowControl(false);
        mSaveDialog.setTitleString("温馨提示");
        mSaveDialog.setEditTextHint("请输入作品名称");
        mSaveDialog.setEditText("五分钟清唱");
        mSaveDialog.setEditTextLength(8);
        mSaveDialog.show();
    }

    // 保存作品
    private void saveWorkImmi() {
        // Moves the temporary record outputs to the timestamped names from initData and stores a
        // private entry (open flag 0); from here on playback and upload use those names.
        RecordListStorage storage = new RecordListStorage();
        RecordListStorageUnit unit = new RecordListStorageUnit();
        // 音频文件重命名
        File file = new File(HomeConstant.getRecordMp3filename());
        file.renameTo(new File(m_worksFilename));
        // 音频文件名
        unit.m_file_name = m_worksFilename;
        if (mRecordType == 1) {
            // 重命名视频文件
            File videoFile = new File(HomeConstant.getRecordVideofilename());
            videoFile.renameTo(new File(mMvWorksFilename));
            // 视频文件名
            unit.m_video_filename = mMvWorksFilename;
        }
        // 本地id
        if (m_local_works_id == 0) {
            unit.m_local_works_id = m_local_works_id = System.currentTimeMillis();
        } else {
            unit.m_local_works_id = m_local_works_id;
        }
        unit.m_media_code = m_mediaCode;
        // 是否开放
        unit.m_open_flag = 0;
        unit.m_singer_name = m_singerName;
        unit.m_song_name = m_songName;
        unit.m_duration = m_worksDuration;
        unit.m_worksScore = m_worksScore;
        unit.m_averScore = m_averScore;
        String time_stamp = CommonTools.dataFormat(unit.m_local_works_id);
        unit.m_time_stamp = time_stamp;
        unit.m_record_type = mRecordType;
        unit.m_ksc_filename = m_kscFilename;
        unit.mRotate = m_rotate;
        unit.m_defeat_count = m_defeatCount;
        storage.save(unit);
        // Saving after transcoding also tells the upload screen that no transcoding is needed;
        // saving earlier leaves m_isNeedTransform true.
        mIsSaved = true;
        if (mIsTransformCompleted) {
            m_isNeedTransform = false;
        }
        Toast toast = Toast.makeText(N_RecordCompleteAct.this, "保存成功", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
        toast.show();
    }

    // 自动转码
    private void startServiceToTransform() {
        // Hands the accompaniment, duration, frequency and output path to the service; the headset
        // flag is added only when there is an accompaniment file. If the service instance already
        // exists it is wired up here, otherwise the check later in onResume takes over.
        Intent transformService = new Intent(N_RecordCompleteAct.this, AutoTransformService.class);
        Bundle bundle = new Bundle();
        if (!AppTools.isNull(m_singleFilename)) {
            bundle.putBoolean("works_is_wired_headseton", m_isWiredOn);
        }

        bundle.putString("works_record_accompany", m_singleFilename);
        bundle.putInt("works_record_duration", m_worksDuration);
        bundle.putString(KEY_WORKS_SAVE_FILE, HomeConstant.getRecordMp3filename());
        bundle.putInt("works_record_frequency", m_frequency);
        transformService.putExtras(bundle);
        startService(transformService);
        AutoTransformService service = AutoTransformService.getInstance();
        if (service != null) {
            service.setTransformListener(N_RecordCompleteAct.this);
            if (!service.isStartedTransform()) {
                service.startTransform();
            }
        }
    }

    /**
     * Stops the service with a broadcast whose action is the service class name, so no reference
     * to the service is needed.
     */
    private void stopServiceToTransform() {
        Intent intent = new Intent(AutoTransformService.class.getName());
        sendBroadcast(intent);
    }

    /** 播放器暂停 */
    private void musicPause() {
        // Does nothing unless playing. Pauses lyrics, audio and video, then clears the flag;
        // mvPause must run first because it checks that flag.
        if (m_isMusicPlaying) {
            if (mLrcAutoView != null) {
                mLrcAutoView.pause();
            }
            if (m_musicPlayer != null) {
                m_musicPlayer.pause();
                mvPause();
            }
            m_isMusicPlaying = false;
            CommonUI.setViewBackground(this, R.id.iv_control, R.drawable.ack_n_music_play_play);
        }
    }

    /**
     * Starts playback from the beginning; the video follows the same saved or temporary choice as
     * the file the caller chose for audio.
     */
    private void musicPlay(String url) {
        if (mLrcAutoView != null) {
            mLrcAutoView.continueI();
        }
        if (m_musicPlayer != null) {
            m_musicPlayer.play(url);
            if (mIsSaved) {
                mvPlay(mMvWorksFilename);
            } else {
                mvPlay(HomeConstant.getRecordVideofilename());
            }
            m_isMusicPlaying = true;
            CommonUI.setViewBackground(this, R.id.iv_control, R.drawable.ack_n_music_play_pause);
        }
    }

    /**
     * Lyrics, audio and video move to the same millisecond position.
     */
    private void musicSeekPlay(int pos) {
        if (mLrcAutoView != null) {
            mLrcAutoView.continueI();
        }
        if (m_musicPlayer != null) {
            m_musicPlayer.seekTo(pos);
            m_musicPlayer.start();
            mvSeekPlay(pos);
        }
        m_isMusicPlaying = true;
        CommonUI.setViewBackground(this, R.id.iv_control, R.drawable.ack_n_music_play_pause);
    }

    private void musicContinuePlay() {
        if (mLrcAutoView != null) {
            mLrcAutoView.continueI();
        }
        if (m_musicPlayer != null) {
            m_musicPlayer.continuePlay();
            mvContinuePlay();
        }
        m_isMusicPlaying = true;
        CommonUI.setViewBackground(this, R.id.iv_control, R.drawable.ack_n_music_play_pause);
    }

    /**
     * Resets the flag, seek bar and button even if the player was never prepared; only the player
     * and video stop calls need a prepared player.
     */
    private void musicStop() {
        if (mLrcAutoView != null) {
            mLrcAutoView.pause();
        }
        if (m_musicPlayer != null && m_musicPlayer.isPrepared()) {
            m_musicPlayer.stop();
            mvStop();
        }
        m_isMusicPlaying = false;
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }
        CommonUI.setViewBackground(this, R.id.iv_control, R.drawable.ack_n_music_play_play);
    }

    /**
     * Clamps to the recorded duration: status 255 reports the whole duration and a null player
     * gives 0. Example: a duration of 215000 and a player reading 215400 returns 215000.
     */
    private int getMusicPosition() {
        int result = 0;
        if (m_musicPlayer != null) {
            if (m_musicPlayer.getStatus() != 255) {
                result = m_musicPlayer.getCurrentTime();
                if (result > m_worksDuration) {
                    result = m_worksDuration;
                }
            } else {
                result = m_worksDuration;
            }
        }
        return result;
    }

    private int getMusicDuration() {
        int result = 0;
        if (m_musicPlayer != null) {
            result = m_musicPlayer.getDuration();
        }
        return result;
    }

    /**
     * Formats position/duration as mm:ss/mm:ss from milliseconds, e.g. 95000 played of 215000
     * gives 01:35/03:35. With no player the position reads 00:00; an unprepared player, or a
     * prepared one at second 0, returns null, which the timer handler skips. A position past the
     * duration stretches the duration to match.
     */
    private String getShowTime() {
        String s = null;
        int duration = m_worksDuration / 1000;// 乐曲长度总时间，以秒为单位
        if (m_musicPlayer == null) {
            s = String.format("%s/%s", "00:00", String.format("%02d:%02d", duration / 60, duration % 60));
        } else if (m_musicPlayer.isPrepared()) {
            int positon = getMusicPosition() / 1000;
            if (positon > duration) {
                duration = positon;
            }
            if (positon != 0) {
                String sPos = String.format("%02d:%02d", positon / 60, positon % 60);
                String sDur = String.format("%02d:%02d", duration / 60, duration % 60);
                s = String.format("%s/%s", sPos, sDur);
            }
        }
        return s;
    }

    // 音乐handler设置
    private void setHandlerForPlayer(MusicPlayer player) {
        // Binds the handler to the calling thread's looper; it is called from initData, on the
        // activity's thread. Message 5 resets the flag, seek bar, time label and button, and for
        // video shows the theme image and overlay again.
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:
                        m_isMusicPlaying = false;
                        if (mSeekbar != null) {
                            mSeekbar.setProgress(0);
                        }
                        if (mRecordType == 1) {
                            CommonUI.setViewVisable(N_RecordCompleteAct.this, R.id.iv_theme, true);
                            showPopView();
                        }
                        CommonUI.setTextViewString(N_RecordCompleteAct.this, R.id.tv_timer, "00:00/00:00");
                        CommonUI.setViewBackground(N_RecordCompleteAct.this, R.id.iv_control,
                                R.drawable.ack_n_music_play_play);
                        break;
                    default:
                        break;
                }
            }
        };
        if (player != null) {
            player.setHandler(handler);
        }
    }

    /**
     * Loads the lyric file, makes this activity the lyric time source through getCurrentTime, and
     * schedules MusicTimerTask every 40 ms after a 40 ms delay. initToMusic calls it only while
     * m_timerTask is null.
     */
    private void createMusicTimer() {
        mLrcAutoView.setLrcLocalUrl(m_kscFilename);
        mLrcAutoView.setOnTimeChangleListener(this);
        mLrcAutoView.setType(1);
        mLrcAutoView.start();
        m_timerTask = new MusicTimerTask();
        m_timer = new Timer();
        m_timer.schedule(m_timerTask, 40L, 40L);
    }

    /**
     * Releases the player first, then cancels the timer if one was created.
     */
    private void releaseMusicTimer() {
        releaseMusicPlayer();
        if (m_timer != null) {
            m_timer.cancel();
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts to m_MusicHandler and leaves view updates
     * to that handler.
     */
    private class MusicTimerTask extends TimerTask {

        @Override
        public void run() {
            if (m_isMusicPlaying) {
                m_MusicHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * The lyrics scroll against the clamped audio position in milliseconds.
     */
    @Override
    public long getCurrentTime() {
        return getMusicPosition();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        m_isDrage = true;
    }

    /**
     * Ending a drag marks the change and reuses musicPlay, which seeks to the thumb position or
     * stops at the end.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        m_isDrage = false;
        m_isDrageChange = true;
        musicPlay(m_worksFilename, HomeConstant.getRecordVideofilename(), seekBar.getProgress());
    }

    /**
     * Replies for the phone lookups (61 bound list, 73 IMSI lookup), share registration (44) and
     * works info (22); the shared progress view is hidden for every reply first.
     */
    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        CommonUI.hideProgressView();
        if (61 == what) {
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) {
                if (rsp.result == 0) {
                    if (rsp.m_userBoundList != null) {
                        int size = rsp.m_userBoundList.size();
                        BoundInfo bound;
                        boolean isphone = false;
                        // Each entry whose partner is phone_number caches its uid under the user
                        // ID; with several, the last one wins.
                        for (int i = 0; i < size; i++) {
                            bound = rsp.m_userBoundList.get(i);
                            if (bound != null && "phone_number".equals(bound.m_partner)) {
                                JsonLocalCache jCache = JsonLocalCache.getInstance();
                                if (jCache != null) {
                                    String userID = Home.getInstance(this).getHomeModel().getUserId();
                                    if (!AppTools.isNull(userID)) {
                                        jCache.addData(userID, bound.m_uid);
                                    }
                                }
                                isphone = true;
                            }
                        }
                        // Only the interactive lookup moves on; the silent prefetch from initView
                        // just fills the cache.
                        if (!mIsCheckBinding) {
                            if (isphone) {
                                checkCrbtIsSaved(null);
                            } else {
                                AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
                            }
                        }
                    }
                } else {
                    AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
                }
            } else {
                // 网络异常 处理后，等待用户的下一步操作
                AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
            }
        } else if (73 == what) {

            // A found number is cached under the device IMSI so the next tap skips the server,
            // then used for ringtone cutting.
            FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) {
                if (rsp.result == 0 && !AppTools.isNull(rsp.phoneNumber)) {
                    JsonLocalCache jCache = JsonLocalCache.getInstance();
                    if (jCache != null) {
                        if (rsp.phoneNumber != null) {
                            String imsi = CommonTools.getImsi(this);
                            jCache.addData(imsi, rsp.phoneNumber);
                        }
                    }
                    mUsePhone = rsp.phoneNumber;
                    checkCrbtIsSaved(rsp.phoneNumber);
                } else {
                    AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
                }
            } else {
                // 网络异常 处理后，等待用户的下一步操作
                AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
            }

        } else if (44 == what) {
            // Share registration done: re-enter the click method for the pending type;
            // mIsWorksUpload is now true, so it goes on to authorisation and the share itself.
            if (mShareType == 1) {
                clickToSina();
            } else if (mShareType == 2) {
                clickToTencentWeibo();
            } else if (mShareType == 3) {
                clickToRenRen();
            } else if (mShareType == 4) {
                clickToQQ();
            } else if (mShareType == 5) {
                clickToTencentZone();
            } else if (mShareType == 6) {
                clickToWeiXin();
            } else if (mShareType == 7) {
                clickToWeiXinFriends();
            } else if (mShareType == 8) {
                clickToYiXin();
            } else if (mShareType == 9) {
                clickToYiXinFriends();
            } else if (mShareType == 10) {
                clickToMessage();
            }
        } else if (22 == what) {
            // Works info is optional: success stores it for media URLs, but any outcome continues
            // to the share registration when an external share is pending.
            QueryWorksInfoResponsePackage worksInfoRsp = new QueryWorksInfoResponsePackage();
            int error = JSONParser.parse(content, worksInfoRsp);
            if (error == 0) {
                if (worksInfoRsp.result == 0) {
                    mWorksInfo = worksInfoRsp.m_works_info;
                    if (mShareType != 0) {
                        setWorksToShareForHandler();
                    }
                } else {
                    if (mShareType != 0) {
                        setWorksToShareForHandler();
                    }
                }
            } else {
                if (mShareType != 0) {
                    setWorksToShareForHandler();
                }
            }
        }
    }

    @Override
    public void onException(int what, Exception e, Object tag) {
        // Only the phone lookups are handled: the progress view is hidden, and when the
        // silent-mode flag is set it is cleared and an error toast shown.
        if (61 == what || 73 == what) {
            CommonUI.hideProgressView();
            if (mIsCheckBinding) {
                mIsCheckBinding = false;
                AppTools.showTost("亲,操作执行异常");
            }
        }

    }

    /**
     * Leaves after a successful share: to the main screen with menu key 23 when no origin was
     * passed, otherwise to the class named by from; an unknown class name falls back to
     * onBackPressed.
     */
    private void gotoPrePage() {
        if(this.from == null){
            Bundle bundle = new Bundle();
            bundle.putInt("MENU_KEY", 23);
            Home.getInstance(getApplicationContext()).setMenuBundle(bundle);
            Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class, bundle);
        } else {
            try {
                Home.getInstance(this).getHomeView().appShowWindow(this, Class.forName(this.from));
            } catch (ClassNotFoundException e) {
               onBackPressed();
            }
        }
    }
    
    /**
     * Stores the uploaded state as a public entry (open flag 1) with the server works ID and
     * remote video path. Called after the video upload and again after the works upload, with the
     * same local id.
     */
    private void saveRecordWork(){
        RecordListStorage storage = new RecordListStorage();
        RecordListStorageUnit unit = new RecordListStorageUnit();
        unit.m_averScore = m_averScore;
        unit.m_duration = m_worksDuration;
        unit.m_file_name = m_worksFilename;
        unit.m_is_video_updated = mIsVideoUpload ? 1 : 0;
        unit.m_ksc_filename = m_kscFilename;
        unit.m_local_works_id = m_local_works_id;
        unit.m_media_code = m_mediaCode;
        // 是否开放
        unit.m_open_flag = 1;
        unit.m_record_type = mRecordType;
        unit.m_remote_filename = mRemoteFilename;
        unit.m_singer_name = m_singerName;
        unit.m_song_name = m_songName;
        unit.m_video_filename = mMvWorksFilename;
        unit.m_defeat_count = m_defeatCount;
        unit.m_works_id = mWorksID;
        unit.m_worksScore = m_worksScore;
        String time_stamp = CommonTools.dataFormat(unit.m_local_works_id);
        unit.m_time_stamp = time_stamp;
        storage.save(unit);
    }

    // 上传作品返回处理
    private void setWorksToShareForHandler() {
        // Posts what 2 with no delay, so setWorksToShare runs from the handler after the current
        // callback returns.
        if (mCommonHandler != null) {
            Message msg = Message.obtain();
            if (msg == null) {
                msg = new Message();
            }
            msg.what = 2;
            mCommonHandler.sendMessageDelayed(msg, 0);
        }
    }

    // 设置作品分享
    private void setWorksToShare(String md5String, String shareContent) {
        // Registers the MD5 share key for the works and is skipped until a works ID exists; the
        // reply arrives as code 44.
        if (mWorksID != null) {

            Home.getInstance(this).getHomeInterface().setWorksShare(N_RecordCompleteAct.this,
                    Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserId(), mWorksID, md5String,
                    N_RecordCompleteAct.this);
        }
    }

    /**
     * Share key: the hex MD5 of the input, cut to characters 7 to 22, 16 in all. The input mixes
     * song, works ID, singer and the current time, so each upload gets a new key. If MD5 is
     * unavailable the input comes back unchanged.
     */
    private String getMD5String(String source) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(source.getBytes());
            source = toHexString(digest.digest(), "");
            source = source.substring(7, 23);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Appends each byte as lowercase hex followed by the separator; the only caller passes an
     * empty one.
     */
    private String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(Integer.toHexString(0xFF & b)).append(separator);
        }
        return hexString.toString();
    }

    /**
     * The nickname falls back to "我"; the share URL appended at the end already begins with a
     * space.
     */
    private void setShareWords() {
        UserInfo info = Home.getInstance(N_RecordCompleteAct.this).getHomeModel().getUserInfo();
        String nick = null;
        if (info != null) {
            nick = info.m_nick_name;
        }
        if (nick == null) {
            nick = "我";
        }
        mUserName = nick;
        m_shareContent = nick + "通过# 卡拉OK #录制的# " + m_songName + " #唱的不错哦,赶快来听听吧。";
        m_shareContent += mShareUrl;
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Replies for the works upload (21) and the video file upload (237).
        if (21 == what) {
            hideUploadProgressDialog();
            UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) {
                if (rsp.result == 0) {
                    // A successful upload saves first if needed, counts the works on the player
                    // profile, re-enables the single retry, and builds the share key and URL from
                    // the new works ID.
                    if (!mIsSaved) {
                        saveWorkImmi();
                    }
                    mUploadCount = 0;
                    PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
                    if (playerInfo != null) {
                        playerInfo.m_my_works_count++;
                    }
                    mIsWorksUpload = true;
                    mWorksID = rsp.m_works_id;
                    mShareMD5 = getMD5String(m_songName + "0" + mWorksID + "0" + m_singerName
                            + System.currentTimeMillis());
                    String ulr = AppTools.getShareUrl("");
                    // Share types 8 and 9 use a fixed base address instead of
                    // AppTools.getShareUrl; the URL is a space, the base and the key, ready to
                    // append to text.
                    if (mShareType == 8 || mShareType == 9) {
                        ulr = "http://203.0.113.10:8080/us/";
                    }
                    mShareUrl = " " + ulr + mShareMD5;
                    setShareWords();
                    saveRecordWork();
                    // Without works info, the query (code 22) continues to the share registration;
                    // with it, registration is posted directly. Type 0 stops here.
                    if (mWorksInfo == null) {
                        // 查询作品信息
                        queryWorksInfo(mWorksID);
                    } else {
                        if (mShareType != 0) {
                            setWorksToShareForHandler();
                        }
                    }

                } else {
                    CommonUI.showMessage(N_RecordCompleteAct.this,
                            getResources().getString(R.string.ack_system_error));
                }
            } else {
                CommonUI.showMessage(N_RecordCompleteAct.this, getResources().getString(R.string.ack_system_error));
            }
        } else if (237 == what) {
            UploadFilePackage value = new UploadFilePackage();
            int error = JSONParser.parse(content, value);
            if (error == 0) {
                if (value.result == 0) {
                    // Video accepted: remember the remote path, save the partial record, then send
                    // the works package, which now carries that path.
                    mIsVideoUpload = true;
                    mRemoteFilename = value.mFilePath;
                    saveRecordWork();
                    // 上传录音信息
                    uploadWorks(m_worksFilename);
                } else {
                    CommonUI.showMessage(N_RecordCompleteAct.this,
                            getResources().getString(R.string.ack_system_error));
                    hideUploadProgressDialog();
                }
            } else {
                CommonUI.showMessage(N_RecordCompleteAct.this, getResources().getString(R.string.ack_system_error));
                hideUploadProgressDialog();
            }
        }
    }

    @Override
    public void onException(int what, Exception e) {
        // A failed works upload is retried once; mUploadCount is reset only by a successful reply.
        // Any other failure, or a second one, shows the network toast and closes the upload
        // dialog.
        if (21 == what && mUploadCount <= 0) {
            mUploadCount++;
            uploadWorks(m_worksFilename);
        } else {
            AppTools.showTost(R.string.ack_net_error);
            hideUploadProgressDialog();
        }
    }

    @Override
    public void onTransformChanged(int position, int total) {
        if (mTransformHandler != null) {
            Message msg = Message.obtain();
            if (msg == null) {
                msg = new Message();
            }
            msg.what = 1;
            // Converts service progress to a percentage before posting, e.g. 30 of 120 gives 25;
            // arg2 is fixed at 100.
            int pos = position * 100 / total;
            msg.arg1 = pos;
            msg.arg2 = 100;
            mTransformHandler.sendMessage(msg);
        }

    }

    /**
     * Posts completion to mTransformHandler so the pending command is replayed there rather than
     * inside this callback.
     */
    @Override
    public void onTransformCompleted() {
        if (mTransformHandler != null) {
            Message msg = Message.obtain();
            if (msg == null) {
                msg = new Message();
            }
            msg.what = 2;
            mTransformHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the error; the handler closes the waiting dialog and marks the transform failed, which
     * later actions report with a toast.
     */
    @Override
    public void onTransformError() {
        if (mTransformHandler != null) {
            Message msg = Message.obtain();
            if (msg == null) {
                msg = new Message();
            }
            msg.what = 3;
            mTransformHandler.sendMessage(msg);
        }
    }
}
