/*
 * Bound service that wraps one MusicPlayer and offers play, pause, seek, resume and status calls
 * to clients that bind through PlayBinder. The player is made in onCreate, replaced on each start
 * command and released in onDestroy. Each control method checks for a null player, and play
 * creates one when needed. The last played url is kept so continuePlay and replay can start it
 * again.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.torrono.imusic.kalaok.util.MusicPlayer;

public class AudioPlayerService extends Service {
	/**
	 * Both binder fields end up holding the same lazily made PlayBinder.
	 */
	PlayBinder m_binder = null;
	PlayBinder m_playBinder;
	AudioPlayerService m_playService;
	MusicPlayer m_player;
	int m_opt;
	String m_media_url;

	public class PlayBinder extends Binder {

		public AudioPlayerService getService() {
			return getInstance();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createPlayer();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Each start stops and releases the current player and makes a fresh one; START_STICKY asks
	 * the system to restart the service if it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		stop();
		releasePlayer();
		createPlayer();
		return START_STICKY;
	}
	
	/**
	 * Always ends up returning this service.
	 */
	private AudioPlayerService getInstance() {
		if (m_playService == null) {
			m_playService = this;
		}
		return m_playService;
	}

	private PlayBinder getBinderInstance() {
		if (m_playBinder == null) {
			m_playBinder = new PlayBinder();
		}
		return m_playBinder;
	}

	public IBinder onBind(Intent arg0) {
		if (m_binder == null) {
			m_binder = getBinderInstance();
		}

		return m_binder;
	}

	public void createPlayer() {

		m_player = new MusicPlayer();

	}

	public void setPlayerHandler(Handler handler) {
		if ((m_player != null) && (m_player != null)) {
			m_player.setHandler(handler);
		}
	}
	
	public void releasePlayer() {
		if (m_player != null) {
			if(m_player.isPlaying()) m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	public boolean isPerpared() {
		return m_player != null && m_player.isPrepared();
	}

	public void play(String url) {

		if (url != null) {
			if (m_player == null) {
				createPlayer();
			}
			m_player.play(url);
			m_media_url = url;
		}
	}

	public void pause() {
		if (m_player != null && m_player.isPlaying()) {
			m_player.pause();
		}
	}

	public void seekToPlay(int progress) {
		// Only positive positions are used; progress 0 does nothing.
		if (m_player != null && progress > 0) {
			m_player.seekTo(progress);
			m_player.continuePlay();
		}
	}

	public void continuePlay() {
		if (m_player != null) {
			int status = m_player.getStatus();
			// 2: paused
			if (status == 2) {
				m_player.continuePlay();
			} else {
				m_player.play(m_media_url);
			}
		}
	}

	public void stop() {
		if (m_player != null && m_player.isPlaying()) {
			m_player.stop();
		}
	}

	/**
	 * While playing it restarts from position 0; otherwise it replays the last url, or does
	 * nothing when no url was played.
	 */
	public void replay() {
		if (m_player != null) {
			if (m_player.isPlaying()) {
				m_player.seekTo(0);
				m_player.start();
			} else {
				if (m_media_url != null) {
					m_player.play(m_media_url);
				}
			}
		}
	}

	public void setIsNeedStop(boolean isNeedStop) {
		if (m_player != null) {
			m_player.setIsNeedStop(isNeedStop);
		}
	}

	public boolean getIsNeedStop() {
		return (m_player != null) ? m_player.getIsNeedStop() : false;
	}

	public void startPlayOnNeedStop() {
		if (m_player != null) {
			m_player.start();
		}
	}

	/**
	 * Returns 0 when there is no player.
	 */
	public int getPosition() {
		int position = 0;
		if (m_player != null) {
			position = m_player.getCurrentTime();
		}
		return position;
	}

	public int getDuration() {
		int duration = 0;
		if (m_player != null) {
			duration = m_player.getDuration();
		}
		return duration;
	}

	public int getCurrentStatus() {
		// 255: unknown status when there is no player
		int result = 255;
		if (m_player != null) {
			result = m_player.getStatus();
		}
		return result;
	}
}
