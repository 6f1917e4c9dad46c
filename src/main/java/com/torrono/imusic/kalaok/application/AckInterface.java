/*
 * A singleton that a host app uses to start the karaoke services, log a user in by a uuid, fetch
 * lists and open the app's screens. initSDK must run first: it starts AppInitService and
 * MusicControllerServices and stores the context and listener that later requests and callbacks
 * rely on. Requests go through Home's interface with this object as the HTTP listener.
 * onHttpRespondContent and onException then map the numeric request codes to the public KEY_
 * constants and forward results to IAckInterfaceListener. Registration is a chain: registeApp logs
 * in, a failed login falls back to registering the account, and a successful login also fetches
 * player info.
 */
package com.torrono.imusic.kalaok.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.torrono.imusic.kalaok.activity.BaseActivity;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_MvPatternAct;
import com.torrono.imusic.kalaok.activity.N_MvPlayActivity;
import com.torrono.imusic.kalaok.activity.SongListActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.BannerClickHelp;

import org.apache.http.Header;

public class AckInterface implements OnHttpResponseListener {

	/**
	 * Command values reported to IAckInterfaceListener. Each one is produced from one or more of
	 * the numeric request codes handled in onHttpRespondContent.
	 */
	public static int KEY_ACTIVITY_LIST = 1;
	public static int KEY_REGIST_APP = 2;
	public static int KEY_RECOMMEND_MV_LIST = 3;
	public static int KEY_RECOMMEND_WORK_LIST = 4;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AckInterface mInstance;
	/**
	 * Makes initSDK start the services and take the listener only once, until releaseSDK clears
	 * it.
	 */
	private boolean mIsInit;
	/**
	 * Set only by initSDK. registeApp, queryPlayerInfo, getMvRecommendList and the response
	 * handlers all read it, so they depend on initSDK having run.
	 */
	private Context mContext;
	private IAckInterfaceListener mInterfaceListener;
	/**
	 * Keeps the name sent in the latest login, because a failed login response registers that same
	 * value. It is cleared once the login response has been handled.
	 */
	private String mOpenID;
	/**
	 * User id from the last login response that carried user info. If a later response has none,
	 * the older id stays.
	 */
	private String mUserID;

	private AckInterface() {

	}

	public static AckInterface getInstance() {
		if (mInstance == null) {
			mInstance = new AckInterface();
		}
		return mInstance;
	}

	// 初始化SDK
	public void initSDK(Context context, IAckInterfaceListener l) {
		// A second call while already initialized is ignored, including its new context and
		// listener.
		if (!mIsInit) {
			Intent initService = new Intent(context, AppInitService.class);
			context.startService(initService);
			Intent controlService = new Intent(context,
					MusicControllerServices.class);
			context.startService(controlService);

			mInterfaceListener = l;
			mContext = context;
			mIsInit = true;
		}

	}

	// 释放SDK
	public void releaseSDK(Context context) {
		// Stops whichever service currently has an instance. The stored context and listener are
		// kept, and the next initSDK replaces them.
		AppInitService initService = AppInitService.getInstance();
		if (initService != null) {
			initService.finishSelf();
		}
		MusicControllerServices controlService = MusicControllerServices
				.getInstance();
		if (controlService != null) {
			controlService.finishSelf();
		}
		mIsInit = false;
	}

	// 注册APP
	public void registeApp(String uuid) {
		// When AppTools.isNull reports the uuid as empty, nothing is sent and the listener gets no
		// callback. Otherwise the uuid is used as both user id and user name, with an empty
		// password.
		if (!AppTools.isNull(uuid)) {
			userLogin(mContext, "liaoning_sdk", uuid, uuid, "");
		}
	}

	private void userLogin(Context context, String accountType, String userID,
			String userName, String userPassword) {
		// Saved before the request because the login response handler needs it if it has to fall
		// back to registration.
		mOpenID = userName;
		String verionCode = CommonTools.getVersionName(context);
		String province = CommonTools.readPreference("user_province", "",
				context, "config.dat");
		Home.getInstance(context)
				.getHomeInterface()
				.userNameLogon(context, accountType, userID, userName,
						userPassword, verionCode, province, this);
	}

	private void queryPlayerInfo(String userID) {
		if (!AppTools.isNull(userID)) {
			Home.getInstance(mContext).getHomeInterface()
					.queryPlayerInfo(mContext, userID, this);
		}
	}

	/**
	 * Called only from the failed-login branch. It sends the remembered name as uuID with an empty
	 * user id and name, along with the device id from TelephonyManager.
	 */
	private void registeWeiboUser(Context context, String accountType,
			String uuID, String userID, String userName) {
		String configCode = AppTools.getConfigCode(context);
		String verionCode = CommonTools.getVersionName(context);
		String province = CommonTools.readPreference("user_province", "",
				context, "config.dat");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String devID = tm.getDeviceId();
		Home.getInstance(context)
				.getHomeInterface()
				.registeWeiboUser(context, accountType, uuID, userID, userName,
						"android_mobile", configCode, verionCode, province,
						devID, this);
	}

	// 获取活动列表
	public void getActivityList(Context context) {
		// With a null context nothing is sent and the listener never gets a callback. The same
		// holds for the other list requests.
		if (context != null) {
			String userID = Home.getInstance(context).getHomeModel().getUserId();
			String configCode = AppTools.getConfigCode(context);
			Home.getInstance(context).getHomeInterface()
					.queryActivityList(userID, configCode, this);
		}
	}

	// 获取推荐MV列表
	public void getMvRecommendList(Context context, int pageCode) {
		if (context != null) {
			// A page code of zero or less falls back to 1. For example, pageCode 0 requests page 1
			// of 21 rows.
			if (pageCode <= 0) {
				pageCode = 1;
			}
			QuerySongListRequestPackage req = new QuerySongListRequestPackage();
			req.m_media_format = new MediaFormat();
			req.m_media_format.m_format = "mv";
			req.m_topic_code = "hot_song";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = pageCode;
			req.m_page_request.m_page_row = 21;
			req.m_user_id = Home.getInstance(context).getHomeModel()
					.getUserId();
			req.m_spell_key = "";
			// The store code is read from the context stored by initSDK, not from the argument.
			req.m_store_code = AppTools.getConfigCode(mContext);
			Home.getInstance(context).getHomeInterface()
					.querySongList(context, req, this);
		}

	}

	// 获取推荐作品
	public void getWorksRecommendList(Context context, int pageCode,
			int pageRow) {
		if (context != null) {
			// For example, pageCode -1 with pageRow 0 becomes page 1 with 46 rows.
			if (pageRow <= 0) {
				pageRow = 46;
			}
			if (pageCode <= 0) {
				pageCode = 1;
			}
			String configCode = AppTools.getConfigCode(context);
			Home.getInstance(context).getHomeInterface()
					.queryHomeHot(context, "hot", configCode, pageCode, pageRow, this);
		}

	}
	
	// 前往作品播放界面
	public void gotoWorksPlay(Activity act, String workID) {
		if (act != null) {
			// Like the other goto methods, this clears the shared BaseActivity.m_isNeedLogout
			// flag; here it happens only when act is non-null.
			BaseActivity.m_isNeedLogout = false;
			// A null work id shows a toast instead of opening the play screen.
			if (workID != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_works_id", workID);
				Home.getInstance(act).startWorksPlayActivity(act, bundle);
			} else {
				AppTools.showTost("作品ID不能为空");
			}
		}
	}

	// 前往MV选择形式界面
	public void gotoMvPattern(Activity act) {
		if (act != null) {
			BaseActivity.m_isNeedLogout = false;
			Home.getInstance(act).getHomeView()
					.appShowWindow(act, N_MvPatternAct.class);
		}
	}

	// 前往MV播放界面
	public void gotoMvPlay(Activity act, String mvName, String mvUrl) {
		BaseActivity.m_isNeedLogout = false;
		// Name and URL go into the bundle as given, even when null.
		Bundle bundle = new Bundle();
		bundle.putString("mv_name", mvName);
		bundle.putString("mv_url", mvUrl);
		Home.getInstance(act).getHomeView()
				.appShowWindow(act, N_MvPlayActivity.class, bundle);
	}
	
	// 前往MV播放界面
	public void gotoMvPlay(Activity act, N_MvListInfo info) {
		BaseActivity.m_isNeedLogout = false;
		Bundle bundle = new Bundle();
		bundle.putSerializable("mv_list_info", info);
		Home.getInstance(act).getHomeView()
				.appShowWindow(act, N_MvPlayActivity.class, bundle);
	}

	// 前往唱歌界面
	public void gotoRecord(Activity act) {
		BaseActivity.m_isNeedLogout = false;
		Bundle bundle = new Bundle();
		// MENU_KEY 23 is stored on Home and also placed on the intent. gotoMZone does the same
		// with 22.
		bundle.putInt("MENU_KEY", 23);
		Intent intent = new Intent(act, MainActivity.class);
		Home.getInstance(act).setMenuBundle(bundle);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Home.getInstance(act).getHomeInterface().stopLightConect();
		act.startActivity(intent);

	}

	// 前往MZone界面
	public void gotoMZone(Activity act) {
		BaseActivity.m_isNeedLogout = false;
		// Logged-out users go to LoginTypeActivity, carrying the MainActivity class name and
		// MENU_KEY 22 for after login; this branch does not store the bundle on Home. Logged-in
		// users go straight to MainActivity with the same menu key.
		if (!Home.getInstance(act).getHomeModel().isLogin()) {
			Bundle m_Bundle = new Bundle();
			m_Bundle.putString("login_class_go", MainActivity.class.getName()); // 登陆成功后返回MainAct
			m_Bundle.putInt("MENU_KEY", 22);
			Intent intent = new Intent(act, LoginTypeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(m_Bundle);
			Home.getInstance(act).getHomeInterface().stopLightConect();
			act.startActivity(intent);
		} else {
			Intent intent = new Intent(act, MainActivity.class);
			Bundle m_Bundle = new Bundle();
			m_Bundle.putInt("MENU_KEY", 22);
			Home.getInstance(act).setMenuBundle(m_Bundle);
			intent.putExtras(m_Bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(act).getHomeInterface().stopLightConect();
			act.startActivity(intent);
		}

	}

	// 前往播放列表界面
	public void gotoPlayList(Activity act) {
		BaseActivity.m_isNeedLogout = false;
		// When there is no service instance, nothing opens and no message is shown.
		if (MusicControllerServices.getInstance() != null) {
			int status = MusicControllerServices.getInstance()
					.getCurPlayStatus();
			// 1: playing, 2: paused
			if (status == 1
					|| status == 2) {
				WorksInfo song = MusicControllerServices.getInstance()
						.getCurWorksInfo();
				Bundle bundle = new Bundle();
				bundle.putString("key_works_id", song.m_works_id);
				Intent intent = new Intent(act, WorksPlayActivity.class);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Home.getInstance(act).getHomeInterface().stopLightConect();
				act.startActivity(intent);
			} else {
				// When the player is neither playing nor paused, the song list opens only if the
				// service has songs; otherwise a toast is shown.
				if (MusicControllerServices.getInstance().hasSongList()) {
					Home.getInstance(act).getHomeInterface().stopLightConect();
					Intent intent = new Intent(act, SongListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.startActivity(intent);
				} else {
					AppTools.showTost("播放列表为空");
				}
			}
		}

	}

	public void gotoActivity(Activity act, PopularizeInfo info) {
		BaseActivity.m_isNeedLogout = false;
		if (act == null || info == null) {
			return;
		}
		int width = AppTools.getScreenWidth(act);
		BannerClickHelp mClickHelp = new BannerClickHelp(act, width);
		// Every listed module type makes the same onPopularizeItemClick call. Any other type, for
		// example 3 or 5, does nothing.
		switch (info.module_type) {
		case 1:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 2:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 4:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 8:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 9:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 10:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 11:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		case 12:
			mClickHelp.onPopularizeItemClick(null, info);
			break;
		}
	}

	/**
	 * Results are dropped when no listener was supplied through initSDK.
	 */
	private void onResonse(int command, String response) {
		if (mInterfaceListener != null) {
			mInterfaceListener.onResponse(command, response);
		}
	}

	private void onException(int command, Exception e) {
		if (mInterfaceListener != null) {
			mInterfaceListener.onException(command, e);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// 214 is the login response. On success the account, player info and cache are saved, the
		// chat database logs the user in, and the listener receives KEY_REGIST_APP "successful". A
		// parse error or a non-zero result tries registration instead and sends the listener
		// nothing at this point.
		if (what == 214) {
			int error;
			UserNameLogonResponsePackage rsp;
			rsp = new UserNameLogonResponsePackage();
			error = JSONParser.parse(content, rsp);
			if (error == 0 && 0 == rsp.result) {
				AppTools.saveLoginAccount(mContext, rsp.m_userInfo);
				AppTools.savePlayerInfo(mContext, rsp.m_playerInfo);
				AppTools.saveUserInfoToCache(rsp.m_userInfo);
				if (rsp.m_userInfo != null) {
					mUserID = rsp.m_userInfo.m_user_id;
					ChatDBUtil.getInstance(mContext).login(mUserID);
				}
				onResonse(KEY_REGIST_APP, "successful");
				// The player info request uses mUserID, which may come from an earlier login if
				// this response had no user info.
				if (mUserID != null) {
					queryPlayerInfo(mUserID);
				}
			} else {
				// login failed: register the account instead
				registeWeiboUser(mContext, "liaoning_sdk", mOpenID, "", "");
			}
			// Cleared after registeWeiboUser has read it, so each new login attempt needs its own
			// registeApp call.
			mOpenID = null;
		} else if (5 == what) {
			QueryPlayerInfoResponsePackage rsp;
			int error;
			rsp = new QueryPlayerInfoResponsePackage();
			error = JSONParser.parse(content, rsp);
			if (error == 0 && 0 == rsp.result) {
				Home.getInstance(mContext).getHomeModel().m_player_info = rsp.m_player_info;
			}
		} else if (what == 213) {
			int error;
			RegisteWeiboUserResponsePackage rsp;
			rsp = new RegisteWeiboUserResponsePackage();
			error = JSONParser.parse(content, rsp);
			if (error == 0 && 0 == rsp.result) {
				if (rsp.m_userInfo != null) {
					AppTools.saveLoginAccount(mContext, rsp.m_userInfo);
					AppTools.savePlayerInfo(mContext, rsp.m_playerInfo);
					AppTools.saveUserInfoToCache(rsp.m_userInfo);
					ChatDBUtil.getInstance(mContext).login(rsp.m_userInfo.m_user_id);
				}
				onResonse(KEY_REGIST_APP, "successful");
			} else {
				onResonse(KEY_REGIST_APP, "fail");
			}
		} else if (120 == what) {
			// The list responses (120 activity list, 15 MV list, 89 works list) are passed on as
			// raw content without parsing.
			onResonse(KEY_ACTIVITY_LIST, content);
		} else if (15 == what) {
			onResonse(KEY_RECOMMEND_MV_LIST, content);
		} else if(89 ==  what){
			onResonse(KEY_RECOMMEND_WORK_LIST, content);
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Network failures map to the same KEY_ values as responses, and request 5 is ignored. A
		// failed login request therefore reports KEY_REGIST_APP through onException without trying
		// registration.
		if (what == 214) {
			onException(KEY_REGIST_APP, e);
		} else if (what == 213) {
			onException(KEY_REGIST_APP, e);
		} else if (120 == what) {
			onException(KEY_ACTIVITY_LIST, e);
		} else if (15 == what) {
			onException(KEY_RECOMMEND_MV_LIST, e);
		} else if(89 ==  what){
			onException(KEY_RECOMMEND_WORK_LIST, e);
		}
	}

	/**
	 * command is one of the KEY_ constants. For KEY_REGIST_APP, result is "successful" or "fail";
	 * for the list keys it is the raw server content.
	 */
	public interface IAckInterfaceListener {
		void onResponse(int command, String result);

		void onException(int command, Exception exception);
	}
}
