/*
 * Shows an editable share message for a karaoke recording or other item, and lets the user pick
 * target platforms (Sina Weibo, Renren, Tencent Weibo, WeChat, Yixin) before posting. Setup waits
 * for the first onResume, which reads the intent extras, loads the avatar, prepares AppShare and
 * builds a per-visit share key and default text. Tapping a platform icon either deselects it or
 * runs authFromType, which selects it at once when a stored token is still valid and otherwise
 * starts an authorization flow whose callback (onComplete or onActivityResult) saves the token and
 * selects it. Pressing share first registers the share with the server, and only a response with
 * what 44 sends the message to every selected platform and closes the page.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

/**
 * 分享编辑页
 */
public class N_ShareAct extends BaseActivity implements AppShare.IAuthListener, OnHttpResponseListener,
		AsyncLoadImage.CallBack, View.OnClickListener {

	/**
	 * Intent extra keys read in initData; the work ID itself is read under the literal key
	 * "key_works_id", not under one of these constants.
	 */
	public static final String KEY_SHARE_NICK_NAME = "key_share_nickname";
	public static final String KEY_SHARE_WORK_URL = "key_share_work_url";
	public static final String KEY_SHARE_SONG_NAME = "key_share_songname";

	/** 初始选中的分享平台类型 */
	public static final String KEY_SHARE_TAG_TYPE = "key_share_tag_type";
	public static final String KEY_SHARE_TEXT_CONTENT = "key_share_text_content";

	/**
	 * Extra holding one of the VALUE_TYPE_* codes; appShare turns it into the shareInfo string and
	 * decides whether the song name is passed on as workName.
	 */
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int VALUE_TYPE_APP = 1;
	public static final int VALUE_TYPE_TEXT = 2;
	public static final int VALUE_TYPE_UPLOAD = 3;
	public static final int VALUE_TYPE_ACTIVITY = 4;
	public static final int VALUE_TYPE_WORK = 5;

	/** 传递的头像路径 */
	public static final String KEY_SHARE_AUTHOR_LOGO = "key_share_author_logo";

	/**
	 * Bundle keys shared with ShareEditFriendsActivity: the Sina and Tencent mention text and
	 * counts go out with request 1001 and come back in onActivityResult.
	 */
	public static final String KEY_SHARE_FRIEND_SINA = "key_friend_sina";
	public static final String KEY_SHARE_FRIEND_TENCENT = "key_friend_tencent";
	public static final String KEY_SHARE_FRIEND_RENREN = "key_friend_renren";

	public static final String KEY_FRIEND_COUNT_SINA = "key_count_sina";
	public static final String KEY_FRIEND_COUNT_TENCENT = "key_count_tencent";
	public static final String KEY_FRIEND_COUNT_RENREN = "key_count_renren";

	private String m_nickname;
	private String m_workID;
	private String m_songname;
	private String m_shareUrl;
	private String m_shareType;
	private String m_userLogo;
	private String m_shareContent;

	/** 分享给好友的信息 */
	private String m_shareFriendSina;
	private String m_shareFriendTencent;
	private String m_shareFriendRenren;
	private int m_friendCountSina;
	private int m_friendCountTencent;

	private Bitmap m_headBitmap;
	private AppShare m_appShare;
	/**
	 * Defaults to a work share, but initData overwrites it with getInt whenever extras exist, so a
	 * missing key yields 0 and appShare's switch then leaves shareInfo and workName null.
	 */
	private int mSiteType = N_ShareAct.VALUE_TYPE_WORK;
	/**
	 * 16-character key made in initData; the same value is sent to the server in setWorksToShare
	 * and embedded in the share URL from AppTools.getShareUrl.
	 */
	private String m_shareMd5;
	/**
	 * Set in onCreate and cleared on the first onResume, so initialization runs once per instance
	 * and not on every return from an auth or friends screen.
	 */
	private boolean m_isFristCreate = false;

	/** 是否分享到新浪 */
	private boolean m_isSinaShare = false;
	/**是否分享到renren*/
	private boolean m_isRenrenShare = false;
	/**是否分享到腾讯*/
	private boolean m_isTencentShare = false;
	/**是否分享到微信*/
	private boolean m_isWXShare = false;
	/**是否分享到易信*/
	private boolean m_isYXShare = false;
	/** 是否纯文本分享 */
	private boolean m_isTextShare = false;
	/** 是否已注册到微信 */
	private boolean m_isWXRegisted = false;

	/**
	 * 图片异步加载工具，用于获取头像
	 */
	private AsyncLoadImage m_imageLoad;

	@Override
	public void onClick(View v) {
		// Each platform icon acts as a toggle: a selected one is deselected and its "_01" drawable
		// restored, and an unselected one goes through authFromType, which selects it only when
		// authorization is already available.
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.iv_sina) {
			if (m_isSinaShare) {
				m_isSinaShare = false;
				CommonUI.setViewBackground(this, R.id.iv_sina, R.drawable.ack_n_share_xl_01);
			} else {
				authFromType("sina_weibo");
			}
		} else if (id == R.id.iv_renren) {
			if (m_isRenrenShare) {
				m_isRenrenShare = false;
				CommonUI.setViewBackground(this, R.id.iv_renren, R.drawable.ack_n_share_rr_01);
			} else {
				authFromType("renren_weibo");
			}
		} else if (id == R.id.iv_tencent) {
			if (m_isTencentShare) {
				m_isTencentShare = false;
				CommonUI.setViewBackground(this, R.id.iv_tencent, R.drawable.ack_n_share_txwb_01);
			} else {
				authFromType("qq_weibo");
			}
		} else if (id == R.id.iv_wx) {
			if (m_isWXShare) {
				m_isWXShare = false;
				CommonUI.setViewBackground(this, R.id.iv_wx, R.drawable.ack_n_share_wx_01);
			} else {
				// WeChat can be selected only if registerAppToWX succeeded in initData; otherwise
				// a toast asks the user to install the client.
				if (m_isWXRegisted) {
					authFromType("qq_weixin");
				} else {
					AppTools.showTost("如需微信分享,请先安装微信客户端");
				}
			}
		} else if (id == R.id.iv_yx) {
			if (m_isYXShare) {
				m_isYXShare = false;
				CommonUI.setViewBackground(this, R.id.iv_yx, R.drawable.ack_n_share_yx_01);
			} else {
				m_isYXShare = true;
				authFromType("yx");
			}
		} else if (id == R.id.tv_share) {
			// Sending needs at least one selected platform and non-empty text; getContent already
			// falls back to m_shareContent, so the empty check only catches the case where that
			// default is also null or empty.
			if (!m_isSinaShare && !m_isTencentShare && !m_isRenrenShare && !m_isWXShare && !m_isYXShare) {
				AppTools.showTost("请选择一个分享方式");
			} else {
				String content = getContent();
				if (content == null || "".equals(content)) {
					AppTools.showTost("请输入分享类容");
					return;
				}
				setWorksToShare(m_shareMd5, content);
			}
		} else if (id == R.id.layout_art) {
			// Hands the current mentions and counts to the friends picker; request code 1001
			// routes its result to onActivityResult.
			Intent it = new Intent(this, ShareEditFriendsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SHARE_FRIEND_SINA, m_shareFriendSina);
			bundle.putInt(KEY_FRIEND_COUNT_SINA, m_friendCountSina);
			bundle.putString(KEY_SHARE_FRIEND_TENCENT, m_shareFriendTencent);
			bundle.putInt(KEY_FRIEND_COUNT_TENCENT, m_friendCountTencent);
			it.putExtras(bundle);
			startActivityForResult(it, 1001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_share_edit");
		setContentView(layoutId);
		AppTools.setGlobalControlIsLock(true);
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData must run before initView, because initView calls authFromType, which uses the
		// m_appShare created in initData.
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the global view lock and clears the shared image loader when the page goes
		// away.
		AppTools.setGlobalViewIsLock(false);
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

	private void initData() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		if (bundle != null) {
			m_nickname = bundle.getString(KEY_SHARE_NICK_NAME);
			m_songname = bundle.getString(KEY_SHARE_SONG_NAME);
			m_workID = bundle.getString("key_works_id");
			m_shareType = bundle.getString(KEY_SHARE_TAG_TYPE);
			m_shareContent = bundle.getString(KEY_SHARE_TEXT_CONTENT);
			m_userLogo = bundle.getString(KEY_SHARE_AUTHOR_LOGO);
			mSiteType = bundle.getInt(KEY_SHARE_TYPE);
		}
		m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		if (m_userLogo != null) {
			// The avatar is requested asynchronously; a bitmap the loader already holds is
			// returned now, otherwise onLoaded receives it later, and WeChat and Yixin fall back
			// to the app icon while it is still null.
			Bitmap bitmap = m_imageLoad.load(AppTools.getTagImageUrl(m_userLogo, 2), m_userLogo, 0, 0, this);
			if (bitmap != null) {
				m_headBitmap = bitmap;
			}
		}
		m_appShare = new AppShare();
		m_appShare.initQQShare(this);
		m_appShare.initYXShare(this);
		// The result decides whether WeChat can be selected in onClick and authFromType and
		// whether it is sent to in onHttpRespondContent.
		m_isWXRegisted = m_appShare.registerAppToWX(this);

		// Mixes song name, work ID, nickname and the current time, so opening the page twice for
		// the same work gives different keys; a null field just contributes the text "null".
		m_shareMd5 = getMD5String(m_songname + "0" + m_workID + "0" + m_nickname + System.currentTimeMillis());
		// A missing text extra means a work share, whose default message ends with the share URL;
		// a supplied text is used as it is and marks the share as plain text, which changes the
		// WeChat path in appShare.
		if (m_shareContent == null) {
			m_shareUrl = AppTools.getShareUrl(m_shareMd5);
			m_shareContent = m_nickname + "通过# 卡拉OK #录制的# " + m_songname + " #唱的不错哦,赶快来听听吧  " + m_shareUrl;
		} else {
			m_isTextShare = true;
		}
	}

	private void initView() {
		AppTools.setGlobalViewListener(this);
		CommonUI.setTextViewString(this, R.id.tv_art, "@微博好友");
		// The edit box shows the message without the URL; getContent appends a freshly built URL
		// when the text is sent.
		String str = m_nickname + "通过# 卡拉OK #录制的# " + m_songname + " #唱的不错哦,赶快来听听吧";
		if (m_isTextShare) {
			CommonUI.setEditTextString(this, R.id.et_content, m_shareContent);
		} else {
			CommonUI.setEditTextString(this, R.id.et_content, str);
		}
		// Preselects the platform passed in the intent extras; a null or unknown type selects
		// nothing.
		authFromType(m_shareType);
	}

	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.iv_sina, this);
		CommonUI.setViewOnClick(this, R.id.iv_renren, this);
		CommonUI.setViewOnClick(this, R.id.iv_tencent, this);
		CommonUI.setViewOnClick(this, R.id.iv_wx, this);
		CommonUI.setViewOnClick(this, R.id.iv_yx, this);
		CommonUI.setViewOnClick(this, R.id.tv_share, this);
		CommonUI.setViewOnClick(this, R.id.layout_art, this);
	}

	/**
	 * 判断是否授权且未过期
	 */
	private boolean isAuthed(String type) {
		// Tokens store their expiry as an absolute epoch time in milliseconds, written by the auth
		// callbacks; an unknown type or an empty stored value counts as not authorized.
		String expires_in = null;
		if ("sina_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		}
		if (expires_in != null && !"".equals(expires_in)) {
			// Example: a token saved at time T with a lifetime of 3600 seconds is stored as T +
			// 3,600,000 and counts as valid until the clock passes that value.
			if (Long.valueOf(expires_in) >= System.currentTimeMillis()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 授权
	 * 
	 * @param type
	 *            分享平台类型
	 */
	private void authFromType(String type) {
		if ("sina_weibo".equals(type)) {
			if (isAuthed("sina_weibo")) {
				changeShareStatus("sina_weibo");
			} else {
				m_appShare.startSina(this, this);
			}
		} else if ("renren_weibo".equals(type)) {
			if (isAuthed("renren_weibo")) {
				changeShareStatus("renren_weibo");
			} else {
				m_appShare.startRenren(this, this);
			}
		} else if ("qq_weibo".equals(type)) {
			if (isAuthed("qq_weibo")) {
				changeShareStatus("qq_weibo");
			} else {
				// Tencent authorization runs in a separate activity with request code 2, so its
				// token arrives in onActivityResult rather than in onComplete.
				m_appShare.startQQAuth(this, 2);
			}
		} else if ("qq_weixin".equals(type)) {
			if (m_isWXRegisted) {
				changeShareStatus("qq_weixin");
			}
		} else if ("yx".equals(type)) {
			// Yixin has no authorization step and is selected directly.
			changeShareStatus("yx");
		}
	}

	/**
	 * 调用网络接口登记作品分享
	 */
	private void setWorksToShare(String shareMd5, String content) {
		// The progress view stays up until onHttpRespondContent or onException hides it; the
		// message text is not sent here, only the user ID, work ID and share key.
		CommonUI.showProgressView(this);
		Home.getInstance(this).getHomeInterface()
				.setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), m_workID, shareMd5, this);
	}

	/**
	 * 获取MD5码(取16进制串的第7到23位)
	 * 
	 * @param str
	 * @return
	 */
	private String getMD5String(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(str.getBytes());
			// Each byte is printed with Integer.toHexString without zero padding, so 0x0A becomes
			// "a" and the digest text is between 16 and 32 characters long; characters 7 to 22
			// give the 16-character key. If MD5 is unavailable the input string is returned
			// unchanged.
			str = toHexString(digest.digest(), "").substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 转换字节数组为16进制字串
	 * 
	 * @param b
	 *            字节数组
	 * @param separator
	 *            分割符
	 * @return 16进制字串
	 */
	private String toHexString(byte[] b, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte b1 : b) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, printed "ff", instead
			// of a sign-extended "ffffffff".
			sb.append(Integer.toHexString(b1 & 0xFF)).append(separator);
		}
		return sb.toString();
	}

	/**
	 * 分享到第三方平台
	 */
	private void appShare(String shareType, String content) {
		if (shareType != null) {
			if (m_appShare == null) {
				m_appShare = new AppShare();
			}
			String shareInfo = null;
			String workName = null;
			// shareInfo is the work ID (or nothing) joined with "<>" and a per-type code; app and
			// text shares carry no work ID and no workName.
			switch (mSiteType) {
				case VALUE_TYPE_APP:
					shareInfo = "<>1";
					break;
				case VALUE_TYPE_TEXT:
					shareInfo = "<>4";
					break;
				case VALUE_TYPE_UPLOAD:
					shareInfo = "<>3";
					workName = m_songname;
					break;
				case VALUE_TYPE_ACTIVITY:
					shareInfo = m_workID + "<>" + 5;
					workName = m_songname;
					break;
				case VALUE_TYPE_WORK:
					// 分享作品类型
					shareInfo = m_workID + "<>" + 2;
					workName = m_songname;
					break;
			}

			// For the three Weibo-style platforms, selected friend mentions are appended after "
			// ," and the outcome is reported later through m_shareHandler.
			if ("sina_weibo".equals(shareType)) {
				if (m_shareFriendSina == null) {
					m_appShare.sinaShare(this, content, shareInfo, workName, m_shareHandler);
				} else {
					m_appShare.sinaShare(this, content + " ," + m_shareFriendSina, shareInfo, workName, m_shareHandler);
				}
			} else if ("renren_weibo".equals(shareType)) {
				if (m_shareFriendRenren == null) {
					m_appShare.renrenShare(this, content, m_shareUrl, shareInfo, workName, m_shareHandler);
				} else {
					m_appShare
							.renrenShare(this, content + " ," + m_shareFriendRenren, m_shareUrl, shareInfo, workName,
									m_shareHandler);
				}
			} else if ("qq_weibo".equals(shareType)) {
				if (m_shareFriendTencent == null) {
					m_appShare.tencentShare(this, content, shareInfo, workName, m_shareHandler);
				} else {
					m_appShare.tencentShare(this, content + " ," + m_shareFriendTencent, shareInfo, workName,
							m_shareHandler);
				}
			} else if ("qq_weixin".equals(shareType)) {
				boolean isSuccess = false;
				// Plain-text shares go to WeChat as text; otherwise a music card with the avatar,
				// or the app icon in its place, is sent, and the toast depends only on the boolean
				// the call returns.
				if (m_isTextShare) {
					isSuccess = m_appShare.sendMessageToWx(content, shareInfo, workName);
				} else {
					if (m_headBitmap == null) {
						m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_app);
					}
					isSuccess = m_appShare.sendMusicToWx(m_headBitmap, m_songname, m_nickname, m_shareUrl, shareInfo,
							workName);
				}
				if (isSuccess) {
					AppTools.showTost("耶！微信分享成功");
				} else {
					AppTools.showTost("微信分享失败");
				}
			} else if ("yx".equals(shareType)) {
				// "我" is the description when no user info is loaded.
				String nickname = "我";
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				if (userInfo != null) {
					nickname = userInfo.m_nick_name;
				}

				YXWebPageMessageData webPage = new YXWebPageMessageData();
				// Uses the URL built by getContent, or builds it from the share key if it was
				// never set.
				webPage.webPageUrl = (m_shareUrl != null ? m_shareUrl : AppTools.getShareUrl(m_shareMd5)).trim();

				YXMessage msg = new YXMessage(webPage);
				msg.title = m_songname;
				msg.description = nickname;
				if (m_headBitmap != null && !m_headBitmap.isRecycled()) {
					// The avatar is drawn into a fresh ARGB_8888 bitmap and that copy is handed to
					// bmpToByteArray with true, keeping m_headBitmap itself out of that call; a
					// recycled or missing avatar is replaced by the app icon.
					Bitmap bitmap = Bitmap.createBitmap(m_headBitmap.getWidth(), m_headBitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(m_headBitmap, 0, 0, null);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					msg.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
				} else {
					msg.thumbData = BitmapUtil.bmpToByteArray(BitmapFactory
							.decodeResource(getResources(), R.drawable.ack_app), true);
				}

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				// Transaction ID is "webpage" followed by the current time in milliseconds.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = 1;
				IYXAPI api = YXAPIFactory.createYXAPI(this, "YOUR_YX_APP_ID");
				api.registerApp();
				api.sendRequest(req);
			}
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	protected String getContent() {
		String content = CommonUI.getEditTextString(this, R.id.et_content);
		// Example: the text "Nice!" (5 characters) becomes "Nice!" plus the share URL, and
		// m_shareUrl is refreshed for the later platform calls; "Hi" or null is replaced by
		// m_shareContent, which for a work share already ends with the URL.
		if (content == null || content.length() < 5) {
			content = m_shareContent;
		} else {
			m_shareUrl = AppTools.getShareUrl(m_shareMd5);
			content += m_shareUrl;
		}
		return content;
	}

	/**
	 * 将分享平台设为选中状态
	 * 
	 * @param type
	 *            分享平台类型
	 */
	protected void changeShareStatus(String type) {
		// Only selects; deselection happens in onClick, and an unknown type changes nothing.
		if ("qq_weibo".equals(type)) {
			m_isTencentShare = true;
			CommonUI.setViewBackground(this, R.id.iv_tencent, R.drawable.ack_n_share_txwb_02);
		} else if ("renren_weibo".equals(type)) {
			m_isRenrenShare = true;
			CommonUI.setViewBackground(this, R.id.iv_renren, R.drawable.ack_n_share_rr_02);
		} else if ("sina_weibo".equals(type)) {
			m_isSinaShare = true;
			CommonUI.setViewBackground(this, R.id.iv_sina, R.drawable.ack_n_share_xl_02);
		} else if ("qq_weixin".equals(type)) {
			m_isWXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_wx, R.drawable.ack_n_share_wx_02);
		} else if ("yx".equals(type)) {
			m_isYXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_yx, R.drawable.ack_n_share_yx_02);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the Tencent Weibo authorization started in authFromType; a token is
		// stored only when the result code is 2 and the OAuth status is 0.
		if (requestCode == 2) {
			if (resultCode == 2) {
				Bundle extras = data.getExtras();
				OAuthV2 oAuth = (OAuthV2) extras.getSerializable("oauth");
				if (oAuth.getStatus() == 0) {
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					// Converts the lifetime in seconds to the absolute millisecond expiry that
					// isAuthed compares, e.g. 7200 seconds at time T gives T + 7,200,000.
					String expires_in = System.currentTimeMillis() + (Long.valueOf(oAuth.getExpiresIn()) * 1000) + "";
					values.putString("uid", uuid);
					values.putString("access_token", access_token);
					values.putString("expires_in", expires_in);
					values.putString("login_type", "qq_weibo");
					if (m_appShare == null) {
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this, "qq_weibo", values);
					changeShareStatus("qq_weibo");
				}
			}
		} else if (requestCode == 1001) {
			// -1 is Activity.RESULT_OK, so this branch runs for any other result code the friends
			// picker returns.
			if (resultCode != -1) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						m_shareFriendSina = bundle.getString(KEY_SHARE_FRIEND_SINA);
						m_shareFriendTencent = bundle.getString(KEY_SHARE_FRIEND_TENCENT);
						String isSinaAuth = bundle.getString("key_sina_friends_auth");
						String isTencentAuth = bundle.getString("key_tencent_friends_auth");
						m_friendCountSina = bundle.getInt(KEY_FRIEND_COUNT_SINA);
						m_friendCountTencent = bundle.getInt(KEY_FRIEND_COUNT_TENCENT);
						// Total mentions across Sina and Tencent; counts absent from the bundle
						// read as 0, so "0位" is shown.
						int count = m_friendCountSina + m_friendCountTencent;
						if (count >= 0) {
							TextView tv = (TextView) findViewById(R.id.tv_count);
							tv.setText(count + "位");
						}
						// The picker reports a fresh authorization as the string "true", which
						// also marks that platform selected here.
						if ("true".equals(isSinaAuth)) {
							m_isSinaShare = true;
							changeShareStatus("sina_weibo");
						}
						if ("true".equals(isTencentAuth)) {
							m_isTencentShare = true;
							changeShareStatus("qq_weibo");
						}
					}
				}
			}
		}
	}

	@Override
	public void onComplete(Bundle values) {
		// Callback from AppShare for Sina and Renren authorization; login_type decides both the
		// storage slot in writeAuthInfo and which icon changeShareStatus selects.
		String uuid = values.getString("uid");
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String login_type = values.getString("login_type");
		values.putString("uid", uuid);
		values.putString("access_token", access_token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", login_type);
		if (m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(this, login_type, values);
		changeShareStatus(login_type);
	}

	@Override
	public void onFail() {
		AppTools.showTost("授权失败,请稍候再试");
	}

	/**
	 * Receives results from the Weibo-style share calls: what 1 means success, 2 failure, and obj
	 * carries the platform name shown in the toast; other codes are ignored.
	 */
	protected Handler m_shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					AppTools.showTost("耶!" + msg.obj.toString() + "分享成功");
					break;
				case 2:
					AppTools.showTost(msg.obj.toString() + "分享失败,请稍后再试");
					break;
			}
		}
	};

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// A null bitmap or tag leaves the current avatar, possibly null, in place.
		if (bitmap == null) {
			return;
		}
		if (tag == null) {
			return;
		}
		m_headBitmap = bitmap;
	}

	@Override
	public void onHttpRespondContent(int what, int statusCode, String content, Header[] headers, Object tag) {
		// Any response hides the progress view first; only what 44 goes on to the platform sends.
		CommonUI.hideProgressView();
		switch (what) {
			case 44:
				// The text is read from the edit box again, so the URL is appended once to its
				// current contents.
				String shareContent = getContent();
				if (m_isSinaShare) {
					appShare("sina_weibo", shareContent);
				}
				if (m_isTencentShare) {
					appShare("qq_weibo", shareContent);
				}
				if (m_isRenrenShare) {
					appShare("renren_weibo", shareContent);
				}

				if (m_isWXShare) {
					// WeChat is sent to only if registration succeeded in initData.
					if (m_isWXRegisted) {
						appShare("qq_weixin", shareContent);
					}
				}
				if (m_isYXShare) {
					appShare("yx", shareContent);
				}
				// The page closes right after starting the sends; Weibo-style results still arrive
				// as toasts through m_shareHandler.
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// A network failure sends nothing to any platform and leaves the page open, so the user
		// can press share again.
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}

}
