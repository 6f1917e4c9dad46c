/*
 * Signs users in to several social platforms and sends shares through their SDKs, reporting
 * results back to the screens that asked. Sign-in results pass through authorized into a Bundle
 * that callers store with writeAuthInfo. The share and friend methods later read the token back by
 * login type and report failure when none is stored. WeChat, Yixin and QQ shares go through static
 * SDK handles that the matching init or register method must set first; until then the share is
 * dropped or reported as failed. Only shares the platform accepted are counted.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sign-in and sharing through the weibo, Renren, WeChat, Yixin and QQ apps. Sign-ins keep their
 * tokens under the login type ("sina_weibo", "qq_weibo", "renren_weibo") in weibo_info.dat, with
 * expires_in as an absolute time in milliseconds. Weibo and Renren shares answer through a Handler:
 * what 1 sent, 2 failed, obj the platform name. Every share that goes out is counted as a "share"
 * action with its site code and work name.
 */
public class AppShare {

	/**
	 * Receives a sign-in result: onComplete gets the Bundle built by authorized (uid,
	 * access_token, expires_in, login_type), and onFail gets a sign-in that produced no account.
	 */
	public interface IAuthListener {
		public void onComplete(Bundle values);

		public void onFail();
	}

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String YX_APP_ID = "YOUR_YX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	// 统计中的分享平台
	private static final int SITE_SINA = 0x0001;
	/**
	 * Each site code is a distinct single bit, one per platform and WeChat scene.
	 */
	private static final int SITE_TENCENT = 0x0002;
	private static final int SITE_RENREN = 0x0004;
	private static final int SITE_QQ = 0x0010;
	private static final int SITE_QZONE = 0x0020;
	private static final int SITE_WX_SESSION = 0x0040;
	private static final int SITE_WX_TIMELINE = 0x0080;
	private static final int SITE_YX = 0x0100;

	// 注册后的微信、易信和QQ接口，同一次运行中之后的AppShare对象也用它们
	private static IWXAPI sWxApi;
	private static IYXAPI sYxApi;
	private static Tencent sTencent;

	/************** 授权 ***********************/

	/**
	 * Tencent weibo sign-in through the SDK's authorize page. It answers to the activity's
	 * onActivityResult: requestCode, result code 2, the OAuthV2 under "oauth" (status 0 once signed in).
	 */
	public void startQQAuth(final Activity activity, final int requestCode) {
		activity.startActivityForResult(new Intent(activity, OAuthV2AuthorizeWebView.class), requestCode);
	}

	//新浪授权
	public void startSina(Activity activity, IAuthListener listener) {
		// The bundle from Weibo.authorize() goes straight to authorized, which turns it into the
		// stored form under "sina_weibo".
		authorized(Weibo.authorize(), "sina_weibo", listener);
	}

	//人人授权
	public void startRenren(Activity activity, IAuthListener listener) {
		authorized(Renren.authorize(), "renren_weibo", listener);
	}

	/**
	 * Hands a sign-in's account (null when cancelled) to the listener under loginType, its
	 * expires_in in seconds made an absolute time.
	 */
	private void authorized(Bundle account, String loginType, IAuthListener listener) {
		// A null account is the only case that ends in onFail; a bundle missing uid or token still
		// goes to onComplete with null values.
		if (account == null) {
			listener.onFail();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", account.getString("uid"));
		values.putString("access_token", account.getString("access_token"));
		// expires_in arrives as seconds from now and is stored as an absolute millisecond time:
		// with "3600" at a clock of 1,000,000 ms the stored value is 1,000,000 + 3,600,000 =
		// "4600000". A missing or non-numeric value makes Long.valueOf throw NumberFormatException
		// out of this method.
		values.putString("expires_in", "" + (System.currentTimeMillis() + 1000L * Long.valueOf(account.getString("expires_in"))));
		values.putString("login_type", loginType);
		listener.onComplete(values);
	}

	/**
	 * Stores values under key through AppTools. The share methods read tokens back under
	 * "sina_weibo", "qq_weibo" and "renren_weibo", so key should be the login_type that authorized
	 * set.
	 */
	public void writeAuthInfo(Context context, String key, Bundle values) {
		AppTools.writeAuthInfo(context, key, values);
	}

	/************** 初始化 ***********************/

	public void initQQShare(Activity activity) {
		// Must run before shareToQQ or shareToQQZone, which otherwise do nothing or report a
		// cancel. The application context lets the static field outlive the activity without
		// holding on to it.
		sTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
	}

	public void initYXShare(Activity activity) {
		sYxApi = YXAPIFactory.createYXAPI(activity, YX_APP_ID);
		// Both the factory call and registerApp must run before shareMusicToYX, which returns
		// silently while sYxApi is null.
		sYxApi.registerApp();
	}

	public boolean registerAppToWX(Context context) {
		sWxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		// Returns the SDK's registration result; sendToWx only needs sWxApi to be set, so it still
		// tries to send after a false here.
		return sWxApi.registerApp(WX_APP_ID);
	}

	/************** 微博分享 ***********************/

	public void sinaShare(Activity activity, String content, final String siteCode, final String workName, final Handler handler) {
		Bundle auth = new Bundle();
		AppTools.readAuthInfo(activity, "sina_weibo", auth);
		// Without a stored token the failure message goes out at once and no request is made.
		if (AppTools.isNull(auth.getString("access_token"))) {
			sendShareResult(handler, 2, "新浪微博");
			return;
		}
		Bundle params = new Bundle();
		params.putString("status", content);
		// The result reaches the caller only as a handler message from whichever callback fires,
		// and the share is counted only in onComplete.
		Weibo.request(auth.getString("access_token"), "statuses/update", params, new AsyncWeiboRunner.RequestListener() {
			@Override
			public void onComplete(String response) {
				AppTools.startAction("share", SITE_SINA, siteCode, workName);
				sendShareResult(handler, 1, "新浪微博");
			}

			@Override
			public void onIOException(IOException e) {
				sendShareResult(handler, 2, "新浪微博");
			}

			@Override
			public void onError(WeiboException e) {
				sendShareResult(handler, 2, "新浪微博");
			}
		});
	}

	public void tencentShare(Activity activity, String content, String siteCode, String workName, Handler handler) {
		// TAPI.add returns its outcome directly, so the message is sent before this method
		// returns; with no stored token getTencentAuth supplies a signed-out OAuthV2.
		boolean ok = TAPI.add(getTencentAuth(activity), content);
		if (ok) {
			AppTools.startAction("share", SITE_TENCENT, siteCode, workName);
		}
		sendShareResult(handler, ok ? 1 : 2, "腾讯微博");
	}

	//人人分享
	public void renrenShare(Activity activity, String content, String url, String siteCode, String workName, Handler handler) {
		Bundle auth = new Bundle();
		AppTools.readAuthInfo(activity, "renren_weibo", auth);
		// The && short-circuits, so Renren.publish is never called without a stored token.
		boolean ok = !AppTools.isNull(auth.getString("access_token")) && Renren.publish(auth.getString("access_token"), content, url);
		if (ok) {
			AppTools.startAction("share", SITE_RENREN, siteCode, workName);
		}
		sendShareResult(handler, ok ? 1 : 2, "人人网");
	}

	private void sendShareResult(Handler handler, int what, String platform) {
		if (handler != null) {
			// A null handler drops the result without error.
			handler.obtainMessage(what, platform).sendToTarget();
		}
	}

	//保存的腾讯微博授权，没有时为未登录的OAuthV2
	private OAuthV2 getTencentAuth(Context context) {
		Bundle auth = new Bundle();
		AppTools.readAuthInfo(context, "qq_weibo", auth);
		if (AppTools.isNull(auth.getString("access_token"))) {
			return new OAuthV2();
		}
		// expires_in here is the absolute millisecond time that authorized stored, not seconds.
		return new OAuthV2(auth.getString("uid"), auth.getString("access_token"), auth.getString("expires_in"));
	}

	/************** 微信分享 ***********************/

	//文字到朋友圈
	public boolean sendMessageToWx(String text, String siteCode, String workName) {
		// Text shares carry no title or thumbnail; the text is also used as the message
		// description.
		return sendToWx(new WXTextObject(text), null, text, null, SendMessageToWX.Req.WXSceneTimeline, siteCode, workName);
	}

	//文字到微信好友
	public boolean sendMessageToWxSession(String text, String siteCode, String workName) {
		return sendToWx(new WXTextObject(text), null, text, null, SendMessageToWX.Req.WXSceneSession, siteCode, workName);
	}

	//音乐到朋友圈
	public boolean sendMusicToWx(Bitmap thumb, String title, String description, String url, String siteCode, String workName) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		return sendToWx(music, title, description, thumb, SendMessageToWX.Req.WXSceneTimeline, siteCode, workName);
	}

	//音乐到微信好友
	public boolean sendMusicToWxSession(Bitmap thumb, String title, String description, String url, String siteCode, String workName) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		return sendToWx(music, title, description, thumb, SendMessageToWX.Req.WXSceneSession, siteCode, workName);
	}

	/**
	 * False when WeChat was not registered (registerAppToWX) or is not installed.
	 */
	private boolean sendToWx(WXMediaMessage.IMediaObject object, String title, String description, Bitmap thumb, int scene,
			String siteCode, String workName) {
		// Checked first, so nothing is built or counted when WeChat cannot take the request.
		if (sWxApi == null || !sWxApi.isWXAppInstalled()) {
			return false;
		}
		WXMediaMessage msg = new WXMediaMessage(object);
		msg.title = title;
		msg.description = description;
		if (thumb != null && !thumb.isRecycled()) {
			// 微信缩略图不超过32K
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The 100x100 copy ignores the aspect ratio, so a 300x200 cover is squeezed; thumb
			// itself is left as it is for the caller.
			Bitmap.createScaledBitmap(thumb, 100, 100, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond time serves as the transaction id, so two sends in the same
		// millisecond share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		boolean ok = sWxApi.sendReq(req);
		if (ok) {
			// Any scene other than the friend session is counted as timeline.
			AppTools.startAction("share", scene == SendMessageToWX.Req.WXSceneSession ? SITE_WX_SESSION : SITE_WX_TIMELINE, siteCode, workName);
		}
		return ok;
	}

	/************** 易信分享 ***********************/

	/**
	 * type 1 to a Yixin friend, else to the friends' circle. Like the app's other Yixin shares, it
	 * goes as the works page (shareUrl); nothing is sent before initYXShare.
	 */
	public void shareMusicToYX(int type, String shareUrl, String musicUrl, String title, String description, byte[] thumb,
			String siteCode, String workName) {
		if (sYxApi == null) {
			return;
		}
		YXWebPageMessageData page = new YXWebPageMessageData();
		page.webPageUrl = shareUrl;
		YXMessage msg = new YXMessage(page);
		msg.title = title;
		msg.description = description;
		// The thumb bytes go out as given, with no scaling or size check here.
		msg.thumbData = thumb;
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = "music" + System.currentTimeMillis();
		req.message = msg;
		// type 1 maps to scene 0; every other value, for example 2, maps to scene 1.
		req.scene = type == 1 ? 0 : 1;
		if (sYxApi.sendRequest(req)) {
			AppTools.startAction("share", SITE_YX, siteCode, workName);
		}
	}

	/************** QQ分享 ***********************/

	/**
	 * Fills params for a QQ share under the QQ SDK's keys; type is its kind (1 page, 2 audio).
	 */
	public void packageQQShareParams(int type, Bundle params, String title, String targetUrl, String summary, String imageUrl,
			String appName, String audioUrl, int flag) {
		// Fills the caller's params in place, for the bundle then passed to shareToQQ; every key
		// is written even when its value is null.
		params.putInt("req_type", type);
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", appName);
		params.putString("audio_url", audioUrl);
		params.putInt("cflag", flag);
	}

	/**
	 * Fills params for a QQ zone share under the QQ SDK's keys.
	 */
	public void packageQQZoneShareParams(int type, Bundle params, String title, String summary, String targetUrl,
			ArrayList<String> imageUrls) {
		params.putInt("req_type", type);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putStringArrayList("imageUrl", imageUrls);
	}

	//QQ好友，不回报结果；initQQShare之前不发送
	public void shareToQQ(Bundle params, String siteCode, String workName, Activity activity) {
		if (sTencent != null) {
			// A null handler means the QQ share is counted on completion but reports nothing back.
			sTencent.shareToQQ(activity, params, qqListener(SITE_QQ, siteCode, workName, null));
		}
	}

	/**
	 * The handler gets arg1 2 (QQ zone) and what 1 once shared, 0 when not shared (cancelled, or
	 * before initQQShare).
	 */
	public void shareToQQZone(Bundle params, String siteCode, String workName, Activity activity, Handler handler) {
		IUiListener listener = qqListener(SITE_QZONE, siteCode, workName, handler);
		if (sTencent == null) {
			// Calling onCancel directly gives the caller the same what 0 message as a cancelled
			// share, and nothing is counted.
			listener.onCancel();
		} else {
			sTencent.shareToQzone(activity, params, listener);
		}
	}

	/**
	 * The listener counts the share under site only in onComplete; both callbacks post to handler
	 * when there is one.
	 */
	private IUiListener qqListener(final int site, final String siteCode, final String workName, final Handler handler) {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				AppTools.startAction("share", site, siteCode, workName);
				sendQQResult(1);
			}

			@Override
			public void onCancel() {
				sendQQResult(0);
			}

			private void sendQQResult(int what) {
				if (handler != null) {
					Message msg = handler.obtainMessage(what);
					// arg1 is always 2 whatever site is; only shareToQQZone passes a handler, so
					// only QQ zone results are posted.
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}
		};
	}

	/************** 好友 ***********************/

	/**
	 * The signed-in account's Tencent weibo follows as JSON (reqnum from startindex), or null.
	 */
	public String getTencentFriends(Context context, int reqnum, int startindex, int mode, int install) {
		// Uses the stored "qq_weibo" token, or a signed-out OAuthV2 when none is stored.
		return TAPI.idollist(getTencentAuth(context), reqnum, startindex, mode, install);
	}

	//新浪好友，一页
	public void getSinaFriends(Context context, int page, AsyncWeiboRunner.RequestListener listener) {
		Bundle params = new Bundle();
		// The page number goes as a string; sinaRequest adds the stored uid to the same bundle.
		params.putString("page", String.valueOf(page));
		sinaRequest(context, "friendships/friends", params, listener);
	}

	//按昵称查新浪好友
	public void searchSinaFriends(Context context, String name, AsyncWeiboRunner.RequestListener listener) {
		Bundle params = new Bundle();
		params.putString("q", name);
		sinaRequest(context, "search/suggestions/at_users", params, listener);
	}

	private void sinaRequest(Context context, String api, Bundle params, AsyncWeiboRunner.RequestListener listener) {
		Bundle auth = new Bundle();
		AppTools.readAuthInfo(context, "sina_weibo", auth);
		if (AppTools.isNull(auth.getString("access_token"))) {
			// Without a token the listener's onError runs at once on the calling thread, before
			// any request is made.
			listener.onError(new WeiboException("not signed in"));
			return;
		}
		// uid is written into the caller's params bundle, so a reused bundle keeps it.
		params.putString("uid", auth.getString("uid"));
		Weibo.request(auth.getString("access_token"), api, params, listener);
	}
}
