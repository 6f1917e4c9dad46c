/*
 * Plays one audio stream and lets other components control it through broadcasts. onStartCommand
 * creates or resets the shared MediaPlayer, loads the playUrl extra and prepares it
 * asynchronously, and the prepared listener starts playback. A background thread broadcasts the
 * pre action about every 100 ms with the play state, duration and position. Receive instances
 * handle start, pause and sbr (seek). onDestroy sets the flag that ends that thread and releases
 * the player.
 */
package com.cyvelix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.cyvelix.player.PlayerMainActivity;

public class NorthAudioService extends Service {
	private MediaPlayer mediaPlayer;
	private String playUrl, info = null;
	/**
	 * Receiver registered for pre, which is also the action of this service's own progress
	 * broadcasts; onReceive ignores it because it reacts only to sbr, pause and start.
	 */
	public static Receive receive;
	private boolean isPlaying = false;
	/**
	 * Written in onDestroy and read by the progress thread, hence volatile so the change is seen
	 * across threads.
	 */
	private volatile boolean destroyed = false;
	private Thread progressThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receive = new Receive();
		// Each action gets its own receiver, but all share onReceive, which branches on the action
		// string.
		registerReceiver(receive, new IntentFilter("pre"));
		registerReceiver(new Receive(), new IntentFilter("start"));
		registerReceiver(new Receive(), new IntentFilter("pause"));
		registerReceiver(new Receive(), new IntentFilter("sbr"));
		registerReceiver(new Receive(), new IntentFilter("pro"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a restart after the process was killed brings no intent and no player screen
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		// The else branch above has just reset the player, so it is never playing here and every
		// start reloads the URL.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
			playUrl = intent.getStringExtra("playUrl");
			try {
				mediaPlayer.setDataSource(this, Uri.parse(playUrl));
				// prepareAsync returns at once; playback begins in the prepared listener set
				// below.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 进度条走动广播
		if (progressThread == null || !progressThread.isAlive()) {
		// A new progress thread is created only when none exists or the previous one has ended, so
		// at most one loop runs at a time.
		progressThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!destroyed && PlayerMainActivity.instance.isRun) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent_pre = new Intent("pre");
					try {
						// Exceptions are swallowed, for example after onDestroy sets mediaPlayer
						// to null, so the loop continues until its own conditions end it.
						intent_pre.putExtra("isPlay", isPlaying);
						intent_pre.putExtra("max", mediaPlayer.getDuration());
						intent_pre.putExtra("now",
								mediaPlayer.getCurrentPosition());
						sendBroadcast(intent_pre);
					} catch (Exception e) {
					}

				}
			}
		});
		progressThread.start();
		}

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
				isPlaying = true;
			}
		});
		mediaPlayer
				.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						System.out.println("onError what :" + what);
						System.out.println("onError extra :" + extra);
						return false;
					}
				});

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	// 接收命令的广播接收器
	public class Receive extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			info = arg1.getAction();
			if ("sbr".equals(info)) {
				// Seeks to the now extra in milliseconds; a missing extra seeks to 0.
				mediaPlayer.seekTo(arg1.getIntExtra("now", 0));
			}
			if ("pause".equals(info)) {
				audioPause();
			}
			if ("start".equals(info)) {
				audioStart();
			}
		}

	}

	public void audioPause() {
		mediaPlayer.pause();
		// isPlaying mirrors the player state so the progress broadcasts can report it.
		isPlaying = false;
	}

	public void audioStart() {
		mediaPlayer.start();
		isPlaying = true;
	}
}
