/*
 * Runs a background service that owns one MusicPlayer and plays works taken from the shared song
 * list, either as audio or as video, reporting playback events to a single registered listener.
 * The song list manager calls back into the service through playSong, stopPlay, preparError,
 * preparDelete and clearAllList, while the public control methods let screens drive the list or
 * the player. Player status messages arrive on a main-looper Handler, which starts playback once
 * the media is prepared and moves to the next list entry when a track completes. The play type,
 * the UI flag, the surface holder and the current works info are shared state that together decide
 * whether the media URL or the remote video URL is played. A static instance set in onCreate gives
 * other code access to the running service.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.torrono.imusic.kalaok.activity.BaseActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.util.HomeWatcher;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.SongListManagers;
import com.torrono.imusic.kalaok.view.ThreeHundredMBDialog;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;

public class MusicControllerServices extends Service implements SongListManagers.ISongListControl, XmppMessageReceiveListener
{

    /**
     * Surface used for video output; it is handed to the player only while isCreating() reports
     * true.
     */
    private SurfaceHolder mSurfaceHolder;

    private WindowManager mWindowManager;

    private MusicPlayer mPlayer;

    private SongListManagers mSongListManager;

    private WorksInfo mCurWorksInfo;

    private SimpleSong mCurSimpleSong;

    private HomeWatcher mHomeWatcher;

    /**
     * Assigned in onCreate, so getInstance returns null until the service has been created.
     */
    private static MusicControllerServices mInstance;

    private IControlChangeListener mControlChangListener;

    /**
     * True only while the remote video URL is the source being played; completion handling reads
     * it to decide whether to advance.
     */
    private boolean mIsVideoPlaying = false;

    public static final int PLAY_TYPE_AUDIO = 1;

    public static final int PLAY_TYPE_VIDEO = 2;

    /**
     * Zero means no type has been chosen yet. Otherwise it holds PLAY_TYPE_AUDIO or
     * PLAY_TYPE_VIDEO. When it is zero and a video work plays off Wi-Fi, the listener is asked to
     * choose.
     */
    private int mPlayType = 0;

    /**
     * When false, play() always uses the media URL, and isPlayVideo and isVideoPlan both return
     * false.
     */
    private boolean mIsHasUI = false;

    /**
     * Set and read only through the lock methods below; no playback path in this class consults
     * it.
     */
    private boolean mIsLock = false;

    /**
     * Activity used as the dialog context in startThreeHundredMB; until it is set, that method
     * keeps rescheduling itself.
     */
    private BaseActivity mAct;

    private ThreeHundredMBDialog mThreeHundredMBDialog;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // initData must run before initListener, because initListener registers this service on
        // mSongListManager.
        mInstance = this;
        initData();
        initView();
        initListener();
        initPlayer();
    }

    public static MusicControllerServices getInstance()
    {
        return mInstance;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // Stops the home watcher, then stops and releases the player, clearing the current work
        // and song.
        release();
        super.onDestroy();
    }

    private void release()
    {

        if (mHomeWatcher != null)
        {
            mHomeWatcher.stopWatch();
        }

        releasePlay();
    }

    private void initData()
    {
        mSongListManager = SongListManagers.getInstance();
    }

    private void initView()
    {

        if (mWindowManager == null)
        {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
    }

    private void initListener()
    {
        mSongListManager.setISongListControl(this);

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
        {

            @Override
            public void onHomePressed()
            {
                setControlViewVisiable(View.GONE);
            }

            @Override
            public void onHomeLongPressed()
            {
                setControlViewVisiable(View.GONE);
            }
        });
        mHomeWatcher.startWatch();
    }

    private void initPlayer()
    {
        // A new player starts with no holder attached. play() also calls this lazily when mPlayer
        // is null.
        mPlayer = new MusicPlayer();
        mPlayer.setHandler(mPlayerStatusListener);
    }

    public void initAct(BaseActivity act)
    {
        mAct = act;
    }

    public void setIsHasUI(boolean isHasUI)
    {
        mIsHasUI = isHasUI;
    }

    public void clearType()
    {
        mPlayType = 0;
    }

    /**
     * When a player exists, the holder is kept and forwarded only if it is still being created.
     * Otherwise both the field and the player's surface are cleared. For example, a holder whose
     * isCreating() is false leads to setHolder(null) on the player. Without a player, the holder
     * is stored as given.
     */
    public void setHolder(SurfaceHolder holder)
    {
        mSurfaceHolder = holder;
        if (mPlayer != null)
        {
            if (holder != null && holder.isCreating())
            {
                mSurfaceHolder = holder;
            }
            else
            {
                mSurfaceHolder = null;
            }
            mPlayer.setHolder(mSurfaceHolder);
        }
    }

    public void clearHolder()
    {
        mSurfaceHolder = null;
    }

    /**
     * Does nothing if the type is unchanged. With a current work, it asks the listener to refresh
     * the holder and restarts playback. Video type with a UI and a video work plays the remote
     * video URL, or the media URL if that is null. Any non-video type plays the media URL. If the
     * type is video but isPlayVideo is false (for example m_isVideo is 0), nothing is restarted.
     */
    public void setPlayType(int type)
    {
        if (mPlayType != type)
        {
            mPlayType = type;

            if (mPlayer != null && mCurWorksInfo != null)
            {
                controlOnRefreshHolder();
                if (mPlayType == PLAY_TYPE_VIDEO && mIsHasUI)
                {
                    if (isPlayVideo())
                    {
                        if (mSurfaceHolder != null && mSurfaceHolder.isCreating())
                        {
                            mPlayer.setHolder(mSurfaceHolder);
                        }

                        if (mCurWorksInfo.m_remoteVideoUrl != null)
                        {
                            mIsVideoPlaying = true;
                            mPlayer.play(mCurWorksInfo.m_remoteVideoUrl, true);
                        }
                        else
                        {
                            mIsVideoPlaying = false;
                            mPlayer.play(mCurWorksInfo.m_works_media_url, true);
                        }
                    }
                }
                else
                {
                    mIsVideoPlaying = false;
                    mPlayer.play(mCurWorksInfo.m_works_media_url, true);
                }
            }
        }
    }

    /**
     * Only video works can switch. stop(false) keeps mCurWorksInfo so playCurImit replays the same
     * work. The toggle also checks mIsVideoPlaying, so type 0 while video is playing becomes
     * audio, and type 0 while audio is playing becomes video.
     */
    public void changePlayType()
    {
        if (mPlayer != null && mCurWorksInfo != null && mCurWorksInfo.m_isVideo == 1)
        {
            stop(false);
            if (mPlayType == PLAY_TYPE_VIDEO || mIsVideoPlaying)
            {
                mPlayType = PLAY_TYPE_AUDIO;
            }
            else
            {
                mPlayType = PLAY_TYPE_VIDEO;
            }
            playCurImit();
        }
    }

    /**
     * Same as the toggle, but with an explicit target; it is a no-op when the type already
     * matches.
     */
    public void changePlayType(int type)
    {
        if (mPlayer != null && mCurWorksInfo != null && mPlayType != type && mCurWorksInfo.m_isVideo == 1)
        {
            stop(false);
            mPlayType = type;
            playCurImit();
        }
    }

    public int getPlayType()
    {
        return mPlayType;
    }

    public boolean hasSongList()
    {
        boolean ret = false;
        if (mSongListManager != null) ret = mSongListManager.hasSongList();
        return ret;
    }

    private void setControlViewVisiable(int visiable)
    {

    }

    public void setControlViewIsLockAndHide(boolean islock)
    {
        mIsLock = islock;
    }

    public void setControlViewIsLock(boolean isLock)
    {
        mIsLock = isLock;
    }

    public void setVisiable(int visiable)
    {
    }

    public void setMotionEvent(MotionEvent motionEvent)
    {
    }

    public void lockControlView()
    {
        mIsLock = true;
    }

    public void unlockControlView()
    {
        mIsLock = false;
    }

    public boolean isControlViewLocked()
    {
        return mIsLock;
    }

    public WorksInfo getCurWorksInfo()
    {
        return mCurWorksInfo;
    }

    public SongListManagers.Model getCurPlayModel()
    {
        // LIST_ORDER is returned when there is no list manager.
        SongListManagers.Model ret = SongListManagers.Model.LIST_ORDER;
        if (mSongListManager != null)
        {
            ret = mSongListManager.getCurrentModle();
        }

        return ret;
    }

    public void setNexPlayModel()
    {
        if (mSongListManager != null)
        {
            mSongListManager.changCurrentModle();
        }
    }

    public SimpleSong getCurSimpleSong()
    {
        return mCurSimpleSong;
    }

    public void finishSelf()
    {
        stopSelf();
    }

    public void controlPlayCur()
    {
        playCur();
    }

    /**
     * Returns false and leaves playback untouched when the manager has no next song. Otherwise it
     * stops, clears the current work and asks the manager to play its current song.
     */
    public boolean controlPlayNext()
    {
        boolean ret = false;
        SimpleSong song;
        if (mSongListManager != null)
        {
            song = mSongListManager.getNextSimpleSong();
            if (song != null)
            {
                ret = true;
                stop(true);
                playCur();
            }
        }

        return ret;
    }

    /**
     * Mirrors controlPlayNext, using the manager's previous song.
     */
    public boolean controlPlayPre()
    {
        boolean ret = false;
        SimpleSong song;
        if (mSongListManager != null)
        {
            song = mSongListManager.getPreSimpleSong();
            if (song != null)
            {
                ret = true;
                stop(true);
                playCur();
            }
        }

        return ret;
    }

    public void controlPlayPause()
    {
        pause();
    }

    public void controlPlayContinue()
    {
        continuePlay();
    }

    public void controlPlayContinueSeek(int msec)
    {
        // Offsets of zero or below are ignored, so seeking to the very start is not possible here.
        if (msec > 0)
        {
            continueSeekPlay(msec);
        }

    }

    public void controlPlayStop()
    {
        stop(true);
    }

    /**
     * The result is whatever the manager reports; starting the track itself comes back through the
     * playSong callback.
     */
    private boolean playCur()
    {
        boolean ret = false;
        if (mSongListManager != null)
        {
            ret = mSongListManager.playCurSimpleSong();
        }
        return ret;
    }

    /**
     * Replays the work already held without consulting the list; it falls back to the manager only
     * after a stop(true) has cleared it.
     */
    private boolean playCurImit()
    {
        boolean ret = false;
        if (mCurWorksInfo != null)
        {
            play(mCurWorksInfo);
            ret = true;
        }
        else if (mSongListManager != null)
        {
            ret = mSongListManager.playCurSimpleSong();
        }

        return ret;
    }

    private boolean playNext()
    {
        boolean ret = false;
        if (mSongListManager != null)
        {
            ret = mSongListManager.playNextSimpleSong();
        }
        return ret;
    }

    private boolean playPre()
    {
        boolean ret = false;
        if (mSongListManager != null)
        {
            ret = mSongListManager.playPreSimpleSong();
        }
        return ret;
    }

    /**
     * Picks the source URL. Example: with a UI, type 0, a video work and no Wi-Fi, nothing is
     * played and the listener gets cNeedChoiceType. With Wi-Fi, the remote video URL is played
     * when it is non-null, otherwise the media URL. mIsVideoPlaying becomes true only in the
     * remote-video branches.
     */
    private void play(WorksInfo info)
    {
        if (info != null)
        {
            mIsVideoPlaying = false;
            // The listener is asked to refresh the holder before mSurfaceHolder is checked, so it
            // can supply a new surface first.
            controlOnRefreshHolder();
            if (mPlayer == null)
            {
                initPlayer();
            }
            if (!mIsHasUI)
            {
                mPlayer.play(info.m_works_media_url, true);
            }
            else
            {
                if (mPlayType == 0)
                {
                    boolean iswifi = AppTools.isWifi(this);
                    if (info.m_isVideo == 1 && !iswifi)
                    {
                        controlOnChoiceType();
                    }
                    else
                    {
                        if (mSurfaceHolder != null && mSurfaceHolder.isCreating())
                        {
                            mPlayer.setHolder(mSurfaceHolder);
                        }

                        if (info.m_isVideo == 1 && info.m_remoteVideoUrl != null)
                        {
                            mIsVideoPlaying = true;
                            mPlayer.play(info.m_remoteVideoUrl, true);
                        }
                        else
                        {
                            mPlayer.play(info.m_works_media_url, true);
                        }
                    }

                }
                else if (mPlayType == PLAY_TYPE_VIDEO)
                {
                    // An explicit video type skips the Wi-Fi check; a non-video work still falls
                    // back to the media URL.
                    if (mSurfaceHolder != null && mSurfaceHolder.isCreating())
                    {
                        mPlayer.setHolder(mSurfaceHolder);
                    }
                    if (info.m_isVideo == 1 && info.m_remoteVideoUrl != null)
                    {
                        mIsVideoPlaying = true;
                        mPlayer.play(info.m_remoteVideoUrl, true);
                    }
                    else
                    {
                        mPlayer.play(info.m_works_media_url, true);
                    }
                }
                else
                // audio
                {
                    mPlayer.play(info.m_works_media_url, true);
                }
            }
        }
    }

    private void pause()
    {
        // Pauses only from status 1, while continuing and seeking act only from status 2.
        if (mPlayer != null && mPlayer.getStatus() == 1)
        {
            mPlayer.pause();
        }
    }

    private void continuePlay()
    {
        if (mPlayer != null)
        {
            if (mPlayer.getStatus() == 2)
            {
                mPlayer.continuePlay();
            }
        }
    }

    private void continueSeekPlay(int msec)
    {
        if (mPlayer != null)
        {
            if (mPlayer.getStatus() == 2)
            {
                // Seeks before starting so playback resumes at the requested offset.
                mPlayer.seekTo(msec);
                mPlayer.start();
            }
        }
    }

    /**
     * The player is stopped only in status 1 or 2. With clear set, the current work and song are
     * also dropped, which makes playCurImit fall back to the list manager.
     */
    private void stop(boolean clear)
    {
        if (mPlayer != null
                && (mPlayer.getStatus() == 2 || mPlayer.getStatus() == 1))
        {
            mPlayer.stop();
        }
        if (clear)
        {
            mCurWorksInfo = null;
            mCurSimpleSong = null;
        }

    }

    private void releasePlay()
    {
        if (mPlayer != null)
        {
            // stop(true) runs before release, so the current work and song are cleared as well.
            stop(true);
            mPlayer.release();
        }

    }

    public int getPosition()
    {
        int ret = 0;
        if (mPlayer != null)
        {
            ret = mPlayer.getCurrentTime();
        }
        return ret;
    }

    public int getDuration()
    {
        int ret = 0;
        if (mPlayer != null)
        {
            ret = mPlayer.getDuration();
        }
        return ret;
    }

    public int getCurPlayStatus()
    {
        // 255 is reported when no player exists.
        int ret = 255;

        if (mPlayer != null)
        {
            ret = mPlayer.getStatus();
        }

        return ret;
    }

    // Reacts to status messages posted by the player
    private Handler mPlayerStatusListener = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Status 1: the listener is told the current work is playing.
                case 1:
                {
                    if (mCurWorksInfo != null)
                    {
                        controlOnPlaying(mCurWorksInfo.m_works_id);
                    }

                }
                    break;
                case 5:
                {
                    // A completion counts only when video was playing or the message carries an
                    // object. Otherwise it is ignored apart from resetting the flag. When it
                    // counts, the listener is notified and the next list song is requested; a
                    // toast is shown if none follows.
                    if (mIsVideoPlaying || msg.obj != null)
                    {
                        mIsVideoPlaying = false;
                        if (mCurWorksInfo != null)
                        {
                            controlOnCompletion(mCurWorksInfo.m_works_id);
                        }
                        else
                        {
                            controlOnCompletion(null);
                        }
                        boolean playok = playNext();
                        if (!playok)
                        {
                            AppTools.showTost("亲,播放列表全部播放完成...");
                        }
                    }
                    mIsVideoPlaying = false;
                }
                    break;
                case 3:
                {
                    // Status 3 is only forwarded to the listener.
                    controlOnStoped();

                }
                    break;
                case 4:
                {
                    // Status 4 means the media is prepared. Off Wi-Fi, with no type chosen for a
                    // video work and a UI present, start is withheld and the listener is asked to
                    // choose a type. Every other case notifies the listener and starts playback.
                    if (mCurWorksInfo != null && mPlayer != null)
                    {
                        boolean iswifi = AppTools.isWifi(mInstance);
                        if (iswifi)
                        {
                            controlOnPrepared(mCurWorksInfo.m_works_id);
                            mPlayer.start();
                        }
                        else
                        {
                            if (mPlayType == 0 && mCurWorksInfo.m_isVideo == 1 && mIsHasUI)
                            {
                                controlOnChoiceType();
                            }
                            else
                            {
                                controlOnPrepared(mCurWorksInfo.m_works_id);
                                mPlayer.start();
                            }

                        }
                    }

                }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void stopPlay(SimpleSong song, boolean isPlayNext)
    {
        // Reacts only when the given song is the current one, compared by works ID. With
        // isPlayNext set, it advances, and if the list is exhausted it shows a toast and sends
        // cPlayCompeleted.
        if (song != null && mCurSimpleSong != null
                && song.getmWorksID().equals(mCurSimpleSong.getmWorksID()))
        {
            stop(true);
            if (isPlayNext)
            {
                boolean playok = playNext();
                if (!playok)
                {
                    AppTools.showTost("亲,播放列表全部播放完成...");
                    controlOnPlayComplete();
                }
            }
        }

    }

    @Override
    public void playSong(SimpleSong song, WorksInfo info)
    {
        // Stopping with clear first ensures the previous work's state is gone before the new song
        // and info are stored. The listener hears cOnStart before play() decides the source.
        stop(true);
        mCurSimpleSong = song;
        mCurWorksInfo = info;
        if (mCurWorksInfo != null)
        {
            controlOnStart(mCurWorksInfo.m_works_id);
        }
        play(info);
    }

    @Override
    public void preparError(SimpleSong song)
    {
        // A failed preparation skips to the next song, ending with a completion notice when no
        // next song exists.
        boolean playok = controlPlayNext();
        if (!playok)
        {
            AppTools.showTost("亲,播放列表全部播放完成...");
            controlOnPlayComplete();
        }
    }

    @Override
    public void clearAllList()
    {
        // Pause and stop run before the listener is told the list was cleared.
        pause();
        stop(true);
        controlOnClearList();
    }

    @Override
    public void preparDelete()
    {
        // Same flow as preparError: advance, or report that the list is finished.
        boolean playok = controlPlayNext();
        if (!playok)
        {
            AppTools.showTost("亲,播放列表全部播放完成...");
            controlOnPlayComplete();
        }
    }

    public void setControlChangListener(IControlChangeListener listener)
    {
        mControlChangListener = listener;
    }

    public void controlOnStart(String id)
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cOnStart(id);
        }
    }

    public void controlOnPrepared(String id)
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cOnPrepared(id);
        }
    }

    public void controlOnPlaying(String id)
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cOnPlaying(id);
        }
    }

    public void controlOnRefreshHolder()
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cOnNeedRefreshHolder();
        }
    }

    public void controlOnStoped()
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cOnStoped();
        }
    }

    public void controlOnCompletion(String id)
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cOnCompletion(id);
        }
    }

    public void controlOnChoiceType()
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cNeedChoiceType();
        }
    }

    public void controlOnClearList()
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cClearAllList();
        }
    }

    public void controlOnPlayComplete()
    {
        if (mControlChangListener != null)
        {
            mControlChangListener.cPlayCompeleted();
        }
    }

    /**
     * A request for the song already playing (same works ID) is ignored. Otherwise the song is
     * added through addSong with true, and the manager's current song is played.
     */
    public void playSong(SimpleSong song)
    {
        if (mSongListManager != null && song != null)
        {
            if (mCurSimpleSong == null || !song.getmWorksID().equals(mCurSimpleSong.getmWorksID()))
            {
                stop(true);
                mSongListManager.addSong(song, true);
                playCur();
            }

        }
    }

    public void playList(ArrayList<SimpleSong> list)
    {
        // Null or empty lists are ignored. Playback stops before the list is added and the
        // manager's current song is played.
        if (list != null && list.size() > 0)
        {
            stop(true);
            mSongListManager.addList(list, true);
            playCur();
        }
    }

    public void removeList(ArrayList<SimpleSong> list)
    {
        // Clears the whole manager list whatever the given list holds; the list only has to be
        // non-empty. playCur then runs against the emptied list.
        if (list != null && list.size() > 0)
        {
            mSongListManager.removeAllSong();
            playCur();
        }
    }

    public void removeSong(SimpleSong song, boolean isAutoPlay)
    {
        if (song != null)
        {
            mSongListManager.removeSong(song.getmWorksID(), isAutoPlay);
        }
    }

    /**
     * True only with a UI, a current video work and the type explicitly set to video.
     */
    public boolean isPlayVideo()
    {
        boolean ret = false;

        if (mIsHasUI)
        {
            if (mCurWorksInfo != null && mPlayType == PLAY_TYPE_VIDEO && mCurWorksInfo.m_isVideo == 1)
            {
                ret = true;
            }
        }

        return ret;
    }

    public boolean isVideolaying()
    {
        return mIsVideoPlaying;
    }

    /**
     * On Wi-Fi, a video work counts unless the type is explicitly audio, so type 0 counts. Off
     * Wi-Fi, only an explicit video type counts. Example: Wi-Fi, type 0, m_isVideo 1 gives true,
     * while no Wi-Fi with the same values gives false.
     */
    public boolean isVideoPlan()
    {
        boolean ret = false;
        if (mIsHasUI && mCurWorksInfo != null)
        {
            boolean iswifi = AppTools.isWifi(mInstance);
            if (iswifi)
            {
                if (mCurWorksInfo.m_isVideo == 1 && mPlayType != PLAY_TYPE_AUDIO)
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }
            else if (mPlayType == PLAY_TYPE_VIDEO && mCurWorksInfo.m_isVideo == 1)
            {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Has no explicit Looper, so it uses the looper of the thread that creates the service.
     * Message what 0 carries a page URL for a delayed retry.
     */
    private Handler mCommonHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                String pageUrl = (String) msg.obj;
                startThreeHundredMB(pageUrl);

            }
        }
    };

    /**
     * Counts rescheduled attempts while no activity is set; it resets only once an activity is
     * present.
     */
    private int tryCount = 0;

    public void startThreeHundredMB(String pageUrl)
    {
        // removeMessages keeps at most one retry pending. tryCount is incremented before the
        // check, so at most 99 retries are scheduled, 500 ms apart (about 49.5 s). After that,
        // further calls without an activity schedule nothing.
        if (mAct == null)
        {
            // No activity yet: retry later
            mCommonHandler.removeMessages(0);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = pageUrl;
            tryCount++;
            if (tryCount < 100)
            {
                mCommonHandler.sendMessageDelayed(msg, 500);
            }
        }
        else
        {
            tryCount = 0;
            if (mThreeHundredMBDialog == null)
            {

                mThreeHundredMBDialog = new ThreeHundredMBDialog(mAct, R.style.ack_noTitleDialog);
                mThreeHundredMBDialog.load(null, pageUrl);
            }
            else
            {

                // A dialog built on a different activity is dismissed before a new one is created
                // on the current activity; in both branches the page is loaded into a fresh
                // dialog.
                if (mThreeHundredMBDialog.getContext() != mAct)
                {
                    mThreeHundredMBDialog.dismiss();
                    mThreeHundredMBDialog = null;
                }

                mThreeHundredMBDialog = new ThreeHundredMBDialog(mAct, R.style.ack_noTitleDialog);
                mThreeHundredMBDialog.load(null, pageUrl);
            }
        }
    }

    @Override
    public void received(Chat chat, ChatMsgInfo msg, org.jivesoftware.smack.packet.Message m)
    {
    }

    @Override
    public void received(ChatResponse response)
    {

    }

    @Override
    public void notifyChatDataChanged()
    {

    }

    /**
     * Each callback is sent by the matching control method, and every such method skips the call
     * when no listener is set.
     */
    public interface IControlChangeListener
    {
        public void cOnNeedRefreshHolder();

        public void cOnStoped();

        public void cOnStart(String id);

        public void cOnPrepared(String id);

        public void cOnPlaying(String id);

        public void cOnCompletion(String id);

        public void cNeedChoiceType();

        public void cPlayCompeleted();

        public void cClearAllList();
    }

}
