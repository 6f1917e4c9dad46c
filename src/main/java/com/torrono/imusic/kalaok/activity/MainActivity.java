/*
 * Runs the app's main screen as a two-screen Workspace: screen 0 is a side menu (a user header
 * plus a menu list) and screen 1 is a container whose MainFragment is replaced for each chosen
 * menu id. onCreate builds both screens, sends a version query and starts two services. Server
 * replies arrive in onHttpRespondContent, which dispatches on the `what` code to update menu badge
 * counts in menuAdapter.mWarn, show an update dialog or start a download, or resolve a phone
 * number before opening menu 7. The flag mIsWebCrbt and the static mBundle are shared between
 * checkCrbtInfo and those reply handlers, so a reply only navigates while a lookup started from
 * that flow is still pending. On the home page the back key first reveals the menu and then asks
 * whether to exit.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.MenuListViewAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUpdateVersionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserNoreadCountRsponsePackage;
import com.torrono.imusic.kalaok.comm.QueyUserUnread;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.QueryTrendsNoReadCountPResponsePacakge;
import com.torrono.imusic.kalaok.model.StatisticsInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AppFileDownUtils;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ShareApp;
import com.torrono.imusic.kalaok.view.VersionDialog;
import com.torrono.imusic.kalaok.view.Workspace;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class MainActivity extends BaseActivity implements Workspace.WorkSpaceScrollListener, View.OnClickListener,
		OnHttpResponseListener, Workspace.ISpackChangeListener, AsyncLoadImage.CallBack {
	/**
	 * Key for the menu id in intents and bundles; menu ids are the drawable ids of the menu icons,
	 * or small constants such as MZONE_ID and WEB_TITLE_ID.
	 */
	public final static String MENU_KEY = "MENU_KEY";
	/**
	 * When the bundle held by Home has this key set to 1 and targets menu 7, onResume runs
	 * checkCrbtInfo; any other value leaves menu 7 unopened.
	 */
	public final static String CHECK_CRBT = "check_crbt";
	/**
	 * True only while menu 1 is shown; onKeyDown handles the back key itself only in that case.
	 */
	private boolean isHome = false;
	/**
	 * Set once the header has been filled from a UserInfo; after that, onSpaceChanged no longer
	 * refreshes the header.
	 */
	private boolean mIsRefreshInfo;
	private Workspace mWorkspace;
	/**
	 * Stays 0 until initialize measures the header once.
	 */
	private int mHeaderHeight;
	private ListView mMenuListView;
	private VersionDialog mVersionDialog;
	private QueyUserUnread mUserUnread;
	/**
	 * Taken from reply 71 and copied into the bundle whenever menu 6 is opened.
	 */
	private int mTrendWorksNoRead; // 好友动态作品未读数量
	private int mTrendSocialNoRead; // 好友动态社区未读数量
	private ProgressDialog m_dialogProgress;
	private AppFileDownUtils downUtils;

	private int mscreenHeight;
	private int mScreenWidth;
	private int mBarHeight;
	private ShareApp mShareApp;
	/**
	 * Static, so it outlives this instance; it receives the bundle found in onResume and the
	 * "user_phone" entry used when opening menu 7.
	 */
	private static Bundle mBundle; // 微网咪的捆绑信息捆绑信息
	private MenuListViewAdapter menuAdapter;

	// 用户信息
	private ImageView mUserIcon;
	private TextView mUserName;
	private TextView mMessage;
	private ImageView mShareBtn;
	private N_CustomPopView mBindingDialog;
	private MainActivity mySelf;
	/**
	 * Set just before a phone lookup for menu 7 starts; each reply handler clears it before
	 * navigating, so a late or repeated reply does nothing.
	 */
	private boolean mIsWebCrbt = false;
	/**
	 * View id given to the content container in createFirstView; every replace and
	 * findFragmentById call targets it.
	 */
	private static final int mFragmentID = 21;
	/**
	 * Receives messages from AppFileDownUtils: what 1 carries a progress value in arg1, what 2
	 * carries the saved file path in obj, and what 3 reports failure.
	 */
	private Handler mVersionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 下载进度
				// A progress value of 0 is skipped because the dialog already starts at 0.
				if (msg.arg1 != 0) {
					onProgressChange(msg.arg1);
				}
				break;
			case 2:
				String filePath = msg.obj.toString();
				// An empty path is treated like a failed download: the dialog closes and an error
				// message is shown.
				if (filePath == null || "".equals(filePath)) {
					hideProgress();
					CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
					return;
				}
				final File saveFilePath = new File(filePath);
				if (!saveFilePath.exists()) {
					hideProgress();
					CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with the package-archive MIME type hands the downloaded file to the
				// system installer; NEW_TASK lets that screen start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
				startActivity(intent);
				hideProgress();
				break;
			case 3:
				hideProgress();
				CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize must run first, because it sets mySelf and builds the views that the
		// services, the version reply and the dialogs rely on.
		initialize();
		initData();
	}

	private void initData() {
		checkVersion();
		startAppInitService();
		startControlViewService();
	}

	/**
	 * Sends the installed version name; the reply is handled as what 48 in onHttpRespondContent.
	 */
	protected void checkVersion() {
		String verionName = CommonTools.getVersionName(this);
		queryVersion(verionName);
	}

	protected void queryVersion(String version) {
		String configCode = AppTools.getConfigCode(this);
		Home.getInstance(this).getHomeInterface().queryVersion(this, version, configCode, this);
	}

	protected void showVersionDialog(String versionData, String versionCode, final String versionUrl) {
		// A new dialog is built only when none is showing, so repeated version replies never stack
		// dialogs.
		if (mVersionDialog == null || !mVersionDialog.isShowing()) {
			mVersionDialog = null;
			mVersionDialog = new VersionDialog(mySelf, R.style.ack_noTitleDialog);
			// Each ';'-separated part becomes one line of text, e.g. "fix A;fix B" gives two
			// lines.
			String[] versions = versionData.split(";");
			ArrayList<String> versionContent = new ArrayList<String>();
			for (String ver : versions) {
				versionContent.add(ver);
			}
			mVersionDialog.setTitle("升级提示");
			mVersionDialog.setVersionContent(versionContent);
			mVersionDialog.setIsShowControl(true);
			mVersionDialog.setViewClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int viewId = v.getId();
					if (viewId == R.id.tv_update) {
						mVersionDialog.dismiss();
						// The dialog is dismissed before the download starts, so only the progress
						// dialog stays on screen.
						updateVersion(versionUrl);
					} else if (viewId == R.id.tv_cancel) {
						mVersionDialog.dismiss();
					}
				}
			});

			mVersionDialog.show();
		}
	}

	protected void updateVersion(String url) {
		// The progress dialog must exist before the download starts, or onProgressChange would
		// ignore the first progress messages.
		showProgress();
		downUtils = new AppFileDownUtils(mySelf, mVersionHandler, url, "mobile.zip");
		downUtils.start();
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgress() {
		// Clearing the field makes onProgressChange ignore any progress that arrives after the
		// dialog is gone.
		if (m_dialogProgress != null) {
			m_dialogProgress.dismiss();
			m_dialogProgress = null;
		}
	}

	/**
	 * 进度跟新
	 */
	public void onProgressChange(int position) {
		if (m_dialogProgress != null && m_dialogProgress.isShowing()) {
			m_dialogProgress.setMax(100);
			m_dialogProgress.setProgress(position);
		}
	}

	/**
	 * 显示进度条
	 */
	public void showProgress() {
		// A new non-cancelable dialog is made on every call; it stays up until mVersionHandler
		// reports success or failure and calls hideProgress.
		m_dialogProgress = new ProgressDialog(mySelf);
		m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dialogProgress.setTitle("更新版本");
		m_dialogProgress.setIcon(R.drawable.ack_logo_notification);
		m_dialogProgress.setMessage("正在为您更新,请稍后...");
		m_dialogProgress.setMax(100);
		m_dialogProgress.setProgress(0);
		m_dialogProgress.setIndeterminate(false);
		m_dialogProgress.setCancelable(false);
		m_dialogProgress.show();
	}

	/**
	 * 开启AppInitService
	 */
	private void startAppInitService() {
		Intent initService = new Intent(mySelf, AppInitService.class);
		startService(initService);
	}

	private void startControlViewService() {
		Intent initService = new Intent(mySelf, MusicControllerServices.class);
		startService(initService);
	}

	/**
	 * 用户信息事件设置
	 */
	protected View.OnClickListener mUserClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A guest is moved to the content screen and sent to login; a logged-in user opens the
			// MZONE_ID page from the icon, or the share popup from the share button, which is
			// created once and reused.
			boolean islogin = Home.getInstance(mySelf).getHomeModel().isLogin();
			if (!islogin) {
				mWorkspace.snapToScreen(1);
				Intent intent = new Intent(mySelf, LoginTypeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Home.getInstance(mySelf).getHomeInterface().stopLightConect();
				MainActivity.this.startActivity(intent);
			} else {
				int viewId = v.getId();
				if (viewId == R.id.n_menu_user_icon) {
					mWorkspace.snapToScreen(1);
					menuChanged(MZONE_ID);
				} else if (viewId == R.id.n_menu_user_share) {
					if (mShareApp == null) {
						mShareApp = new ShareApp(mySelf);
					}
					mShareApp.showAtLocation(mWorkspace, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Picking any menu drops a pending phone lookup, so an earlier menu-7 request cannot
			// navigate after the user has moved on.
			mIsWebCrbt = false;
			MenuListViewAdapter.ViewHolder viewhodler = (MenuListViewAdapter.ViewHolder) view.getTag();
			// The list header row carries no ViewHolder tag, so taps on it are ignored here and
			// handled by mUserClick instead.
			if (viewhodler != null) {
				mWorkspace.snapToScreen(1);
				// The row's icon drawable id doubles as the menu id passed to menuChanged.
				int iconID = Integer.valueOf(viewhodler.iconID);

				// Menus 6 and 9 need a login; the login screen receives this class name and the
				// chosen menu id, and nothing changes here.
				if (R.drawable.ack_n_menu_6 == iconID || R.drawable.ack_n_menu_9 == iconID) {
					boolean islogin = Home.getInstance(mySelf).getHomeModel().isLogin();
					if (!islogin) {
						Bundle param = new Bundle();
						param.putString("login_class_go", MainActivity.class.getName());
						param.putInt(MENU_KEY, iconID);
						Intent intent = new Intent(mySelf, LoginTypeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(param);
						Home.getInstance(mySelf).getHomeInterface().stopLightConect();
						MainActivity.this.startActivity(intent);
						return;
					}
				} else if (R.drawable.ack_n_menu_7 == iconID) {
					// Menu 7 first resolves the user's phone number in checkCrbtInfo, which opens
					// either menu 7 or the web page.
					checkCrbtInfo();
					return;
				}
				menuChanged(iconID);
			}
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
		}
	};
	

	protected View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.this.onBackPressed();
		}
	};

	public static final int WEB_TITLE_ID = 24;
	private void initialize() {
		mySelf = this;
		// The layout is looked up by name through MyReSources rather than through a compiled R
		// field.
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_act_main"));
		// 获得workspace工作空间
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		// 注册左滑右滑监听事件
		mWorkspace.setWorkSpaceScrollListener(this);
		mWorkspace.setMainActivity(mySelf);
		mWorkspace.setSpaceChangeListener(this);
		// 菜单栏相关
		mMenuListView = (ListView) LayoutInflater.from(mySelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_menu_listview"), null);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(mySelf).inflate(
                MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_menu_user"), null);

		mUserIcon = (ImageView) layout.findViewById(R.id.n_menu_user_icon);
		mUserName = (TextView) layout.findViewById(R.id.n_menu_user_name);
		mMessage = (TextView) layout.findViewById(R.id.n_menu_user_message);
		mShareBtn = (ImageView) layout.findViewById(R.id.n_menu_user_share);
		mShareBtn.setOnClickListener(mUserClick);
		mUserIcon.setOnClickListener(mUserClick);
		// 计算轮廓的高度
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1, -2);
		layout.setLayoutParams(params);
		// The header is measured only once, on the first pass when mHeaderHeight is still 0.
		if (mHeaderHeight <= 0) {
			AppTools.measureView(layout);
			mHeaderHeight = layout.getMeasuredHeight();
		}
		mMenuListView.addHeaderView(layout);

		int originalScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// The menu column takes 12/16 of the screen width, e.g. 1080 px gives 810 px.
		int width = originalScreenWidth * 12 / 16;
		LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mMenuListView.setLayoutParams(params_1);

		int originalScreenHeight = getResources().getDisplayMetrics().heightPixels;
		// Each menu row is 63/800 of the screen height, e.g. 1920 px gives 120960 / 800 = 151 px
		// after integer division.
		int menuListViewItemHeight = originalScreenHeight * 63 / 800;

		menuAdapter = new MenuListViewAdapter(mySelf, menuListViewItemHeight);
		mMenuListView.setAdapter(menuAdapter);
		mMenuListView.setOnItemClickListener(menuItemClickListener);
		mMenuListView.setDivider(null);
		// The tag keeps a reference to the header layout on the list itself.
		mMenuListView.setTag(layout);

		LinearLayout linearlayout = new LinearLayout(mySelf);
		linearlayout.setOrientation(LinearLayout.VERTICAL);

		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearlayout.addView(mMenuListView);
		// 添加menu listview到屏幕中
		mWorkspace.addView(linearlayout);
		int[] display = CommonTools.getScreenDisplay(this);
		mScreenWidth = display[0];
		mscreenHeight = display[1];
		// Reads the system status-bar height resource; if it doesn't exist, 40 px is used instead.
		int heightId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		if (heightId == 0)
			mBarHeight = 40;
		else
			mBarHeight = (int) Resources.getSystem().getDimensionPixelSize(heightId);
		// 创建第一个布局
		createFirstView();
		// Scrolling by the menu width shows the content screen at launch, and setCurScreen(1)
		// keeps the workspace's state in step with that.
		mWorkspace.scrollTo(width, 0);
		mWorkspace.setCurScreen(1);
	}
	/**
	 * 创建第一个布局
	 */
	private void createFirstView() {
		Intent intent = getIntent();
		// Defaults to menu 1; a menu bundle held by Home takes priority over the intent extra.
		int menuID = intent.getIntExtra(MENU_KEY, R.drawable.ack_n_menu_1);
		Bundle bundle_01 = Home.getInstance(mySelf).getMenuBundle();
		if (bundle_01 != null) {
			menuID = bundle_01.getInt(MENU_KEY, R.drawable.ack_n_menu_1);
		}
		isHome = menuID == R.drawable.ack_n_menu_1;
		LinearLayout mLayout = new LinearLayout(mySelf);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The container gets mFragmentID so every later fragment transaction can target it.
		mLayout.setId(mFragmentID);
		mWorkspace.addView(mLayout);
		Bundle bundle_02 = new Bundle();
		bundle_02.putInt(MENU_KEY, menuID);
		bundle_02.putInt("mScreenWidth", mScreenWidth);
		bundle_02.putInt("mScreenHeight", mscreenHeight);
		bundle_02.putInt("mBarHeight", mBarHeight);
		MainFragment home = MainFragment.newInstance(bundle_02);
		// The fragment gets Home's bundle, which may be null, while its arguments carry the screen
		// sizes.
		home.setBundle(bundle_01);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(mFragmentID, home);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// commitAllowingStateLoss lets the swap go through even after state is saved.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Has no effect until initialize has created the adapter.
	 */
	public void setResTag(int resTag) {
		if (menuAdapter != null) {
			menuAdapter.setResTag(resTag);
		}
	}

	/**
	 * True only between onResume and onPause of a MainActivity.
	 */
	public static boolean isShowing;
	public static final int RECORD_ID = 23;
	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		// Home may hold a request for another menu; it is acted on only when a fragment exists and
		// its menu id differs from the requested one.
		Bundle bundle = Home.getInstance(mySelf).getMenuBundle();
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
		if (bundle != null && fragment != null) {
			int menuID = bundle.getInt(MENU_KEY, -1);
			int isCheckCrbt = bundle.getInt(CHECK_CRBT, 0);
			if (menuID != -1 && fragment.getMenuID() != menuID) {
				mBundle = bundle;
				if (menuID == R.drawable.ack_n_menu_7) {
					if (isCheckCrbt == 1) {
						checkCrbtInfo();
					}
				} else {
					mIsWebCrbt = false;
					menuChanged(menuID, bundle);
				}
			}
		}
		// Refreshes the header and, when logged in, sends the badge queries on every resume.
		refreshUserInfoView();
		if (MusicControllerServices.getInstance() != null) {
			// 0 is View.VISIBLE; the music control is hidden only while the side menu screen is
			// showing.
			int vis = 0;
			if (mWorkspace != null && mWorkspace.getCurScreen() == 0) {
				vis = View.GONE;
			}
			MusicControllerServices.getInstance().setVisiable(vis);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The global control is hidden whenever this screen leaves the foreground; onResume shows
		// it again.
		AppTools.hideGlobalControl();
		isShowing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public ArrayList<int[]> getRestrictedSpace() {
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
		if (fragment != null) {
			return fragment.getRestrictedSpace();
		}
		// Null when no fragment is attached yet.
		return null;
	}

	@Override
	public void onBackPressed() {
		// The activity's default back handling runs first, then the current fragment is told about
		// the back press.
		super.onBackPressed();
		// 获取当前的fragment
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
		if (fragment != null)
			fragment.onBackPressed();
	}

	public void isHome() {
		isHome = true;
	}

	@Override
	public void onScrollToLeft() {
	}

	@Override
	public void onScrollToRight() {
	}

	/**
	 * 切换到菜单页时刷新用户信息
	 */
	@Override
	public void onSpaceChanged(int position) {
		// The header is refreshed only when the menu screen appears and no user info has been
		// shown yet.
		if (position == 0) {
			if (!mIsRefreshInfo) {
				refreshUserInfoView();
			}
		}
	}

	/**
	 * Three cases: a UserInfo fills the header; no UserInfo and no user id resets it to guest and
	 * clears both badges; a user id without UserInfo leaves it unchanged.
	 */
	private void refreshUserInfoView() {
		String userId = Home.getInstance(this).getHomeModel().getUserId();
		UserInfo userInfo = Home.getInstance(mySelf).getHomeModel().getUserInfo();
		if (userInfo != null) {
			mIsRefreshInfo = true;
			String userName = "游客";
			String message = "这家伙很懒，什么也没有留下...";
			String url = null;
			if (userInfo != null) {
				userName = userInfo.m_nick_name;
				if (!AppTools.isNull(userInfo.m_sign_text)) {
					message = userInfo.m_sign_text;
				}
				url = userInfo.m_logo;
			}
			mUserName.setText(userName);
			mMessage.setText(message);
			if (!AppTools.isNull(url)) {
				// load may return a cached bitmap right away; if it returns null, onLoaded sets
				// the icon later through this activity's callback.
				AsyncLoadImage m_load = AsyncLoadImage.getAysncLoadImageInstance(mySelf);
				Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(url, 1), url, 0, 0, mySelf);
				if (bitmap != null) {
					mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(
							R.dimen.ack_normal)));
				}
			}
		}else if(userId==null||"".equals(userId)){//退出的时候需要清空红点
			menuAdapter.mWarn[0]=0;
			menuAdapter.mWarn[1]=0;
			mUserName.setText("游客");
			mMessage.setText("亲，赶紧登录吧");
			// Clears any avatar left from the previous user.
			mUserIcon.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// 网络不好时一定要重置
			menuAdapter.notifyDataSetChanged();
		}
		// When logged in, the trend unread count and command 70 are requested; their replies
		// update the badges in onHttpRespondContent.
		if (Home.getInstance(this).getHomeModel().isLogin()) {
			Home.getInstance(this).getHomeInterface().queryTrendsNoreadCount(this, userId, userId, mySelf);
			Home.getInstance(this).getHomeInterface().postGeneralCommand(this, 70, userId, mySelf);
		}
	}
	
	private void checkCrbtInfo() {
		// Guest: with no IMSI, open the web page; with a phone cached under the IMSI, open menu 7
		// with it; otherwise look it up by IMSI (reply 73). Logged in: go through
		// queryAccountBound (reply 61).
		if (!Home.getInstance(mySelf).getHomeModel().isLogin()) {
			// 获取手机的imsi
			String imsi = CommonTools.getImsi(this);
			if (AppTools.isNull(imsi)) {
				String url = "http://m.diyring.cc/friend/3f4d2bdc7f628414";
				gotoWebView(url);
			} else {
				// 先缓存中取
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				String phone = null;
				if (jCache != null) {
					phone = jCache.getData(imsi);
				}
				if (!AppTools.isNull(phone)) {
					if (mBundle == null) {
						mBundle = new Bundle();
					}
					mBundle.putString("user_phone", phone);
					menuChanged(R.drawable.ack_n_menu_7, mBundle);
				} else {
					// The flag must be set before the request so that reply 73 or onException will
					// act on the result.
					mIsWebCrbt = true;// 获取手机号码
					findPhoneFromImsi(imsi);
				}
			}
		} else {
			mIsWebCrbt = true;
			queryAccountBound();
		}
	}
	
	/**
	 * workspace动画跳转
	 * 
	 * @param menuID
	 */
	public void menuChanged(int menuID) {
		// isHome is cleared first and set again only when menu 1 is chosen.
		isHome = false;
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
		// When no fragment is attached or the menu is already shown, nothing is replaced, but the
		// content screen is still shown.
		if (fragment == null || fragment.getMenuID() == menuID) {
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(MENU_KEY, menuID);
			bundle.putInt("mScreenWidth", mScreenWidth);
			bundle.putInt("mScreenHeight", mscreenHeight);
			bundle.putInt("mBarHeight", mBarHeight);
			fragment = MainFragment.newInstance(bundle);

			// If newInstance returns null, the method returns before snapping the screen or
			// setting isHome.
			if (fragment == null) {
				return;
			}
			if (menuID == R.drawable.ack_n_menu_6) {
				// These are added after newInstance but to the same bundle that setBundle
				// receives.
				bundle.putInt("key_work_noread", mTrendWorksNoRead);
				bundle.putInt("key_social_noread", mTrendSocialNoRead);
			}
			fragment.setBundle(bundle);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(mFragmentID, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commitAllowingStateLoss();
		}
		mWorkspace.snapToScreen(1);
		if (menuID == R.drawable.ack_n_menu_1) {
			isHome = true;
		}
	}

	/**
	 * Unlike menuChanged(int), the bundle built here only goes to newInstance; setBundle receives
	 * bun, which may be null when mBundle was never set.
	 */
	public void menuChanged(int menuID, Bundle bun) {
		isHome = false;
		MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
		if (fragment == null || fragment.getMenuID() == menuID) {
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(MENU_KEY, menuID);
			bundle.putInt("mScreenWidth", mScreenWidth);
			bundle.putInt("mScreenHeight", mscreenHeight);
			bundle.putInt("mBarHeight", mBarHeight);
			fragment = MainFragment.newInstance(bundle);

			if (fragment == null) {
				return;
			}
			if (menuID == R.drawable.ack_n_menu_6) {
				bundle.putInt("key_work_noread", mTrendWorksNoRead);
				bundle.putInt("key_social_noread", mTrendSocialNoRead);
			}
			fragment.setBundle(bun);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(mFragmentID, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commitAllowingStateLoss();
		}
		mWorkspace.snapToScreen(1);
		if (menuID == R.drawable.ack_n_menu_1) {
			isHome = true;
		}
	}

	private void dispalyMenu() {
		// Toggles between the menu screen (0) and the content screen (1).
		int curScreen = mWorkspace.getCurScreen();
		if (curScreen == 0) {
			curScreen = 1;
		} else {
			curScreen = 0;
		}
		mWorkspace.snapToScreen(curScreen);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// An open share popup is dismissed and the key then gets the default handling.
		if (mShareApp != null && mShareApp.isShowing()) {
			mShareApp.dismiss();
			flag = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isHome) {
			// On the home page, back from the content screen opens the menu; back from the menu
			// records traffic and shows the exit dialog. The key counts as handled in both cases.
			if (mWorkspace.getCurScreen() == 1) {
				mWorkspace.snapToScreen(0);
			} else if (mWorkspace.getCurScreen() == 0) {
				int uid = this.getApplicationContext().getApplicationInfo().uid;
				// Per-app received and sent bytes are turned into KB, e.g. 2048000 bytes gives
				// 2000; their sum overwrites "net_mobile" in config.dat.
				long receive = TrafficStats.getUidRxBytes(uid);
				if (receive != 0L) {
					receive = receive / 1024;
				}
				long send = TrafficStats.getUidTxBytes(uid);
				if (send != 0L) {
					send = send / 1024;
				}
				boolean isMobile = CommonTools.isNetMobile(this);
				if (isMobile) {// 手机网络模式
					String mobile = CommonTools.readPreference("net_mobile", "0", this, "config.dat");
					long total = receive + send;
					CommonTools.writePreference("net_mobile", String.valueOf(total), this, "config.dat");
					long mobileKB = total > Long.valueOf(mobile) ? (total - Long.valueOf(mobile)) : 0;
				} else {
					// wifi网络模式
					String mobile = CommonTools.readPreference("net_mobile", "0", this, "config.dat");
					long total = receive + send;
					CommonTools.writePreference("net_mobile", String.valueOf(total), this, "config.dat");
					long mobileKB = total > Long.valueOf(mobile) ? (total - Long.valueOf(mobile)) : 0;
				}

				eixtSystem();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The confirm button sends the collected page and action statistics in a broadcast, clears
	 * them, stops both services, finishes the activity and ends the process.
	 */
	public void eixtSystem() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否离开" + getString(R.string.ack_app_name) + "?");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Home home = Home.getInstance(mySelf);
				home.stopStatisticsPages("home");
				StatisticsInfo info = new StatisticsInfo();
				info.mStatiActionList = home.mStatiActionList;
				info.mStatiPageList = home.mStatiPageList;
				TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				info.dev_id = mTm.getDeviceId();
				info.store_code = AppTools.getConfigCode(MainActivity.this);
				info.user_id = Home.getInstance(MainActivity.this).getHomeModel().getUserId();
				info.platform = "Android";
				// The statistics go out as a broadcast for a receiver with this action to handle.
				Intent intent = new Intent("com.torrono.ack.statistics");
				intent.putExtra("StatisticsData", info);
				sendBroadcast(intent);
				// The lists are cleared only after the broadcast intent has been sent.
				home.mStatiActionList.clear();
				home.mStatiPageList.clear();

				AppTools.clearnCrash(mySelf);
				AppInitService initService = AppInitService.getInstance();
				if (initService != null) {
					initService.finishSelf();
				}
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if (controlService != null) {
					controlService.finishSelf();
				}
				dialog.dismiss();
				m_isNeedLogout = true;
				MainActivity.this.finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single item makes the system call onMenuOpened when the menu key is pressed.
		menu.add("menu");
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		dispalyMenu();
		// Returning false keeps the options panel closed; the menu key only toggles the side menu.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	protected int parseWorksData(String body) {
		// Returns 0 on success; when parsing fails or result is nonzero (e.g. parse 0 but result
		// 3), it shows a toast and returns -1.
		int error = 0;
		if (mUserUnread == null) {
			mUserUnread = new QueyUserUnread();
		}
		error = JSONParser.parse(body, mUserUnread);
		if (error != 0 || mUserUnread.result != 0)// 如果查询失败--不显示
		{
			AppTools.showTost(R.string.ack_not_data);
			error = -1;
		}
		return error;
	}

	public static final int MZONE_ID = 22;
	/**
	 * A phone cached under the user id (filled by reply 61) opens menu 7 at once; otherwise the
	 * bound-account list is requested, with a progress view that the reply hides.
	 */
	private void queryAccountBound() {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String user_id = userInfo.m_user_id;
			JsonLocalCache jCache = JsonLocalCache.getInstance();
			String phone = null;
			if (jCache != null) {
				phone = jCache.getData(user_id);
			}
			if (!AppTools.isNull(phone)) {
				menuChanged(R.drawable.ack_n_menu_7, mBundle);
			} else {
				String login_name = userInfo.m_user_name;
				if (user_id != null && login_name != null) {
					CommonUI.showProgressView(mySelf);
					Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name, this);
				}
			}
		}
	}

	private void findPhoneFromImsi(String imsi) {
		// The progress view stays up until onHttpRespondContent or onException hides it.
		CommonUI.showProgressView(mySelf);
		Home.getInstance(this).getHomeInterface().findPhoneFromImsi(this, imsi, this);
	}

	public void startAmination() {
	}

	public void stopAnimation() {
	}

	private void gotoWebView(String url) {
		// Opens the web page through menu id WEB_TITLE_ID, with the address and title passed in
		// the bundle.
		Bundle bundle = new Bundle();
		bundle.putString("web_uri", url);
		bundle.putString("web_title", "铃音DIY");
		menuChanged(WEB_TITLE_ID, bundle);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// The progress view is hidden for every reply, whatever its code.
		CommonUI.hideProgressView();
		if (what == 91) {
			int error = parseWorksData(content);
			if (error != 0) {
				return;
			}
			// Badge 0 is set from the count in reply 91.
			menuAdapter.mWarn[0] = mUserUnread.count;
		} else if (what == 70) {
			QueryUserNoreadCountRsponsePackage rsp = new QueryUserNoreadCountRsponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				return;
			}
			menuAdapter.mWarn[1] = rsp.noreadCount;
			// A positive count also updates the title text when the current fragment is a
			// FragmentHome.
			if (rsp.noreadCount > 0) {// 已关注的用户有更新
				MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
				if (fragment != null && fragment instanceof FragmentHome) {
					String txt = rsp.mNoreadContent;
					((FragmentHome) fragment).refreshTitleString(txt);
				}
			}
		} else if (what == 71) {
			QueryTrendsNoReadCountPResponsePacakge rsp = new QueryTrendsNoReadCountPResponsePacakge();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				return;
			}
			mTrendWorksNoRead = rsp.mWorkNoReadCount;
			mTrendSocialNoRead = rsp.mSocialNoReadCount;
			// Badge 0 shows the sum of both counts, e.g. 3 works and 2 social gives 5.
			menuAdapter.mWarn[0] = mTrendWorksNoRead + mTrendSocialNoRead;

		} else if (what == 48) {
			QueryUpdateVersionResponsePackage rsp = new QueryUpdateVersionResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				return;
			}
			if (rsp.m_versionInfo != null && rsp.m_versionInfo.version_url != null) {
				String version_url = rsp.m_versionInfo.version_url;
				String version_code = rsp.m_versionInfo.version_code;
				String version_data = rsp.m_versionInfo.version_description;
				// Flag 1 asks the user with a dialog, flag 2 starts the download without asking,
				// and any other value is ignored.
				if (rsp.update_flag == 1) {
					showVersionDialog(version_data, version_code, version_url);
				} else if (rsp.update_flag == 2) {
					updateVersion(version_url);
				}
			}
		} else if (61 == what) {
			QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				// A failed reply opens the web page even when no lookup is pending.
				gotoWebView("http://m.diyring.cc/friend/3f4d2bdc7f628414");
			} else if (rsp.m_userBoundList != null) {
				boolean isphone = false;
				int size = rsp.m_userBoundList.size();
				for (int i = 0; i < size; i++) {
					BoundInfo bound = rsp.m_userBoundList.get(i);
					if (bound != null) {
						// Only a "phone_number" binding counts; its uid is cached under the user
						// id so the next check skips the network.
						if ("phone_number".equals(bound.m_partner)) {
							JsonLocalCache jCache = JsonLocalCache.getInstance();
							if (jCache != null) {
								String userID = Home.getInstance(mySelf).getHomeModel().getUserId();
								if (!AppTools.isNull(userID)) {
									jCache.addData(userID, bound.m_uid);
								}
							}
							isphone = true;
						}
					}
				}
				// Whichever way the binding check goes, navigation happens only when the lookup is
				// still pending, and the flag is cleared first.
				if (isphone) {
					if (mIsWebCrbt) {
						mIsWebCrbt = false;
						menuChanged(R.drawable.ack_n_menu_7, mBundle);
					}
				} else {
					if (mIsWebCrbt) {
						mIsWebCrbt = false;
						String url = "http://m.diyring.cc/friend/3f4d2bdc7f628414";
						gotoWebView(url);
					}
				}
			}
		} else if (73 == what) {
			FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A failure or an empty number falls back to the web page, but only while the lookup
			// is pending.
			if (error != 0 || rsp.result != 0 || AppTools.isNull(rsp.phoneNumber)) {
				if (mIsWebCrbt) {
					mIsWebCrbt = false;
					String url = "http://m.diyring.cc/friend/3f4d2bdc7f628414";
					gotoWebView(url);
				}
			} else if (mIsWebCrbt) {
				mIsWebCrbt = false;
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				if (jCache != null && rsp.phoneNumber != null) {
					String imsi = CommonTools.getImsi(mySelf);
					// The number is cached under the IMSI so checkCrbtInfo can open menu 7 without
					// asking again next time.
					jCache.addData(imsi, rsp.phoneNumber);
					if (mBundle == null) {
						mBundle = new Bundle();
					}
					mBundle.putString("user_phone", rsp.phoneNumber);
				}
				menuChanged(R.drawable.ack_n_menu_7, mBundle);
			}
		}
		// The badge refresh is posted to the main looper so notifyDataSetChanged runs on the UI
		// thread; branches that return early skip it.
		Looper looper = Looper.getMainLooper();
		
		Handler handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				menuAdapter.notifyDataSetChanged();
			}
		};
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// For the two phone lookups (73 and 61), a failure opens the web page if the lookup is
		// still pending.
		CommonUI.hideProgressView();
		if (73 == what || 61 == what) {
			if (mIsWebCrbt) {
				mIsWebCrbt = false;
				String url = "http://m.diyring.cc/friend/3f4d2bdc7f628414";
				gotoWebView(url);
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// A bitmap is applied only if its tag matches the current user's logo URL after trimming,
		// so an image that finishes loading late for a previous user is ignored.
		if (bitmap != null && tag instanceof String) {
			String url = (String) tag;
			UserInfo info = Home.getInstance(mySelf).getHomeModel().getUserInfo();
			if (info != null && info.m_logo != null && url.equals(info.m_logo.trim())) {
				mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(
						R.dimen.ack_normal)));
			}
		}
	}
}
