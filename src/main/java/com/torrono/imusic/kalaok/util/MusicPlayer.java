/*
 * Wraps one Android MediaPlayer for audio or video playback and reports each state change to an
 * optional Handler as a Message whose what is one of the status codes below. play, play with a
 * stop flag, or positionPlay resets the player and starts asynchronous preparation. onPrepared
 * then marks the source prepared and, unless the stop flag is set, seeks if requested and starts.
 * mPareped and mStatus together gate the queries, so duration and position read as zero until
 * playback has begun. The constructor registers this object as every listener, and the
 * setOn...Listener methods replace those registrations.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.torrono.imusic.kalaok.controller.AppTools;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {

    
    /**
     * Channel modes stored by switchChanel; they choose which side of setVolume stays silent.
     */
    public static final int CHANEL_LEFT = 1; // 左声道
    public static final int CHANEL_RIGHT = 2; // 右声道
    public static final int CHANEL_STEREO = 3; // 立体

    /**
     * Status codes kept in mStatus and also sent as Message.what; STATUS_UNKNOW marks a player
     * with no usable source and is set after reset, completion and release.
     */
    public static final int STATUS_UNKNOW = 255;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_STOP = 3;
    public static final int SOURCE_PREPARED = 4;
    public static final int STATUS_COMPLETION = 5;

    /**
     * Sent as arg1 of the STATUS_COMPLETION message, beside the final position in arg2.
     */
    public static final int OnCompletioned = 24;

    protected SurfaceHolder mHolder;
    protected String mUri;


    /**
     * True only between onPrepared and the next reset, stop, completion or release; isPlaying,
     * getDuration, getCurrentTime and seekTo refuse to touch the player while it is false.
     */
    private boolean mPareped = false;
    private int mStatus = STATUS_UNKNOW;
    /**
     * Set by positionPlay so onPrepared seeks to mPosition before starting; onPrepared clears it
     * so a later plain prepare does not seek again.
     */
    private boolean mIsPositionPlay = false;
    private int mPosition = 0;
    private int mChanel = CHANEL_STEREO; // 立体
    /**
     * When true, onPrepared leaves the prepared source at its start until start or continuePlay is
     * called.
     */
    private boolean mIsNeedStop = false;
    private Handler mHandler;

    private MediaPlayer mPlayer = new MediaPlayer();

    /**
     * Registers this object for all seven listener types, so preparation, completion and errors
     * flow into the callbacks below.
     */
    public MusicPlayer() {
        mIsNeedStop = false;
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mStatus = STATUS_UNKNOW;
    }

    public void setIsNeedStop(boolean isNeedStop) {
        mIsNeedStop = isNeedStop;
    }

    public boolean getIsNeedStop() {
        return mIsNeedStop;
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    /**
     * A null holder detaches the video output; whatever holder is kept here is applied again on
     * every later play call after reset.
     */
    public void setHolder(SurfaceHolder holder) {
        if (mPlayer == null) {
            return;
        }

        if (holder != null) {
            mHolder = holder;
        } else {
            mHolder = null;
        }
        mPlayer.setDisplay(mHolder);
    }

    /**
     * Returns true once asynchronous preparation has been queued, not when sound starts; playback
     * begins later in onPrepared. A URI that AppTools.isNull rejects returns false without
     * touching the player.
     */
    public boolean play(String uri) {
        boolean result = false;
        if (!AppTools.isNull(uri)) {
            if (isPlaying()) {
                mPlayer.stop();
            }
            // reset is needed before setDataSource because MediaPlayer only accepts a new source
            // in its idle state; the flags are cleared with it so a stale prepared flag cannot
            // reach the query methods.
            mPlayer.reset();
            mStatus = STATUS_UNKNOW;
            mIsPositionPlay = false;
            mPareped = false;
            mIsNeedStop = false;
            try {
                if (mHolder != null) {
                    mPlayer.setDisplay(mHolder);
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setDataSource(uri);
                mPlayer.prepareAsync();
                mUri = uri;
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed setDataSource or prepareAsync leaves the status at STATUS_ERROR, so
                // isPlaying stays false until the next play.
                mStatus = STATUS_ERROR;
                sendHanderMessage(STATUS_ERROR, 0, 0, null);
            }
        }
        return result;
    }

    /**
     * Same sequence as play(String), but isNeedStop true makes onPrepared stop at SOURCE_PREPARED
     * so the caller decides when to start.
     */
    public boolean play(String uri, boolean isNeedStop) {
        boolean result = false;
        if (!AppTools.isNull(uri)) {
            if (isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mStatus = STATUS_UNKNOW;
            mIsPositionPlay = false;
            mPareped = false;
            mIsNeedStop = isNeedStop;
            try {
                if (mHolder != null) {
                    mPlayer.setDisplay(mHolder);
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setDataSource(uri);
                mPlayer.prepareAsync();
                mUri = uri;
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                mStatus = STATUS_ERROR;
                sendHanderMessage(STATUS_ERROR, 0, 0, null);
            }
        }
        return result;
    }

    /**
     * Prepares url like play and records position in milliseconds; onPrepared seeks there only if
     * it is above zero. It returns nothing, so failures surface only as STATUS_ERROR.
     */
    public void positionPlay(String url, int position) {
        if (url != null) {
            mPosition = position;
            mIsPositionPlay = true;
            mPareped = false;
            mIsNeedStop = false;

            try {
                if (isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.reset();
                if (mHolder != null) {
                    mPlayer.setDisplay(mHolder);
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
                mUri = url;
            } catch (Exception e) {
                e.printStackTrace();
                mStatus = STATUS_ERROR;
                sendHanderMessage(STATUS_ERROR, 0, 0, null);
            }
        }
    }

    /**
     * Returns the paused position as a fraction of the duration, e.g. 30000 ms of 120000 ms gives
     * 0.25, or -1 when nothing was playing and no pause happened.
     */
    public float pause() {
        float result = -1;
        if (mPlayer != null) {
            if (isPlaying()) {
                mPlayer.pause();
                int position = mPlayer.getCurrentPosition();
                int duration = mPlayer.getDuration();
                result = (float) (position * 1.0 / duration);
                mStatus = STATUS_PAUSE;
                sendHanderMessage(STATUS_PAUSE, 0, 0, null);
            }
        }
        return result;
    }

    /**
     * Does nothing unless a source is prepared; MediaPlayer.stop is only called from the playing
     * or paused state, but the STOP status and message are sent either way. A stopped player must
     * be prepared again, which restart does through play.
     */
    public void stop() {
        mIsPositionPlay = false;
        if (mPlayer != null) {
            if (mPareped) {
                mPareped = false;
                if (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE) {
                    mPlayer.stop();
                }
                mStatus = STATUS_STOP;
                sendHanderMessage(STATUS_STOP, 0, 0, null);
            }
        }
    }

    /**
     * Replays the last URI from the beginning, with the stop flag cleared.
     */
    public void restart() {
        if (mPlayer != null && mUri != null) {
            play(mUri);
        }
    }

    public void continuePlay() {
        if (mPlayer != null) {
            mPlayer.start();
            mStatus = STATUS_PLAYING;
            sendHanderMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /**
     * position is in milliseconds and must satisfy 0 <= position < duration to seek and start;
     * out-of-range values skip both, while the status and message still report playing.
     */
    public void continuePositionPlay(int position) {
        if (mPlayer != null) {
            int duration = mPlayer.getDuration();
            if (position >= 0 && position < duration) {
                mPlayer.seekTo(position);
                mPlayer.start();
            }
            mStatus = STATUS_PLAYING;
            sendHanderMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    public void continuePercentPlay(int percent) {
        if (mPlayer != null) {
            int duration = mPlayer.getDuration();
            // Integer math: with duration 200000 and percent 25, position is 5000000 / 100 = 50000
            // ms; duration * percent stays in int range for durations up to about 21474836 ms at
            // 100 percent.
            int position = (duration * percent) / 100;
            mPlayer.seekTo(position);
            mPlayer.start();
            mStatus = STATUS_PLAYING;
            sendHanderMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    public void continuePercentPlay(float percent) {
        if (mPlayer != null) {
            int duration = mPlayer.getDuration();
            // Float math keeps fractions, e.g. 25.5 percent of 200000 ms gives 51000 ms; the cast
            // truncates toward zero.
            int position = (int) ((duration * percent) / 100);
            mPlayer.seekTo(position);
            mPlayer.start();
            mStatus = STATUS_PLAYING;
            sendHanderMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    public void seekTo(int msec) {
        // Ignored until onPrepared has run, since seeking needs a prepared source.
        if (mPlayer != null && isPrepared()) {
            mPlayer.seekTo(msec);
        }
    }

    /**
     * After MediaPlayer.release the underlying player cannot be prepared or played again.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mStatus = STATUS_UNKNOW;
        }
        mPareped = false;
    }

    /**
     * Applies only while the player reports it is playing; otherwise neither the volume nor the
     * stored mode changes. Any value other than left or right selects stereo.
     */
    public void switchChanel(Context context, int nChanel) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The current music stream volume becomes the level of the side left audible.
            int val = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            switch (nChanel) {
            case CHANEL_LEFT:
                mChanel = CHANEL_LEFT;
                mPlayer.setVolume(val, 0.0f);
                break;
            case CHANEL_RIGHT:
                mChanel = CHANEL_RIGHT;
                mPlayer.setVolume(0.0f, val);
                break;
            default:
                mChanel = CHANEL_STEREO;
                mPlayer.setVolume(val, val);
                break;
            }
        }
    }

    public int getChanel() {
        return mChanel;
    }

    /**
     * Each of these setters replaces this object's own registration on the MediaPlayer, so the
     * matching callback below stops running; replacing the prepared listener, for example, means
     * onPrepared no longer sets mPareped or starts playback.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(l);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        if (mPlayer != null) {
            mPlayer.setOnBufferingUpdateListener(l);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(l);
        }
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        if (mPlayer != null) {
            mPlayer.setOnVideoSizeChangedListener(l);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(l);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        if (mPlayer != null) {
            mPlayer.setOnInfoListener(l);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        if (mPlayer != null) {
            mPlayer.setOnSeekCompleteListener(l);
        }
    }

    /**
     * && binds tighter than ?:, so the player is asked only when prepared and the status is
     * neither ERROR nor UNKNOW; otherwise the result is false.
     */
    public boolean isPlaying() {
        return mPareped && 
        		mPlayer != null && 
        		(mStatus != STATUS_ERROR  && mStatus != STATUS_UNKNOW) ? mPlayer.isPlaying() : false;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Returns 0 unless prepared and playing or paused, so a source held at SOURCE_PREPARED reports
     * 0. Durations over 3600000 ms, one hour, are also reported as 0.
     */
    public int getDuration() {
        int result = 0;
        if (mPlayer != null && mPareped && (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE)) {
            result = mPlayer.getDuration();
            if (result > 3600000) {
                result = 0;
            }
        }

        return result;
    }

    public int getCurrentTime() {
        int nPos = 0;
        if (mPlayer != null && mPareped && (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE)) {
            nPos = mPlayer.getCurrentPosition();
        }
        return nPos;
    }

    public boolean isPrepared() {
        return mPareped;
    }

    /**
     * Starts a prepared source, for example one loaded with isNeedStop true.
     */
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
            mStatus = STATUS_PLAYING;
            sendHanderMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /**
     * SOURCE_PREPARED is always posted first, and STATUS_PLAYING follows only when auto-start is
     * allowed.
     */
    public void onPrepared(MediaPlayer mp) {
        mPareped = true;
        mStatus = SOURCE_PREPARED;
        sendHanderMessage(SOURCE_PREPARED, 0, 0, null);

        if (!mIsNeedStop) {
            if (mIsPositionPlay) {
                mIsPositionPlay = false;
                // A saved position of 0 needs no seek since playback starts at the beginning.
                if (mPosition > 0) {
                    mp.seekTo(mPosition);
                }
            }
            mp.start();
            mStatus = STATUS_PLAYING;
            sendHanderMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call
     * onCompletion, which clears the prepared flag and status; mStatus itself is not set to ERROR
     * here.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendHanderMessage(STATUS_ERROR, 0, 0, null);
        return false;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Treats playback as finished when under 1000 ms remain, e.g. duration 180000 and position
     * 179500 leave 500; a zero duration, such as one over an hour or an unprepared source, never
     * counts.
     */
    private boolean isCompleted() {
        boolean result = false;

        int nCurTime = getCurrentTime();
        int nDuration = getDuration();
        if (nDuration > 0 && (nDuration - nCurTime < 1000)) {
            result = true;
        }

        return result;
    }

    public void onCompletion(MediaPlayer arg0) {
        // Both values are read before mPareped and mStatus are cleared, because getDuration and
        // getCurrentTime return 0 once those are reset.
        boolean completed = isCompleted();
        int nCurTime = getCurrentTime();

        mPareped = false;
        mStatus = STATUS_UNKNOW;

        // obj is the string completed when the end was really reached and null otherwise, e.g.
        // after an error routed here.
        sendHanderMessage(STATUS_COMPLETION, OnCompletioned, nCurTime, completed ? "completed" : null);

    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Messages are dropped when no handler is set; Message.obtain reuses a pooled message.
     */
    private void sendHanderMessage(int what, int arg1, int arg2, Object obj) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;

            mHandler.sendMessage(msg);
        }
    }

}
