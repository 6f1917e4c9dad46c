/*
 * Ties a player to the fragment lifecycle: onResume calls resume, onPause calls pause,
 * onDestroyView calls destroyVedioView, and every configuration change calls reBuildVideoSize.
 * Subclasses supply the video view and all playback methods. A subclass inflates its layout into
 * root in onCreateViewLayout. initVideoview then finds the video view there, and
 * setVideoViewListener hooks its events, which go on to the single callBackListener.
 */
package com.cyvelix.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放器fragment基类：直播(LiveBasePlayFragment)和点播(VideoBasePlayFragment)共用的播放接口。
 * Playback follows the fragment: it resumes in onResume, pauses in onPause and the video view is
 * released with the fragment's view.
 */
public abstract class BasePlayFragment extends BaseFragment {

	/** The fragment's view, set by onCreateViewLayout. */
	protected ViewGroup root;

	/**
	 * Receives the player events and stays null until addVideoViewStatusCallBackListener is
	 * called.
	 */
	protected VideoViewStatusCallBackListener callBackListener;

	/**
	 * Player events passed on to the controller. The player argument is the type the fragment
	 * plays with: android.media.MediaPlayer for live, io.vov.vitamio.MediaPlayer for on-demand.
	 */
	public interface VideoViewStatusCallBackListener {
		<T> void onPrepared(T mp);

		<T> void onCompletion(T mp);

		<T> boolean onError(T mp, int what, int extra);

		<T> boolean onInfo(T mp, int what, int extra);
	}

	public void addVideoViewStatusCallBackListener(VideoViewStatusCallBackListener listener) {
		// Replaces any earlier listener instead of adding to a list, so only the last caller hears
		// the player.
		callBackListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// resume runs after super.onResume, once the fragment is resumed again.
		resume();
	}

	@Override
	public void onPause() {
		// pause runs before super.onPause, so playback stops while the fragment is still in its
		// resumed state.
		pause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The video view is released before super.onDestroyView, while root and the views in it
		// are still attached.
		destroyVedioView();
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resizing follows every configuration change, not only a rotation.
		reBuildVideoSize();
	}

	/** Fits the video to the current orientation. */
	protected abstract void reBuildVideoSize();

	/** Finds the video view in root. */
	public abstract void initVideoview();

	protected abstract void setVideoViewListener();

	public abstract void resume();

	public abstract void pause();

	public abstract void destroyVedioView();

	public abstract void playByLocal(String urlPath);

	public abstract void playByNet(String urlPath);

	public abstract void start();

	public abstract void stopPlayBack();

	public abstract void seekTo(int position);

	public abstract boolean isPlaying();

	/** Milliseconds. */
	public abstract int getCurrentPosition();

	/** Milliseconds. */
	public abstract int getDuration();

	/** Inflates the fragment's layout into root and returns it. */
	protected abstract View onCreateViewLayout();
}
