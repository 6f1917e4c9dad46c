// Stand-in for the QQ Connect SDK's Tencent: shares to a QQ friend or the QQ zone go only once a test has set a QQ account, and are kept where tests read them; otherwise they answer as cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

	/** The QQ account signed in on the phone (its openid); set by tests. While null, every share is cancelled. */
	public static String account;

	/** The params of every share to a QQ friend, and to the QQ zone. */
	public static final List<Bundle> sentToQQ = Collections.synchronizedList(new ArrayList<Bundle>());
	public static final List<Bundle> sentToQzone = Collections.synchronizedList(new ArrayList<Bundle>());

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(sentToQQ, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(sentToQzone, params, listener);
	}

	/**
	 * The listener answers at once, before shareToQQ or shareToQzone returns, where the QQ Connect
	 * SDK answers once QQ hands control back.
	 */
	private static void share(List<Bundle> sent, Bundle params, IUiListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		sent.add(params);
		listener.onComplete(null);
	}
}
