/*
 * Blank-string check for push message fields, where whitespace alone counts as empty.
 */
package com.cyvelix.tv;

/**
 * Small helper for the push message receiver in Loading.
 */
public class ExampleUtil {
	/** True for null, "" or only blanks. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
