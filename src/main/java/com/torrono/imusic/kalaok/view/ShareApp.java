/*
 * Shows a share popup and carries out the chosen share. The constructor stores the activity, then
 * initShares prepares the AppShare helpers, the user's logo and the share URL before initView
 * inflates the popup layout and registers this object as its click listener. onClick dismisses the
 * popup and either opens N_ShareAct with a Bundle naming the target or starts a text-message
 * intent. showAtLocation, isShowing and dismiss let callers control the popup, and mShareHandler
 * turns a result message into a toast.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.torrono.imusic.kalaok.activity.N_ShareAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

public class ShareApp implements View.OnClickListener {

	private SharePopupWindow m_popSpecalWindow;
	private Activity mCon;
	private AppShare mAppShare;
	/**
	 * Default share text, replaced by the second constructor's argument when that argument is
	 * non-null.
	 */
	private String m_shareContent = "嘿嘿，我的朋友，我发现了一款很好玩的软件喔，快来玩吧！";
	private String m_shareUrl;
	/**
	 * Selects the branch taken in shareMessageToQQ: 0 and 1 pick the two share forms, and any
	 * other value shares nothing.
	 */
	private int m_shareType = -1;
	private String m_userLogo;
	/**
	 * Passed to shareToQQZone as its result callback: what 1 shows a success toast, what 0 a
	 * failure toast, and other codes are ignored.
	 */
	private Handler mShareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppTools.showTost("分享成功");
				break;
			case 0:
				AppTools.showTost("分享失败");
				break;
			}
		}

	};

	public ShareApp(Activity context) {
		mCon = context;
		initShares();
		initView();
	}

	public ShareApp(Activity context, String shareWords) {
		mCon = context;
		if (shareWords != null)
			m_shareContent = shareWords;

		// mCon must be set before these calls because both use it; initShares also runs before the
		// popup exists.
		initShares();
		initView();
	}

	private void initView() {
		View popView = LayoutInflater.from(mCon).inflate(
				MyReSources.getIdByName(mCon.getApplicationContext(), "layout", "ack_activity_share_pop"), null);
		m_popSpecalWindow = new SharePopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		m_popSpecalWindow.setOnclickListener(this);
	}

	private void initShares() {
		mAppShare = new AppShare();
		mAppShare.initQQShare(mCon);
		mAppShare.initYXShare(mCon);
		mAppShare.registerAppToWX(mCon);

		// m_userLogo stays null when there is no user info, and the share methods then send no
		// image.
		UserInfo userInfo = Home.getInstance(mCon).getHomeModel().getUserInfo();
		if (userInfo != null)
			m_userLogo = userInfo.m_logo;

		m_shareUrl = AppTools.getShareUrl("");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The first two branches build the same Bundle and differ only in the key_share_tag_type
		// value.
		if (id == R.id.iv_share_pop_sina) {
			// 点击了新浪微博
			m_popSpecalWindow.dismiss();
			Bundle params = new Bundle();
			params.putString("key_share_text_content", m_shareContent);
			params.putString("key_share_tag_type", "sina_weibo");
			params.putInt("key_share_type", 1);
			Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_ShareAct.class, params);
		} else if (id == R.id.iv_share_pop_tencent) {
			// 点击了腾讯微博
			m_popSpecalWindow.dismiss();
			Bundle params = new Bundle();
			params.putString("key_share_text_content", m_shareContent);
			params.putString("key_share_tag_type", "qq_weibo");
			params.putInt("key_share_type", 1);
			Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_ShareAct.class, params);

		} else if (id == R.id.iv_share_pop_message) {
			// 点击了短信
			m_popSpecalWindow.dismiss();
			AppTools.startAction("share", 8, "<>1", null);
			// Opens a messaging app with an empty recipient and a body made of the share text, a
			// colon and the share URL.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", "");
			intent.putExtra("sms_body", m_shareContent + ": " + m_shareUrl);
			intent.setType("vnd.android-dir/mms-sms");
			mCon.startActivity(intent);

		} else if (id == R.id.tv_share) {
			// 点击的title
			m_popSpecalWindow.dismiss();
		}
	}

	/**
	 * Saves four fields from an auth Bundle in the weibo_info.dat preference file, each under
	 * tokenType plus an underscore plus the field name. For tokenType "qq", the uid is stored
	 * under "qq_uid". A field missing from the Bundle comes back from getString as null and is
	 * passed on as null.
	 */
	public void writeAuthInfo(Context context, String tokenType, Bundle values) {
		if (context == null || values == null)
			return;

		String uid = values.getString("uid");
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String login_type = values.getString("login_type");

		CommonTools.writePreference(tokenType + "_" + "uid", uid, context,
				"weibo_info.dat");
		CommonTools.writePreference(tokenType + "_" + "access_token", access_token, context,
				"weibo_info.dat");
		CommonTools.writePreference(tokenType + "_" + "expires_in", expires_in, context,
				"weibo_info.dat");
		CommonTools.writePreference(tokenType + "_" + "login_type", login_type, context,
				"weibo_info.dat");
	}

	/**
	 * For type 0, the params get the user logo URL, or an empty string when there is no logo. For
	 * type 1, the image list stays empty in that case, and mShareHandler receives the result.
	 */
	private void shareMessageToQQ() {
		String SiteCode = "<>1";
		String workName = null;

		if (m_shareType == 0) {
			Bundle params = new Bundle();
			if (mAppShare != null) {
				mAppShare.packageQQShareParams(1, params, "卡拉OK邀请", "http://karaoke.example/us",
						m_shareContent, m_userLogo == null ? "" : AppTools.getTagImageUrl(m_userLogo, 1), "卡拉OK",
						m_shareUrl, 0);
				mAppShare.shareToQQ(params, SiteCode, workName, mCon);
			}
		} else if (m_shareType == 1) {
			Bundle params = new Bundle();
			if (mAppShare != null) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				if (m_userLogo != null) {
					imageUrls.add(AppTools.getTagImageUrl(m_userLogo, 1));
				}
				mAppShare.packageQQZoneShareParams(1, params, "卡拉OK邀请", m_shareContent,
						"http://karaoke.example/us", imageUrls);
				mAppShare.shareToQQZone(params, SiteCode, workName, mCon, mShareHandler);
			}
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Skips the call when the popup is already showing, so a second tap does not reshow it.
		if (m_popSpecalWindow != null && !m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	public boolean isShowing() {
		return m_popSpecalWindow == null ? false : m_popSpecalWindow.isShowing();
	}

	public void dismiss() {
		if (m_popSpecalWindow != null) {
			m_popSpecalWindow.dismiss();
		}
	}

}
