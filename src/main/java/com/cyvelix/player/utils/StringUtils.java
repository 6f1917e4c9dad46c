/*
 * Null-or-blank check for portal strings, passed on to AppTools.isNull.
 */
package com.cyvelix.player.utils;

import com.torrono.imusic.kalaok.controller.AppTools;

public class StringUtils {

	/** True for null, blank text, or the text "null" that the portal sends for a missing value. */
	public static boolean equalsNull(String str) {
		return AppTools.isNull(str);
	}
}
