// Stand-in for Tencent weibo's API calls: posts of a signed-in account are kept in sent; there is no Tencent server, so friend lists are not had.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TAPI {

	/** Every post the app made, where tests read it. */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/** Posts content; false unless oAuth is signed in. */
	public static boolean add(OAuthV2 oAuth, String content) {
		if (oAuth == null || oAuth.getStatus() != 0) {
			return false;
		}
		sent.add(content);
		return true;
	}

	/** The accounts oAuth follows as JSON; null, as no Tencent server answers here. */
	public static String idollist(OAuthV2 oAuth, int reqnum, int startindex, int mode, int install) {
		return null;
	}
}
