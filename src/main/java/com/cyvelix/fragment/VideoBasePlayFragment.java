package com.cyvelix.fragment;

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
 * 点播播放器：the on-demand counterpart of LiveBasePlayFragment. The controller receives the
 * player as an io.vov.vitamio.MediaPlayer.
 */
public class VideoBasePlayFragment extends BasePlayFragment implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

	private LiveVideoView mVideoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateViewLayout();
	}

	@Override
	protected View onCreateViewLayout() {
		root = (ViewGroup) UIsPlayerLibs.inflate(getActivity(),
				R.layout.live_base_player_fg_layout, null, false);
		initVideoview();
		return root;
	}

	@Override
	public void initVideoview() {
		mVideoView = (LiveVideoView) root.findViewById(R.id.live_surface_view);
		mVideoView.requestFocus();
	}

	@Override
	protected void reBuildVideoSize() {
		if (mVideoView != null) {
			mVideoView.requestLayout();
		}
	}

	@Override
	protected void setVideoViewListener() {
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnInfoListener(this);
	}

	@Override
	public void resume() {
		if (mVideoView != null && !mVideoView.isPlaying()) {
			mVideoView.start();
		}
	}

	@Override
	public void pause() {
		if (mVideoView != null && mVideoView.isPlaying()) {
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
		return mVideoView != null && mVideoView.isPlaying();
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
	public void onPrepared(MediaPlayer mp) {
		mVideoView.setmSurfaceWidth(mp.getVideoWidth());
		mVideoView.setmSurfaceHeight(mp.getVideoHeight());
		// Playback starts as soon as the video is ready.
		mVideoView.start();
		if (callBackListener != null) {
			callBackListener.onPrepared(new io.vov.vitamio.MediaPlayer(mp));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (callBackListener != null) {
			callBackListener.onCompletion(new io.vov.vitamio.MediaPlayer(mp));
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (callBackListener != null) {
			callBackListener.onError(new io.vov.vitamio.MediaPlayer(mp), what, extra);
		}
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (callBackListener != null) {
			callBackListener.onInfo(new io.vov.vitamio.MediaPlayer(mp), what, extra);
		}
		return false;
	}
}
