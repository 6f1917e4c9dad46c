// Stand-in for JPush's JPushInterface: no push service runs here, so starting it does nothing; a pushed message
// arrives as the MESSAGE_RECEIVED broadcast with its text in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** The action of a pushed custom message, and the extra that carries its text. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
