// Stand-in for Vitamio's MediaPlayer: hands on to an android.media.MediaPlayer (times in ms, as long).
package io.vov.vitamio;

public class MediaPlayer {

	private final android.media.MediaPlayer player;

	/**
	 * Vitamio's MediaPlayer is built from a Context instead.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}
}
