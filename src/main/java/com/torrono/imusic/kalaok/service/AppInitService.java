/*
 * Prepares the app's background session: shortly after each start it checks connectivity and asks
 * the server for system parameters, and a few seconds later it uploads a local log file. Requests
 * go out through Home's interface with this service as the listener, so onHttpRespondContent is
 * where the replies are parsed, chosen by the request id in what, and stored in the home model,
 * user cache and config.dat preferences. The user id, password and pending open id are fields
 * shared between the request methods and the reply handler. A logon reply can chain into a player
 * info query or a weibo registration. A broadcast whose action is this class's name stops the
 * service.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.torrono.imusic.kalaok.comm.GetRemoteTimeResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryParamterValueResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.RegisteVisitorPackageResponse;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class AppInitService extends Service implements OnHttpResponseListener {

	private long mLastLineReceived;
	private AppinitSercieBroadcast mAppServiceBroadcast;

	private NetStatusChangedBroadcast mNetChangedBroadcast;

	private static final String NET_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Set in onCreate, so getInstance returns null until the service exists; the threads started
	 * by userLogin and uploadLogText also use it as their context.
	 */
	private static AppInitService mInstance;
	private boolean mIscreate;

	/**
	 * Server time minus local time in milliseconds, from the remote time reply; a server clock
	 * 5000 ms ahead of the device gives 5000. It stays 0 until such a reply succeeds.
	 */
	private long mTimeDistinction;

	private HashMap<String, ArrayList<org.jivesoftware.smack.packet.Message>> mOfflineMessages;

	/**
	 * Set by the public userLogin and cleared after every logon reply; when a logon fails while it
	 * is true, mOpenID is used to register a weibo user.
	 */
	private boolean mIsNeedRegist;
	private String mOpenID;

	private String mUserID;
	private String mUserName;
	private String mUserPass;
	/**
	 * Set true after a successful logon only when the home model reports a login and mIsConnected
	 * is false.
	 */
	private boolean mIsPrepared;
	private boolean mIsConnected;
	private boolean mIsChatLogin;

	private ArrayList<XmppMessageReceiveListener> mXmppListenerList;

	/**
	 * Starts true, is refreshed by the first start message, and the connectivity receiver writes
	 * it only when the state flips.
	 */
	private boolean mIsNetAvailable = true;

	public static AppInitService getInstance() {
		return mInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The action is the class name itself, so any sender of that action stops this service
		// through AppinitSercieBroadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppInitService.class.getName());
		if (mAppServiceBroadcast == null) {
			mAppServiceBroadcast = new AppinitSercieBroadcast();
		}
		registerReceiver(mAppServiceBroadcast, filter);
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(NET_CHANGED_ACTION);
		if (mNetChangedBroadcast == null) {
			mNetChangedBroadcast = new NetStatusChangedBroadcast();
		}
		// Priority 1000 places this receiver early when the connectivity action is delivered as an
		// ordered broadcast.
		netFilter.setPriority(1000);
		registerReceiver(mNetChangedBroadcast, netFilter);
		mInstance = this;
		mIscreate = true;

		mXmppListenerList = new ArrayList<XmppMessageReceiveListener>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// The queries run 300 ms later on the handler instead of inline; every onStart posts a new
		// message, so each start repeats the queries and schedules its own log upload.
		mServiceStartHandler.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered in onCreate, so both can be unregistered here.
		unregisterReceiver(mAppServiceBroadcast);
		unregisterReceiver(mNetChangedBroadcast);
		super.onDestroy();
		if (mXmppListenerList != null) {
			mXmppListenerList.clear();
		}
	}

	// what == 0: initial queries, then schedules the log upload (what == 1)
	private Handler mServiceStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any non-zero what uploads the log; what 0, and a null message, take the initial
			// branch.
			if (msg != null && msg.what != 0) {
				uploadLogText();
			} else {
				mIsNetAvailable = isNetworkAvailable();
				queryUserProvince();
				querySystemParamterValue("weibo.qq.redirect_uri");

				// The upload follows 3000 ms after the queries, so it runs about 3.3 s after
				// start.
				Message msg2 = Message.obtain();
				msg2.what = 1;
				sendMessageDelayed(msg2, 3000);
			}
		}
	};

	/**
	 * Lets other threads show a toast: the handler was created with the service on its main
	 * thread, so the Toast is built there.
	 */
	public void showToastHandler(Message msg) {
		if (msg != null) {
			mShowToastHandler.sendMessage(msg);
		}
	}

	// what == 1: obj is a text, what == 2: obj is a string resource id
	private Handler mShowToastHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						String text = (String) msg.obj;
						showToast(text);
					}
				} else if (msg.what == 2) {
					if (msg.obj != null) {
						// For what 2 obj must be an Integer, and for what 1 a String, otherwise
						// the cast throws ClassCastException.
						int res = (Integer) msg.obj;
						showToast(res);
					}
				}
			}
		}
	};

	public void finishSelf() {
		stopSelf();
	}

	/**
	 * Copies id, name and password from the cached user info; with no cache the fields keep their
	 * values.
	 */
	private void initUserInfo() {
		UserInfo data = AppTools.getUserInfoFromCache();
		if (data != null) {
			mUserID = data.m_user_id;
			mUserName = data.m_user_name;
			mUserPass = data.m_user_pwd;
		}
	}

	private boolean isValidAccount() {
		return mUserName != null && !"".equals(mUserName) && mUserPass != null && !"".equals(mUserPass);
	}

	/**
	 * Runs the logon on a new thread; the reply comes back to the 214 branch. The province comes
	 * from config.dat and defaults to an empty string.
	 */
	public void userLogin(final String accountType, final String userID, final String userName,
			final String userPassword, boolean isNeedRegist) {
		mIsNeedRegist = isNeedRegist;
		// The user name is kept as the open id so that a failed logon can register it as a weibo
		// user.
		mOpenID = userName;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String verionCode = CommonTools.getVersionName(mInstance);
				String province = CommonTools.readPreference("user_province", "", mInstance,
						"config.dat");
				Home.getInstance(mInstance).getHomeInterface()
						.userNameLogon(mInstance, accountType, userID, userName, userPassword, verionCode, province, AppInitService.this);
			}
		}).start();
	}

	/**
	 * Logs on with account type user_name on the calling thread and requests server time right
	 * away, without waiting for the logon reply.
	 */
	private void userLogin(String userID, String userName, String userPassword) {
		String province = CommonTools.readPreference("user_province", "", this,
				"config.dat");
		String version = CommonTools.getVersionName(this);
		Home.getInstance(this).getHomeInterface()
				.userNameLogon(this, "user_name", userID, userName, userPassword, version, province, this);
		getRemoteTime();
	}

	private void queryPlayerInfo(String userID) {
		if (!AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, userID, this);
		}
	}

	/**
	 * Sends the device id from TelephonyManager along with config code, version and stored
	 * province; the 213 branch handles the reply.
	 */
	private void registeWeiboUser(String accountType, String uuID, String userID, String userName) {
		String configCode = AppTools.getConfigCode(this);
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools
				.readPreference("user_province", "", this, "config.dat");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String devID = telephonyManager.getDeviceId();
		Home.getInstance(this).getHomeInterface()
				.registeWeiboUser(this, accountType, uuID, userID, userName, "android_mobile", configCode,
						verionCode, province, devID, this);
	}

	private void registeVisitor() {
		String configCode = AppTools.getConfigCode(this);
		String versionCode = CommonTools.getVersionName(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String devID = telephonyManager.getDeviceId();
        // The device id falls back to the current user id and then to the millisecond clock as a
        // string, so some id is always sent.
        if(AppTools.isNull(devID)) {
        	devID = mUserID;
        }
        if(AppTools.isNull(devID)) {
        	devID = System.currentTimeMillis() + "";
        }
        Home.getInstance(this).getHomeInterface()
				.registeVisitor(this, "android_mobile", configCode, versionCode, devID, this);
	}

	/**
	 * Null or empty keys send nothing; the value is stored by the 209 branch.
	 */
	private void querySystemParamterValue(String key) {
		if (key != null && !"".equals(key)) {
			Home.getInstance(this).getHomeInterface().queryParamterValue(this, key, this);
		}
	}

	/**
	 * Both the user id and login name of the model's user must be present, or no request is sent.
	 */
	private void queryBoundList() {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String user_id = userInfo.m_user_id;
			String login_name = userInfo.m_user_name;
			if (user_id != null && login_name != null) {
				Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name, this);
			}
		}
	}

	private void editUserProvince(String province) {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String userID = userInfo.m_user_id;
			if (userID != null && !"".equals(userID)) {
				Home.getInstance(this).getHomeInterface().editUserProvince(this, userID, province, this);
			}
		}
	}

	/**
	 * Each branch acts only when parsing returns 0 and the server result is 0; ids without a
	 * branch are ignored.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// visitor registration
		if (212 == what) {
			RegisteVisitorPackageResponse pack = new RegisteVisitorPackageResponse();
			int ret = JSONParser.parse(content, pack);
			if (ret == 0 && pack.result == 0) {
				LoginAccount account = new LoginAccount();
				account.m_isVisitor = true;
				account.m_isLogin = false;
				account.m_accountType = "user_name";
				account.m_userID = pack.m_userID;
				mUserID = pack.m_userID;
				account.m_userName = pack.m_userName;
				mUserName = pack.m_userName;
				account.m_userPassword = pack.m_userPassword;
				mUserPass = pack.m_userPassword;
				// Only id, name and password come from the reply; the other text fields are blank.
				UserInfo data = new UserInfo(pack.m_userID, pack.m_userName, pack.m_userPassword, "", "", "", "", "", "", "", "", 0, 1, "");
				AppTools.saveUserInfoToCache(data);
				Home.getInstance(this).getHomeModel().m_user_info = data;
				// Logs on straight away with the new visitor credentials, which also asks for
				// server time.
				userLogin(mUserID, mUserName, mUserPass);
			}
		} else {
			// bound account list
			if (61 == what) {
				QueryBoundListResponsePackage pack = new QueryBoundListResponsePackage();
				int ret = JSONParser.parse(content, pack);
				if (ret == 0 && pack.result == 0) {
					// A non-empty bound list marks the account as bound, but only when the model
					// holds a login account.
					if (pack.m_userBoundList != null && pack.m_userBoundList.size() > 0) {
						LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
						if (account != null) {
							Home.getInstance(this).getHomeModel().m_login_account.m_isBinding = true;
						}
					}
					initBindPhoneNumber(pack.m_userBoundList);
				}
			// player info
			} else if (5 == what) {
				QueryPlayerInfoResponsePackage pack = new QueryPlayerInfoResponsePackage();
				int ret = JSONParser.parse(content, pack);
				if (ret == 0 && pack.result == 0) {
					Home.getInstance(this).getHomeModel().m_player_info = pack.m_player_info;
				}
			// weibo user registration
			} else if (213 == what) {
				RegisteWeiboUserResponsePackage pack = new RegisteWeiboUserResponsePackage();
				int ret = JSONParser.parse(content, pack);
				if (ret == 0 && pack.result == 0) {
					if (pack.m_userInfo != null) {
						AppTools.saveLoginAccount(this, pack.m_userInfo);
						AppTools.savePlayerInfo(this, pack.m_playerInfo);
						AppTools.saveUserInfoToCache(pack.m_userInfo);
						ChatDBUtil.getInstance(this).login(pack.m_userInfo.m_user_id);
					}
				}
			// province edit result is ignored
			} else if (211 == what) {
			// system parameter value
			} else if (209 == what) {
				QueryParamterValueResponsePackage pack = new QueryParamterValueResponsePackage();
				int ret = JSONParser.parse(content, pack);
				if (ret == 0 && pack.result == 0) {
					// Blank keys or values are not written, so the earlier preference value stays.
					if (pack.key != null && !"".equals(pack.key) && pack.value != null && !"".equals(pack.value)) {
						CommonTools.writePreference(pack.key, pack.value, this, "config.dat");
					}
					// This chains the start queries: the qq key reply triggers a request for the
					// sina key, and the sina key reply matches here and ends the chain.
					if (!"weibo.sina.redirect_uri".equals(pack.key)) {
						querySystemParamterValue("weibo.sina.redirect_uri");
					}
				}
			// user name logon
			} else if (214 == what) {
				UserNameLogonResponsePackage pack = new UserNameLogonResponsePackage();
				int ret = JSONParser.parse(content, pack);
				if (ret == 0 && pack.result == 0) {
					AppTools.saveLoginAccount(this, pack.m_userInfo);
					AppTools.savePlayerInfo(this, pack.m_playerInfo);
					AppTools.saveUserInfoToCache(pack.m_userInfo);
					if (pack.m_userInfo != null) {
						ChatDBUtil.getInstance(this).login(pack.m_userInfo.m_user_id);
						mUserID = pack.m_userInfo.m_user_id;
						mUserPass = pack.m_userInfo.m_user_pwd;
						// mIsPrepared ends true only when logged in and mIsConnected is false.
						if (isAccountLogin()) {
							mIsPrepared = true;
							if (mIsConnected) {
								mIsPrepared = false;
							}
						}
					}

					// If the reply held no user info, mUserID may still hold an earlier id, which
					// is then queried.
					if (mUserID != null) {
						queryPlayerInfo(mUserID);
					}

				} else {
					// On failure the model is logged out, and if registration was asked for, the
					// open id is registered as a phone_number weibo user.
					Home.getInstance(this).getHomeModel().logout(this);
					if (mIsNeedRegist && mOpenID != null) {
						registeWeiboUser("phone_number", mOpenID, "", "");
					}
				}
				// Cleared after every logon reply, so a later failure does not register again
				// unless userLogin asks anew.
				mIsNeedRegist = false;
				mOpenID = null;
			// server time
			} else if (244 == what) {
				GetRemoteTimeResponsePackage pack = new GetRemoteTimeResponsePackage(content);
				if (pack.result == 0) {
					mTimeDistinction = CommonTools.DateStringToLong(pack.mCurTime) - System.currentTimeMillis();
				}
			// user info
			} else if (3 == what) {
				if (content != null) {
					QueryUserInfoResponsePackage pack = new QueryUserInfoResponsePackage();
					int ret = JSONParser.parse(content, pack);
					if (ret == 0 && pack.result == 0) {
						if (pack.m_user_info != null) {
							ChatDBUtil.getInstance(this).updateNicknameAndLogo(pack.m_user_info.m_user_id, pack.m_user_info.m_nick_name, pack.m_user_info.m_logo);
						}
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
	}

	/**
	 * Saves the uid of the first phone_number entry to config.dat and to the JSON cache under the
	 * current user id, then stops; lists without such an entry change nothing.
	 */
	private void initBindPhoneNumber(ArrayList<BoundInfo> list) {
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				BoundInfo info = list.get(i);
				if (info != null && "phone_number".equals(info.m_partner)) {
					CommonTools.writePreference("user_bind_phone", info.m_uid, this,
							"config.dat");
					JsonLocalCache jCache = JsonLocalCache.getInstance();
					if (jCache != null) {
						String userID = Home.getInstance(mInstance).getHomeModel().getUserId();
						if (!AppTools.isNull(userID)) {
							jCache.addData(userID, info.m_uid);
						}
					}
					break;
				}
			}
		}
	}

	public boolean isAccountLogin() {
		return Home.getInstance(this).getHomeModel().isLogin() ? true : false;
	}

	public long getTimeDistinction() {
		return mTimeDistinction;
	}

	private class AppinitSercieBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (AppInitService.class.getName().equals(action)) {
					finishSelf();
				}
			}
		}
	}

	private class NetStatusChangedBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The stored flag changes only when the current state differs from it.
			if (intent.getAction().equals(NET_CHANGED_ACTION)) {
				boolean isAvailable = isNetworkAvailable();
				if (isAvailable && !mIsNetAvailable) {
					mIsNetAvailable = isAvailable;

				} else if (!isAvailable && mIsNetAvailable) {
					mIsNetAvailable = isAvailable;
				}
			}
		}
	}

	private void queryUserProvince() {
	}

	private void getRemoteTime() {
		// No request is sent when the model has no user id.
		final String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null) {
			Home.getInstance(AppInitService.this).getHomeInterface().getRemoteTime(AppInitService.this, userID, AppInitService.this);
		}
	}

	private void queryUserinfo(String userID) {
		if (!AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, userID, this);
		}
	}
	
	/**
	 * Uploads the local log to a path made from the user id and the millisecond clock: user 42 at
	 * time 1000 gives userError/42/log1000.txt, and no user gives userError/public/log1000.txt.
	 * Missing or empty files are skipped; the upload runs on a new thread with no listener.
	 */
	private void uploadLogText() {
		String id = Home.getInstance(this).getHomeModel().getUserId();
		final String userID;
		final String remotePath;
		long lt = System.currentTimeMillis();
		if(AppTools.isNull(id)) {
			userID = "";
			id = "";
			remotePath = "userError/public/log" + lt + ".txt";
		} else {
			userID = id;
			remotePath = "userError/" + id + "/log" + lt + ".txt";
		}
		final String path = AppTools.getLogLocalPath();
		if(!AppTools.isNull(path)) {
			File file = new File(path);
			if(file.exists()) {
				long fileSize = file.length();
				if(fileSize > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Home.getInstance(mInstance).getHomeInterface().
							upLoadFile(mInstance, userID, path, remotePath, null, null);
						}
					}).start();
				}
			}
		}
	}
	
	/**
	 * Returns true as soon as any network reported by ConnectivityManager is CONNECTED, false
	 * otherwise.
	 */
	public boolean isNetworkAvailable(){
		ConnectivityManager cManager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cManager != null) {
            NetworkInfo[] info = cManager.getAllNetworkInfo();  
            if (info != null) {  
                for (int i = 0; i < info.length; i++) {  
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                        return true;
                    }  
                }  
            }  
        }
		return false;
	}
	
	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String content) {
		if(!AppTools.isNull(content)) {
			Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
			toast.show();
		}
	}
	
	/**
	 * Resource id 0 shows nothing.
	 */
	private void showToast(int resId) {
		if(resId != 0) {
			Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
			toast.show();
		}
	}
}
