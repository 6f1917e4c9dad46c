/*
 * Lets the user choose between logging in and registering, and between phone, Sina, Tencent,
 * Renren and in-app account paths. Clicks set a mode (m_currentType) and pick a path. Third-party
 * paths authorize through AppShare and come back through onComplete or onActivityResult, which
 * store the auth data, remember m_uuid and m_accountType, and send a logon or register request
 * through the Home interface. Responses reach onHttpRespondContent, which dispatches on the
 * request code: 214 for logon, 213 for register and 73 for phone lookup. On success the user data
 * is cached and the screen moves on; when the server reports result 1, a dialog offers the
 * opposite action with the same credentials.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Acts as both its own auth listener and its own HTTP listener, so AppShare callbacks and server
 * responses arrive on this instance.
 */
public class LoginTypeActivity extends BaseActivity implements AppShare.IAuthListener, OnHttpResponseListener {
	//if this key, return this class
	public static final String KEY_LOGIN_CLASS_GO = "login_class_go";

	//logon type : 0 --> logon; 1 --> regist
	private int m_currentType = 0;

	/**
	 * Created in initView, and again lazily in the auth callbacks if it is still null, so
	 * writeAuthInfo always has a helper.
	 */
	private AppShare m_appShare;
	/**
	 * Holds the launching extras when there are any and is passed to each window opened from here;
	 * initToLoginPhoneActivity adds login_phone_type to it.
	 */
	private Bundle m_bundle;
	/**
	 * Fully qualified class name taken from the extras that picks the screen shown after a
	 * successful logon; null means go back instead.
	 */
	private String m_classGo;
	//sina weibo uuid, qq weibo uuid
	private String m_uuid;
	//login type
	private String m_accountType;
	//phone number
	private String m_phonenumber;
	/**
	 * Built once and reused; phoneDialogLogin reconfigures it only while it is hidden.
	 */
	private N_CustomPopView mPhoneDialog;

	//set in onCreate(), the views are initialized only on the first onResume()
	private boolean mIsFristCreate = false;
	//click phone logon btn
	private boolean mIsPhoneClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at runtime through MyReSources rather than through the
		// generated R class.
		setContentView(MyReSources.getIdByName(this.getApplicationContext(), "layout", "ack_n_login_type"));
		// This flag makes onResume run initData, initView and initListenter once per instance;
		// later resumes skip them.
		mIsFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The global control lock is set on every resume, not only the first.
		AppTools.setGlobalControlIsLock(true);
		if (mIsFristCreate) {
			mIsFristCreate = false;
			initData();
			initView();
			initListenter();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppTools.setGlobalViewIsLock(false);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void findPhone() {
		String imsi = CommonTools.getImsi(LoginTypeActivity.this);
		// Without an IMSI the number can't be looked up, so the user goes straight to manual phone
		// entry; otherwise the lookup reply is handled in the 73 branch of onHttpRespondContent.
		if (imsi == null) {
			initToLoginPhoneActivity();
		} else {
			findPhoneFromImsi(imsi);
		}
	}

	private void initToLoginPhoneActivity() {
		if (m_bundle == null) {
			m_bundle = new Bundle();
		}
		// Tells LoginPhoneActivity which mode to open in, using the same values as m_currentType:
		// 1 to register, 0 to log on.
		if (m_currentType == 1) {
			m_bundle.putInt("login_phone_type", 1);
		} else {
			m_bundle.putInt("login_phone_type", 0);
		}
		Home.getInstance(this).getHomeView().showWindow(LoginTypeActivity.this, LoginPhoneActivity.class, m_bundle);
	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_bundle = bundle;
			// A missing key yields null, which later means returning to the previous screen after
			// logon.
			m_classGo = bundle.getString(KEY_LOGIN_CLASS_GO);
		}
	}

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Cleared on every click so that a pending phone lookup is acted on only if the phone
			// button was the last one pressed.
			mIsPhoneClick = false;

			int id = v.getId();
			if (id == R.id.iv_menu) {
				onBackPressed();
			} else if (id == R.id.tv_options_left) {
				changeToLoginOptions();
			} else if (id == R.id.tv_options_right) {
				changeToReistOptions();
			} else if (id == R.id.iv_login_type_phone) {
				mIsPhoneClick = true;
				findPhone();
			} else if (id == R.id.iv_login_type_sina) {
				m_appShare.startSina(LoginTypeActivity.this, LoginTypeActivity.this);
			} else if (id == R.id.iv_login_type_tencent) {
				// The 2 passed here is the value onActivityResult checks as requestCode; Sina and
				// Renren instead get this activity as their auth listener and report through
				// onComplete or onFail.
				m_appShare.startQQAuth(LoginTypeActivity.this, 2);
			} else if (id == R.id.iv_login_type_renren) {
				m_appShare.startRenren(LoginTypeActivity.this, LoginTypeActivity.this);
			} else if (id == R.id.iv_login_type_ack) {
				// Opens the in-app account logon or registration screen according to the current
				// mode.
				initToAckAct();
			}
		}
	};

	protected void initView() {
		m_appShare = new AppShare();
		CommonUI.setTextViewString(this, R.id.tv_options_left, getResources().getString(R.string.ack_title_login_logon));
		CommonUI.setTextViewString(this, R.id.tv_options_right, getResources().getString(R.string.ack_title_login_regist));
	}

	protected void initListenter() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tv_options_left, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tv_options_right, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_sina, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_tencent, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_renren, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_phone, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_ack, m_allViewOnClickListener);
	}


	protected void changeToLoginOptions() {
		// Dialogs and auth callbacks read m_currentType when they fire, so switching mode also
		// changes what an auth result still in progress will do.
		m_currentType = 0;
		AppTools.changeTwoOptionsStatus(LoginTypeActivity.this, true);
		CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.ack_title_login_logon));
		CommonUI.setTextViewString(this, R.id.tv_login_type_phone, getResources().getString(R.string.ack_n_login_phone));
		CommonUI.setTextViewString(this, R.id.tv_login_type_sina, getResources().getString(R.string.ack_n_login_sina));
		CommonUI.setTextViewString(this, R.id.tv_login_type_tencent, getResources().getString(R.string.ack_n_login_tencent));
		CommonUI.setTextViewString(this, R.id.tv_login_type_renren, getResources().getString(R.string.ack_n_login_renren));
		CommonUI.setTextViewString(this, R.id.tv_login_type_ack, getResources().getString(R.string.ack_n_login_ack));
	}

	protected void changeToReistOptions() {
		m_currentType = 1;
		AppTools.changeTwoOptionsStatus(LoginTypeActivity.this, false);

		CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.ack_title_login_regist));
		CommonUI.setTextViewString(this, R.id.tv_login_type_phone, getResources().getString(R.string.ack_n_regist_phone));
		CommonUI.setTextViewString(this, R.id.tv_login_type_sina, getResources().getString(R.string.ack_n_regist_sina));
		CommonUI.setTextViewString(this, R.id.tv_login_type_tencent, getResources().getString(R.string.ack_n_regist_tencent));
		CommonUI.setTextViewString(this, R.id.tv_login_type_renren, getResources().getString(R.string.ack_n_regist_renren));
		CommonUI.setTextViewString(this, R.id.tv_login_type_ack, getResources().getString(R.string.ack_n_regist_ack));

	}

	protected void findPhoneFromImsi(String imsi) {
		CommonUI.showProgressView(this);
		// The progress view stays up until onHttpRespondContent or onException hides it.
		Home.getInstance(this).getHomeInterface().findPhoneFromImsi(this, imsi, this);
	}

	private void phoneDialogLogin(final String openID, final String userID, final String username, final String password) {
		if (mPhoneDialog == null) {
			mPhoneDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		}
		// Setup is skipped while the dialog is already open, so a second lookup result can't
		// rewire it.
		if (!mPhoneDialog.isShowing()) {
			mPhoneDialog.setPopType(3);
			mPhoneDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.iv_cancel) {
						mPhoneDialog.dismiss();
					} else if (id == R.id.tv_other_phone) {
						initToLoginPhoneActivity();
						mPhoneDialog.dismiss();
					} else if (id == R.id.tv_sure) {
						// In register mode the detected number is sent as the uuid. In logon mode
						// it fills the userName slot of userLogin(accountType, userID, userName,
						// userPassword) with an empty password.
						if (m_currentType == 1) {
							registeWeiboUser("phone_number", openID, userID, username);
						} else {
							userLogin("phone_number", userID, openID, "");
						}
						mPhoneDialog.dismiss();
					} else if (id == R.id.tv_cancel) {
						mPhoneDialog.dismiss();
					}
				}
			});
			if (m_currentType == 1) {
				mPhoneDialog.setTitleString("注册提示");
			} else {
				mPhoneDialog.setTitleString("登录提示");
			}

			ArrayList<String> list = new ArrayList<String>();
			list.add("已检测到您电信手机号码为");
			// The displayed number and the openID argument both come from the same trimmed lookup
			// result.
			mPhoneDialog.setPhoneNumber(m_phonenumber);
			mPhoneDialog.setHintString(list, 1);
			mPhoneDialog.setIsShowControl(false);
			mPhoneDialog.show();
		}
	}

	protected void initCustomDialog(final String accountType, final String openID, final String userID, final String username, final String password) {

		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (id == R.id.tv_sure) {
					// The dialog offers the opposite action. After a register attempt it switches
					// to logon and logs in; after a logon attempt it switches to register. Both
					// reuse the values captured when the dialog was built, and openID again fills
					// userLogin's userName slot.
					if (m_currentType == 1) {
						changeToLoginOptions();
						userLogin(accountType, userID, openID, password);
					} else {
						changeToReistOptions();
						registeWeiboUser(accountType, openID, userID, username);
					}
					dialog.dismiss();
				} else if (id == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}
		});
		ArrayList<String> list = new ArrayList<String>();
		// The title and two hint lines follow the mode. Register mode says the account is already
		// registered and asks about logging in directly; logon mode says it isn't registered yet
		// and asks about registering.
		if (m_currentType == 1) {
			dialog.setTitleString("注册提示");
			list.add("该账号已被注册,是否使用此帐号");
			list.add("直接登录？");
		} else {
			dialog.setTitleString("登录提示");
			list.add("亲，该账号还没有注册，是否使用此账号");
			list.add("进行注册？");
		}
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}


	private void initToAckAct() {
		if (m_currentType == 0) {
			Home.getInstance(this).getHomeView().showWindow(LoginTypeActivity.this, AckLoginAct.class, m_bundle);
		} else {
			Home.getInstance(this).getHomeView().showWindow(LoginTypeActivity.this, AckRegistAct.class, m_bundle);
		}
	}

	//user logon
	private void userLogin(String accountType, String userID, String userName, String userPassword) {

		String verionCode = CommonTools.getVersionName(this);
		//read province info
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");

		CommonUI.showProgressView(this);
		// The reply is parsed in the 214 branch of onHttpRespondContent.
		Home.getInstance(this).getHomeInterface().userNameLogon(this, accountType, userID, userName, userPassword, verionCode, province, this);
	}

	//register
	private void registeWeiboUser(String accountType, String uuID, String userID, String userName) {

		String configCode = AppTools.getConfigCode(this);
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The TelephonyManager device ID is sent along with the registration.
		String devID = tm.getDeviceId();

		CommonUI.showProgressView(this);
		// Sends the fixed client-type string "android_mobile"; the reply is parsed in the 213
		// branch.
		Home.getInstance(this).getHomeInterface().registeWeiboUser(this, accountType, uuID, userID, userName, "android_mobile", configCode, verionCode, province, devID, this);
	}

	//qq weibo Oauth
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both the request code and the result code must be 2; any other result, including a
		// cancelled auth, is ignored here.
		if (requestCode == 2 && resultCode == 2) {
			OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			if (oAuth.getStatus() == 0) {
				Bundle values = new Bundle();
				String uuid = oAuth.getOpenid();
				String access_token = oAuth.getAccessToken();
				// Expiry is stored as an absolute time in milliseconds. For example, with
				// expiresIn "3600" and a current time of 1,000,000 ms, the stored string is
				// "4600000".
				String expires_in = "" + (System.currentTimeMillis() + Long.valueOf(oAuth.getExpiresIn()) * 1000);
				values.putString("uid", uuid);
				values.putString("access_token", access_token);
				values.putString("expires_in", expires_in);
				values.putString("login_type", "qq_weibo");
				if (m_appShare == null) {
					m_appShare = new AppShare();
				}
				m_appShare.writeAuthInfo(LoginTypeActivity.this, "qq_weibo", values);
				m_uuid = uuid;
				m_accountType = "qq_weibo";
				LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
				// If a LoginAccount is saved, its ID and password (logon) or its ID and name
				// (register) are sent too; otherwise empty strings go out and only the Tencent
				// openid identifies the user.
				if (m_currentType == 0) {
					if (account != null) {
						userLogin("qq_weibo", account.m_userID, uuid, account.m_userPassword);
					} else {
						userLogin("qq_weibo", "", uuid, "");
					}
				} else {
					if (account != null) {
						registeWeiboUser("qq_weibo", uuid, account.m_userID, account.m_userName);
					} else {
						registeWeiboUser("qq_weibo", uuid, "", "");
					}

				}
			}
		}
	}

	//sina renren Oauth
	@Override
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String loginType = values.getString("login_type");
		// The four values are written back under the same keys before writeAuthInfo persists them;
		// login_type serves as both the storage key and the account type sent to the server.
		values.putString("uid", uuid);
		values.putString("access_token", token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", loginType);
		if (m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(LoginTypeActivity.this, loginType, values);
		m_uuid = uuid;
		m_accountType = loginType;
		// Branches as onActivityResult does: the mode chooses logon or register, and a saved
		// account supplies the ID, name or password when present.
		LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
		if (m_currentType == 0) {
			if (account != null) {
				userLogin(loginType, account.m_userID, uuid, account.m_userPassword);
			} else {
				userLogin(loginType, "", uuid, "");
			}
		} else {
			if (account != null) {
				registeWeiboUser(loginType, uuid, account.m_userID, account.m_userName);
			} else {
				registeWeiboUser(loginType, uuid, "", "");
			}
		}
	}

	@Override
	public void onFail() {
		AppTools.showTost("授权失败,请稍候再试");
	}

	private void editUserProvince(String province) {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// A request is sent only when a cached user with a non-empty ID exists.
		if (userInfo != null) {
			String userID = userInfo.m_user_id;
			if (userID != null && !"".equals(userID)) {
				Home.getInstance(this).getHomeInterface().editUserProvince(this, userID, province, this);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// The progress view is hidden first, whichever request this reply answers.
		CommonUI.hideProgressView();
		if (what == 214) {
			UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A nonzero parse result with rsp.result 1 opens the switch dialog, using
			// m_accountType and m_uuid from the last auth; any other nonzero parse result shows a
			// failure toast.
			if (error != 0) {
				if (rsp.result == 1) {
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {
						initCustomDialog(m_accountType, m_uuid, account.m_userID, account.m_userName, account.m_userPassword);
					} else {
						initCustomDialog(m_accountType, m_uuid, "", "", "");
					}
				} else {
					AppTools.showTost("登录失败,请稍后再试");
				}
			} else {
				// Without user info nothing is cached, but the navigation below still runs.
				if (rsp.m_userInfo != null) {
					//save login account
					AppTools.saveLoginAccount(this, rsp.m_userInfo);
					//save points info
					AppTools.savePlayerInfo(this, rsp.m_playerInfo);
					//save user info
					AppTools.saveUserInfoToCache(rsp.m_userInfo);
					//consultation logon
					ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
				}
				// A null target returns to the previous screen, and so does a class name that
				// can't be found, through the catch.
				if (m_classGo == null) {
					onBackPressed();
				} else {
					try {
						Class go = Class.forName(m_classGo);
						if (m_classGo.equals(MainActivity.class.getName())) {
							Intent intent = new Intent(LoginTypeActivity.this, MainActivity.class);
							Bundle param = new Bundle();
							if (m_bundle != null) {
								// getInt gives 0 when MENU_KEY is absent. When the key equals the
								// ack_n_menu_7 drawable ID, check_crbt is also set to 1 for
								// MainActivity.
								int key = m_bundle.getInt("MENU_KEY");
								param.putInt("MENU_KEY", key);
								if (key == R.drawable.ack_n_menu_7) {
									param.putInt("check_crbt", 1); //check crbt status
								}
							}
							// The same bundle is stored in Home as well as in the intent extras.
							// The light connection is stopped before MainActivity starts, and this
							// activity then finishes.
							Home.getInstance(this.getApplicationContext()).setMenuBundle(param);
							intent.putExtras(param);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							//stop light connect
							Home.getInstance(this).getHomeInterface().stopLightConect();
							startActivity(intent);
							LoginTypeActivity.this.finish();
						} else {
							// Any other target opens as a window with the original extras.
							Home.getInstance(this).getHomeView().showWindow(LoginTypeActivity.this, go, m_bundle);
						}
					} catch (ClassNotFoundException e) {
						onBackPressed();
					}
				}
			}
		} else if (what == 213) {
			RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// Handled the same way as logon: result 1 offers the switch dialog, and other failures
			// show a toast.
			if (error != 0) {
				if (rsp.result == 1) {
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {
						initCustomDialog(m_accountType, m_uuid, account.m_userID, account.m_userName, account.m_userPassword);
					} else {
						initCustomDialog(m_accountType, m_uuid, "", "", "");
					}
				} else {
					AppTools.showTost("注册失败,请稍后再试");
				}
			} else {
				if (rsp.m_userInfo != null) {
					//save login account
					AppTools.saveLoginAccount(this, rsp.m_userInfo);
					//save points info
					AppTools.savePlayerInfo(this, rsp.m_playerInfo);
					//save user info
					AppTools.saveUserInfoToCache(rsp.m_userInfo);
					//consultation logon
					ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
				}
				// A successful registration always continues to SpaceEditInfoActivity with the
				// original extras, whatever m_classGo holds.
				Home.getInstance(this).getHomeView().showWindow(LoginTypeActivity.this, SpaceEditInfoActivity.class, m_bundle);
			}
		} else if (what == 73) {
			FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A number is used only when the parse result is zero, rsp.result is 0 and phoneNumber
			// passes AppTools.isNull; otherwise a phone click falls back to manual entry.
			if (error == 0 && rsp.result == 0 && !AppTools.isNull(rsp.phoneNumber)) {
				// The reply is ignored unless the phone button was the last click, so an old
				// lookup can't open a dialog after the user chose another path.
				if (mIsPhoneClick) {
					// The trimmed number serves as both the uuid and the displayed number.
					m_uuid = rsp.phoneNumber.trim();
					m_phonenumber = rsp.phoneNumber.trim();
					//login type
					m_accountType = "phone_number";
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {
						phoneDialogLogin(m_uuid, account.m_userID, account.m_userName, account.m_userPassword);
					} else {
						phoneDialogLogin(m_uuid, "", "", "");
					}

				}
			} else {
				if (mIsPhoneClick) {
					initToLoginPhoneActivity();
				}
			}
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		CommonUI.hideProgressView();
		// Only a failed phone lookup shows a toast; other failed requests just hide the progress
		// view.
		if (what == 73) {
			AppTools.showTost("本次没能获取到手机号码,请稍后再试");
		}
	}

}
