// Stand-in for the Renren Connect SDK's Renren: sign-in succeeds only for an account a test has set; feeds that a signed-in account publishes are kept in sent.
package com.renren.api.connect.android;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Renren {

	/** The signed-in account ("uid", "access_token", "expires_in" in seconds); set by tests. */
	public static Bundle account;

	/** Every feed the app published ("message", "url"), where tests read it. */
	public static final List<Bundle> sent = Collections.synchronizedList(new ArrayList<Bundle>());

	/** What a sign-in answers: the test's account, or null for a cancelled sign-in. */
	public static Bundle authorize() {
		return account;
	}

	/** Publishes message with its link; false unless accessToken is the signed-in account's. */
	public static boolean publish(String accessToken, String message, String url) {
		if (account == null || !account.getString("access_token").equals(accessToken)) {
			return false;
		}
		Bundle feed = new Bundle();
		feed.putString("message", message);
		feed.putString("url", url);
		sent.add(feed);
		return true;
	}
}
