/*
 * Wraps the caller's listener so that each player event reaches it as an
 * io.vov.vitamio.MediaPlayer built from the android.media.MediaPlayer the video view reports. The
 * results of onError and onInfo pass back unchanged.
 */
package com.cyvelix.fragment;

/**
 * 点播播放器：the on-demand counterpart of LiveBasePlayFragment, on the same video view. The
 * controller receives the player as an io.vov.vitamio.MediaPlayer, and playback starts as soon
 * as the video is ready.
 */
public class VideoBasePlayFragment extends LiveBasePlayFragment {

	@Override
	public void addVideoViewStatusCallBackListener(final VideoViewStatusCallBackListener listener) {
		super.addVideoViewStatusCallBackListener(new VideoViewStatusCallBackListener() {
			@Override
			public <T> void onPrepared(T mp) {
				// start comes before the caller's onPrepared, so the caller needs no start call of
				// its own.
				start();
				listener.onPrepared(vitamio(mp));
			}

			@Override
			public <T> void onCompletion(T mp) {
				listener.onCompletion(vitamio(mp));
			}

			@Override
			public <T> boolean onError(T mp, int what, int extra) {
				return listener.onError(vitamio(mp), what, extra);
			}

			@Override
			public <T> boolean onInfo(T mp, int what, int extra) {
				return listener.onInfo(vitamio(mp), what, extra);
			}
		});
	}

	private static io.vov.vitamio.MediaPlayer vitamio(Object mp) {
		// A new wrapper is built for every event, so the caller gets a different object each time.
		return new io.vov.vitamio.MediaPlayer((android.media.MediaPlayer) mp);
	}
}
