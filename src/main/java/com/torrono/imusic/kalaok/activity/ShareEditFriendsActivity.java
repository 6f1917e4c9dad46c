/*
 * Lets the user pick Sina and Tencent weibo friends to @-mention when sharing, checking
 * authorization first. Friend strings and counts come in the launch extras. Each platform row
 * opens ShareFriendsListActivity with request code 1 (Sina) or 3 (Tencent), and the returned
 * counts update the labels. Back sends all of this state out as the result. Authorization is
 * judged from expiry times stored in weibo_info.dat. QQ authorization returns through
 * onActivityResult with request 2 and Sina through onComplete; both store the auth data and bind
 * the account to the logged-in user.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.Home;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.apache.http.Header;

public class ShareEditFriendsActivity extends BaseActivity implements
		View.OnClickListener, AppShare.IAuthListener,OnHttpResponseListener
{
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final String KEY_SHARE_CONTENT = "key_share_content";
	public static final String KEY_SHARE_COUNT = "key_share_count";

	/**
	 * Setup waits for the first onResume; this flag makes it run only once, not on every resume.
	 */
	private boolean m_isFirstCreate = false;

	private String m_friendSina;
	private String m_friendTencent;
	private int m_sinaCount, m_tencentCount;
	// 微博授权对象
	private AppShare m_appShare;

	private boolean m_isSinaAuth = false;
	private boolean m_isTencentAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(),
				"layout", "ack_activity_share_friends"));
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_isFirstCreate)
		{
			m_isFirstCreate = false;

			initData();
			initView();
			initListener();

		}
	}

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// The result code is always 0, so the caller reads everything from the extras. The auth
		// flags are sent as the string "true" only when set and are absent otherwise.
		int resultCode = 0;

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		if (this.m_friendSina != null)
		{
			bundle.putString("key_friend_sina", this.m_friendSina);
		}
		bundle.putInt("key_count_sina", this.m_sinaCount);

		if (this.m_friendTencent != null)
		{
			bundle.putString("key_friend_tencent", this.m_friendTencent);
		}
		bundle.putInt("key_count_tencent", this.m_tencentCount);

		if (m_isSinaAuth)
		{
			bundle.putString("key_sina_friends_auth", "true");
		}
		if (m_isTencentAuth)
		{
			bundle.putString("key_tencent_friends_auth", "true");
		}
		data.putExtras(bundle);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		switch (keyCode)
		{
		// Back is routed through onBackPressed so the friend data is returned rather than lost.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void initData()
	{
		m_appShare = new AppShare();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			// Missing keys leave strings null and counts 0.
			this.m_friendSina = bundle.getString("key_friend_sina");
			this.m_sinaCount = bundle.getInt("key_count_sina");
			this.m_friendTencent = bundle.getString("key_friend_tencent");
			this.m_tencentCount = bundle.getInt("key_count_tencent");
		}

	}

	private void initView()
	{
		// Types 1 and 3 match the request codes of the friend lists, so refreshTextView serves
		// both startup and results.
		refreshTextView(1, m_sinaCount);
		refreshTextView(3, m_tencentCount);
	}

	private void initListener()
	{
        CommonUI.setViewOnClick(this, R.id.iv_share_edit_back, this);
        CommonUI.setViewOnClick(this, R.id.layout_friends_sina, this);
        CommonUI.setViewOnClick(this, R.id.layout_friends_tencent, this);
	}

	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		Intent intent;
		if (viewId == R.id.iv_share_edit_back)
		{
			onBackPressed();
		}
		else if (viewId == R.id.layout_friends_sina)
		{

			// Once authorized, the cached flag skips the preference read. When not authorized, the
			// auth screen starts and the method returns, so the user must tap again to open the
			// list.
			if (!m_isSinaAuth)
			{
				if (isAuthed("sina_weibo"))
				{
					m_isSinaAuth = true;
				}
				else
				{
					// 微博未授权，即启动授权界面
					m_appShare.startSina(this, this);
					return;
				}

			}
			// 启动好友列表
			intent = new Intent(this, ShareFriendsListActivity.class);
			intent.putExtra(KEY_SHARE_TYPE, "key_friend_sina");
			intent.putExtra(KEY_SHARE_CONTENT, m_friendSina);
			// Request code 1 routes the list's result to the Sina branch of onActivityResult.
			startActivityForResult(intent, 1);
		}
		else if (viewId == R.id.layout_friends_tencent)
		{
			if (!m_isTencentAuth)
			{
				if (isAuthed("qq_weibo"))
				{
					m_isTencentAuth = true;
				}
				else
				{
					// 微博未授权，即启动授权界面
					// 启动QQ授权界面,request=2指的是需要获取授权后的结果
					m_appShare.startQQAuth(this, 2);
					return;
				}

			}
			intent = new Intent(this, ShareFriendsListActivity.class);
			intent.putExtra(KEY_SHARE_TYPE, "key_friend_tencent");
			intent.putExtra(KEY_SHARE_CONTENT, m_friendTencent);
			// Request code 3 routes the result to the Tencent branch.
			startActivityForResult(intent, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int type, Intent data)
	{
		// 当微博授权成功后，保存用户信息
		if (requestCode == 2)
		{
			// The QQ auth screen reports through result code 2; a null Intent means no auth data.
			if (type == 2)
			{
				if (data == null)
				{
					return;
				}
				Bundle bundle = data.getExtras();
				OAuthV2 oAuth = (OAuthV2) bundle.getSerializable("oauth");
				// Status 0 is taken as a successful authorization.
				if (oAuth.getStatus() == 0)
				{
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					// Turns the token lifetime in seconds into an absolute expiry in milliseconds,
					// the form isAuthed compares. For example, now 1000000 ms plus 7200 s gives
					// 8200000.
					String expires_in = ""
							+ (System.currentTimeMillis() + Long
									.valueOf(oAuth.getExpiresIn()) * 1000l);
					values.putString("uid", uuid);
					values.putString("access_token", access_token);
					values.putString("expires_in", expires_in);
					values.putString("login_type", "qq_weibo");
					// 保存微博的授权信息
					if (m_appShare == null)
					{
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this, "qq_weibo",
							values);
					bindAuthed(uuid, "qq_weibo");
					m_isTencentAuth = true;
				}
			}

		}
		else if (type != RESULT_OK)
		{
			// The friend-list branch runs for any result code except RESULT_OK; a missing Intent
			// or extras leaves the state unchanged.
			if (data == null)
			{
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle == null)
			{
				return;
			}
			if (requestCode == 1)
			{
				this.m_friendSina = bundle.getString("key_friend_sina");
				// The list returns its text under the platform key and its count under
				// KEY_SHARE_COUNT.
				this.m_sinaCount = bundle.getInt(KEY_SHARE_COUNT);
				refreshTextView(requestCode, this.m_sinaCount);
			}
			else if (requestCode == 3)
			{
				this.m_friendTencent = bundle.getString("key_friend_tencent");
				this.m_tencentCount = bundle.getInt(KEY_SHARE_COUNT);
				refreshTextView(requestCode, this.m_tencentCount);
			}
		}
	}

	/**
	 * Types other than 1 and 3 are ignored; count 3 shows "（已@3位）".
	 */
	protected void refreshTextView(int type, int count)
	{

		if (type == 1)
		{
			CommonUI.setTextViewString(this, R.id.tv_friends_sina, "（已@" + count + "位）");
		}
		else if (type == 3)
		{
            CommonUI.setTextViewString(this, R.id.tv_friends_tencent, "（已@" + count + "位）");
		}

	}

	protected void authFromType(String loginType)
	{
		// 根据授权类型启动不同的授权界面
		if ("sina_weibo".equals(loginType))
		{
			if (isAuthed("sina_weibo"))
			{
				m_isSinaAuth = true;
			}
			else
			{
				m_appShare.startSina(this, this);
			}

		}
		else if ("renren_weibo".equals(loginType))
		{
			// For renren, only the auth screen is started; no flag is kept.
			if (!isAuthed("renren_weibo"))
			{
				m_appShare.startRenren(this, this);
			}
		}
		else if ("qq_weibo".equals(loginType))
		{
			if (isAuthed("qq_weibo"))
			{
				m_isTencentAuth = true;
			}
			else
			{
				m_appShare.startQQAuth(this, 2);
			}
		}
		else if ("qq_weixin".equals(loginType))
		{
		}
	}

	/**
	 * 判断是否已经授权
	 */
	protected boolean isAuthed(String type)
	{
		// 是否绑定
		String expires_in = null;

		if ("sina_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference(
					"sina_weibo_expires_in", "", this,
					"weibo_info.dat");
		}
		else if ("renren_weibo".equals(type))
		{

			expires_in = CommonTools.readPreference(
					"renren_weibo_expires_in", "", this,
					"weibo_info.dat");
		}
		else if ("qq_weibo".equals(type))
		{

			expires_in = CommonTools.readPreference(
					"qq_weibo_expires_in", "", this,
					"weibo_info.dat");
		}
		// Missing, empty or unknown types give false. A stored value must be a numeric millisecond
		// time; it counts as authorized while it is not earlier than now.
		if (expires_in != null && !"".equals(expires_in))
		{
			long expires_date = Long.valueOf(expires_in);
			if (expires_date >= System.currentTimeMillis())
			{
				return true;
			}
		}
		return false;
	}

	// 登入密码
	protected void userBind(String uid, String name, String user_logo,
			String type)
	{
		// The arguments are passed on to bindAccount in the order uid, user_logo, type, name; its
		// reply goes to onHttpRespondContent.
		Home.getInstance(this).getHomeInterface()
				.bindAccount(this, uid, user_logo, type, name, this);
	}

	/** Binds the newly authorised weibo account to the logged-in user. */
	private void bindAuthed(String uid, String type)
	{
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// With no logged-in user, nothing is bound, but the auth data was already stored.
		if (userInfo != null)
		{
			userBind(uid, userInfo.m_user_name, userInfo.m_user_pwd, type);
		}
	}

	/*********************************** 微博授权接口 ************************************/

	@Override
	public void onComplete(Bundle values)
	{
		String uid, access_token, expires_in, login_type;
		uid = values.getString("uid");
		access_token = values.getString("access_token");
		expires_in = values.getString("expires_in");
		login_type = values.getString("login_type");
		values.putString("uid", uid);
		values.putString("access_token", access_token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", login_type);

		// 保存微博的授权信息
		if (m_appShare == null)
		{
			m_appShare = new AppShare();
		}
		// The auth data is stored under login_type, which isAuthed later reads back through the
		// matching expiry key.
		m_appShare.writeAuthInfo(this, login_type, values);
		bindAuthed(uid, login_type);
		// 判断类型是否是新浪微博
		if (login_type.equals("sina_weibo"))
		{
			// Only the Sina flag is set here; other platforms are found through isAuthed on the
			// next tap.
			m_isSinaAuth = true;
		}
	}

	@Override
	public void onFail()
	{
		// Only a toast is shown; the flags stay as they were.
		AppTools.showTost("授权失败,请稍候再试");
	}

	@Override
	public void onException(int what, Exception e, Object obj)
	{
		
	}

	/**
	 * Bind responses are received here and ignored.
	 */
	@Override
	public void onHttpRespondContent(int what, int state, String json,
			Header[] header, Object obj)
	{
	}

}
