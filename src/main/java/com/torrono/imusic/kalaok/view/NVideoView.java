/*
 * Wraps VideoView to report player events to a Handler as empty messages (4 then 1 on prepare, 5
 * on completion or error) and to expose isPrepared and isCompletion flags. play() resets both
 * flags, stops current playback and starts the song's MV url.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.torrono.imusic.kalaok.model.N_SimpleSong;

public class NVideoView extends VideoView {
	//Player Listener
	private Handler mPlayListener;
	
	private N_SimpleSong mSimpleSong;
	public boolean isPrepared;
	public boolean isCompletion;
	/**
	 * Sends 4 before 1, so the handler sees them in that order.
	 */
	private MediaPlayer.OnPreparedListener preapareListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared = true;
			if(mPlayListener != null)
			{
				mPlayListener.sendEmptyMessage(4);
				mPlayListener.sendEmptyMessage(1);
			}
		}
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			isCompletion = true;
			if(mPlayListener != null)
				mPlayListener.sendEmptyMessage(5);
		}
	};
	
	/**
	 * Returning true marks the error as handled, so VideoView shows no dialog and does not call
	 * the completion listener itself; message 5 is sent here instead.
	 */
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			isPrepared = false;
			isCompletion = true;
			if(mPlayListener != null)
				mPlayListener.sendEmptyMessage(5);
			return true;
		};

	};

	public NVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NVideoView(Context context) {
		super(context);
		init();
	}

	/**
	 * 设置事件监听
	 */
	private void init() {
		setOnPreparedListener(preapareListener);
		setOnCompletionListener(completionListener);
		setOnErrorListener(errorListener);
	}

	/**
	 * 按布局参数的宽高测量视频尺寸
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Layout params must exist by measure time; their width and height serve as the default
		// size.
		int width = getDefaultSize(getLayoutParams().width, widthMeasureSpec);
		int height = getDefaultSize(getLayoutParams().height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	// 设置Player监听
	public void setHandler(Handler handler)
	{
		this.mPlayListener = handler;
	}
	
	// 播放指定链接
	public void play(N_SimpleSong song)
	{
		// super.start() skips the override, so isPrepared stays false until the prepared callback.
		isPrepared = false;
		isCompletion = false;
		stopPlayback();
		requestFocus();
		mSimpleSong = song;
		setVideoPath(mSimpleSong.mMVUrl);
		super.start();
	}
	
	//	=============  重载函数   =============
	
	@Override
	public void start()
	{
		// isPrepared becomes true at once, before the player actually reports prepared.
		isPrepared = true;
		super.start();
	}
	
	@Override
	public void pause() 
	{
		super.pause();
	}
	
	@Override
	public void resume()
	{
		super.resume();
	}

	@Override
	public void stopPlayback()
	{
		isPrepared = false;
		super.stopPlayback();
	}
	
	@Override
	public void suspend()  
	{
		super.suspend();
	}
}
