// Stand-in for Tencent weibo's authorize page: no page is shown; it answers at once with result code 2 and the
// sign-in under "oauth", which completes (status 0) only for an account a test has set in OAuthV2.account.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {

	/** The page's result code, with or without a completed sign-in. */
	public static final int RESULT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CODE, new Intent().putExtra("oauth", OAuthV2.authorize()));
		finish();
	}
}
