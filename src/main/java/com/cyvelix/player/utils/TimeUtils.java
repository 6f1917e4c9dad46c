/*
 * Formats a millisecond count as a minutes:seconds label.
 */
package com.cyvelix.player.utils;

import java.util.Locale;

public class TimeUtils {

	/** Milliseconds as mm:ss, minutes not wrapped into hours (e.g. 3725000 gives 62:05). */
	public static String stringForTimeNoHour(long ms) {
		// Negative input is clamped and gives "00:00", and any remainder under a second is
		// dropped.
		long seconds = Math.max(ms, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
