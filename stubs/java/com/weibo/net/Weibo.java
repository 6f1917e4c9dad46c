// Stand-in for the old Sina weibo SDK's Weibo: sign-in succeeds only for an account a test has set; posts are kept in sent; there is no Sina server, so other requests fail.
package com.weibo.net;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Weibo {

	/** The signed-in account ("uid", "access_token", "expires_in" in seconds); set by tests. */
	public static Bundle account;

	/** Every status the app posted, where tests read it. */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/** What a sign-in answers: the test's account, or null for a cancelled sign-in. */
	public static Bundle authorize() {
		return account;
	}

	/** Calls api ("statuses/update" posts params' "status") with an access token. */
	public static void request(String accessToken, String api, Bundle params, AsyncWeiboRunner.RequestListener listener) {
		// Answers on the caller's thread at once, where the old Sina SDK's AsyncWeiboRunner
		// answers from its own thread.
		if ("statuses/update".equals(api)) {
			sent.add(params.getString("status"));
			listener.onComplete("{}");
		} else {
			listener.onIOException(new IOException("no Sina weibo server here"));
		}
	}
}
