/*
 * Converts text to and from Base64 over its UTF-8 bytes with android.util.Base64, and encoding
 * adds no line breaks.
 */
package com.cyvelix.sixroom;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text on one line, for the nickname sent to the login server.
 */
public class Base64 {

	public static String encodeStr(String plain) {
		try {
			return android.util.Base64.encodeToString(plain.getBytes("UTF-8"),
					android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String decodeStr(String encoded) {
		try {
			// Text that is not valid Base64 makes android.util.Base64 throw
			// IllegalArgumentException, which is not caught here.
			return new String(android.util.Base64.decode(encoded,
					android.util.Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
