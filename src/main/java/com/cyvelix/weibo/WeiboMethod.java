/*
 * The share state lives in static fields shared by the share page and the sign-in result handler:
 * who is signed in, the target, and the text to post. Both send methods post weiboMsg and report
 * only success or failure through ShowIfSuccess, so weiboMsg must be set before either is called.
 */
package com.cyvelix.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvelix.fragment.LowerChanneListFragment;
import com.cyvelix.tv.Constant;
import com.cyvelix.weibo.activity.WeiboActivity.ShowIfSuccess;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.io.IOException;

/**
 * 微博分享：分享内容和登录状态，发送到新浪微博或腾讯微博。
 */
public class WeiboMethod {

	/** Signed in to Sina / QQ weibo; cleared when the share page closes. */
	public static boolean isSina, isQQ;
	/** Title and link of the programme being shared. */
	public static String shareTitle = "", shareUrl = "";
	/** The text to post, built by WeiboActivity. */
	public static String weiboMsg;
	/** Where the share page posts: 1 Sina, 2 QQ, anything else nowhere. */
	public static int shareToQqOrSina;
	/** Share link of a programme; its id follows. */
	public static final String SHARE_HEAD = Constant.womovie_tou;

	/** Request code of the QQ weibo sign-in page, and its result code once signed in. */
	private static final int QQ_AUTH_REQUEST = 2, QQ_AUTH_OK = 2;

	public static void clearShareUrlAndTitle() {
		// Resets to the same empty strings the fields start with.
		shareUrl = "";
		shareTitle = "";
	}

	/** Posts weiboMsg to Sina weibo as the signed-in account; fails at once when not signed in. */
	public static void sendSinaMsg(Context context, final ShowIfSuccess show, boolean isLogin) {
		// authorize is called only when isLogin is true; a false flag or a null Bundle both end in
		// sendFail without any request.
		Bundle account = isLogin ? Weibo.authorize() : null;
		if (account == null) {
			show.sendFail();
			return;
		}
		Bundle params = new Bundle();
		// The text goes under "status" to statuses/update, signed with the account's access_token.
		params.putString("status", weiboMsg);
		Weibo.request(account.getString("access_token"), "statuses/update", params,
				new AsyncWeiboRunner.RequestListener() {
					@Override
					public void onComplete(String response) {
						// The response body isn't read; any completed request counts as success.
						show.sendSuccess();
					}

					@Override
					public void onIOException(IOException e) {
						show.sendFail();
					}

					@Override
					public void onError(WeiboException e) {
						show.sendFail();
					}
				});
	}

	/** Posts weiboMsg to QQ weibo as auth; fails when not signed in. */
	public static void sendQqMsg(OAuthV2 auth, Context context, ShowIfSuccess show, boolean isLogin) {
		// && keeps TAPI.add from running when not signed in; a false result from it also counts as
		// failure.
		if (isLogin && TAPI.add(auth, weiboMsg)) {
			show.sendSuccess();
		} else {
			show.sendFail();
		}
	}

	/**
	 * Reads the result of the QQ weibo sign-in page (extra "oauth"). A completed sign-in is kept
	 * in LowerChanneListFragment.auth and makes QQ the share target.
	 */
	public static void QqIsLogin(int requestCode, int resultCode, Intent data) {
		// Any other request or result code, or missing data, is ignored, so this can be called
		// from every onActivityResult.
		if (requestCode != QQ_AUTH_REQUEST || resultCode != QQ_AUTH_OK || data == null) {
			return;
		}
		OAuthV2 oAuth = (OAuthV2) data.getSerializableExtra("oauth");
		if (oAuth != null && oAuth.getStatus() == 0) {
			LowerChanneListFragment.auth = oAuth;
			isQQ = true;
			shareToQqOrSina = 2;
		}
	}
}
