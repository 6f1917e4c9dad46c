/*
 * Plays a stream in a LiveVideoView and forwards the player's prepared, completion, error and info
 * events to callBackListener. onCreateView inflates the layout into root and looks up the view.
 * playByLocal or playByNet then set the source and attach this fragment as the listener, so events
 * arrive only after one of them runs. destroyVedioView stops playback and clears the view, after
 * which the null-guarded getters return false or 0.
 */
package com.cyvelix.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.player.widget.LiveVideoView;
import com.cyvelix.tv.R;

/**
 * 直播播放器
 * 
 */
public class LiveBasePlayFragment extends BasePlayFragment implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "LiveBasePlayFragment";

	private LiveVideoView mVideoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Returns the layout from onCreateViewLayout rather than the view from the super call.
		return onCreateViewLayout();
	}

	@Override
	protected void reBuildVideoSize() {
		
		UIsPlayerLibs.isLandscape(getActivity());
		
	}

	@Override
	public void initVideoview() {

		mVideoView = (LiveVideoView) root.findViewById(R.id.live_surface_view);
		mVideoView.requestFocus();

	}

	@SuppressLint("NewApi")
	@Override
	protected void setVideoViewListener() {

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.requestFocus();
	}

	@Override
	public void resume() {
		// Unlike start, resume and pause use mVideoView without a null check, so they must not run
		// after destroyVedioView.
		if (!mVideoView.isPlaying()) {
			mVideoView.start();
		}
	}

	@Override
	public void pause() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	public void destroyVedioView() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		mVideoView = null;
	}

	@Override
	public void playByLocal(String urlPath) {
		mVideoView.setVideoPath(urlPath);
		setVideoViewListener();
	}

	@Override
	public void playByNet(String urlPath) {
		mVideoView.setVideoURI(Uri.parse(urlPath));
		setVideoViewListener();
	}

	@Override
	public void start() {
		if (mVideoView != null) {
			mVideoView.start();
		}

	}

	@Override
	public void stopPlayBack() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}

	}

	@Override
	public void seekTo(int position) {
		if (mVideoView != null) {
			mVideoView.seekTo(position);
		}

	}

	@Override
	public boolean isPlaying() {

		return mVideoView != null ? mVideoView.isPlaying() : false;
	}

	@Override
	public int getCurrentPosition() {

		return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {

		return mVideoView != null ? mVideoView.getDuration() : 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		if (callBackListener != null) {

			callBackListener.onCompletion(mp);
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// The surface size is taken from the prepared video's dimensions before the callback is
		// told the player is ready.
		mVideoView.setmSurfaceWidth(mp.getVideoWidth());
		mVideoView.setmSurfaceHeight(mp.getVideoHeight());

		if (callBackListener != null) {
			callBackListener.onPrepared(mp);
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		if (callBackListener != null) {

			callBackListener.onError(mp, what, extra);
		}

		// Returns false so the error counts as unhandled whatever the listener does.
		return false;
	}
	
	@Override
	protected View onCreateViewLayout() {

		// root is the shared field that initVideoview searches, so it must be assigned before that
		// call.
		root = (ViewGroup) UIsPlayerLibs.inflate(getActivity(),
				R.layout.live_base_player_fg_layout, null, false);

		initVideoview();

		return root;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (callBackListener != null) {
			callBackListener.onInfo(mp, what, extra);
		}

		// onInfo likewise reports every info event as unhandled.
		return false;
	}
}
