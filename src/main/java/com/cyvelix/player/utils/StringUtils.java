package com.cyvelix.player.utils;

public class StringUtils {

	/** True for null, blank text, or the text "null" that the portal sends for a missing value. */
	public static boolean equalsNull(String str) {
		return str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
	}
}
