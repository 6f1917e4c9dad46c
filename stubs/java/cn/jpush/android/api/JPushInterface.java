// Stand-in for JPush's JPushInterface: no push service runs here, so starting it does nothing and no message
// arrives by itself; a pushed message is the MESSAGE_RECEIVED broadcast, its text in EXTRA_MESSAGE and its JSON in EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** The action of a pushed custom message, and the extras that carry its text and its extra JSON. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here, where JPush's init starts its push service for the app.
	 */
	public static void init(Context context) {
	}
}
