package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryUpdateVersionResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.util.AppFileDownUtils;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.view.SharePopupWindow;
import com.torrono.imusic.kalaok.view.VersionDialog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentMoreHome extends MainFragment {

	private ScrollView mMainLayout;

	private ImageView m_menu;

	private boolean m_isFirstCreate = false;
	/**
	 * Set true when deletion starts and reset by the popup's dismiss listener; the worker loop
	 * reads it on every iteration, so volatile lets a cancel on the UI thread stop the deletion
	 * thread.
	 */
	private volatile boolean m_cleaerCancle = false;// 清除缓存是否继续

	private PopupWindow m_clearCacheWindow;
	/**
	 * Used only as the anchor view when the clear-cache popup is shown.
	 */
	private ScrollView m_popContentView; // 清除缓存的parentPanel

	private VersionDialog mVersionDialog;

	/**
	 * Downloader for the update archive; its progress and result reach the field handler.
	 */
	AppFileDownUtils downUtils;

	/**
	 * Horizontal download-progress dialog; hideProgress sets it to null, which makes later
	 * progress messages no-ops.
	 */
	ProgressDialog m_dialogProgress;

	/**
	 * Share popup; onBackPressed closes it before letting the activity handle back.
	 */
	private SharePopupWindow m_popSpecalWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_isFirstCreate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is looked up by name through MyReSources and inflated without a parent, so
		// match-parent layout params are set by hand.
		mMainLayout = (ScrollView) (LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_activity_more_home"),
				null));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(lp);
		return mMainLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When the flag set in onCreate is true, views, popups and listeners are built; otherwise
		// only the login/logout label is refreshed.
		if (m_isFirstCreate) {
			initData();
			initView();
			initListener();
		} else
			refreshView();

		// Asks for the unread-message count on every resume.
		queryNoReadCount();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private void initData() {
	}

	private void initView() {

		// Views are looked up in the host activity rather than in mMainLayout, so these ids must
		// exist in the activity's view tree.
		m_menu = (ImageView) mAct.findViewById(R.id.iv_menu);

		initSharePopView();
		initClearCacheWindow();
		refreshView();
	}

	// 初始化分享窗口
	private void initSharePopView() {
		View popView = LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_activity_share_pop"), null);
		m_popSpecalWindow = new SharePopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		m_popSpecalWindow.setOnclickListener(m_allViewOnClickListener);
	}

	private void initClearCacheWindow() {
		View popView = LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_clear_file_progress"), null);
		m_popContentView = (ScrollView) mAct.findViewById(R.id.layout_more);
		// Not focusable but touchable, so the full-screen window still delivers taps to its cancel
		// icon.
		m_clearCacheWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		m_clearCacheWindow.setFocusable(false);
		m_clearCacheWindow.setTouchable(true);

		SeekBar sb = (SeekBar) m_clearCacheWindow.getContentView().findViewById(R.id.sb_progress);
		sb.setClickable(false);
		sb.setFocusable(false);
		sb.setSelected(false);

		ImageView iv = ((ImageView) m_clearCacheWindow.getContentView().findViewById(R.id.iv_cancle));
		iv.setOnClickListener(m_allViewOnClickListener);

		m_clearCacheWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any dismissal, whether by the cancel icon or by reaching 100 percent, clears the
				// flag, so the deletion loop stops at its next check.
				m_cleaerCancle = false;
			}
		});
	}

	private void refreshClearCacheView(int position, int total) {
		// clearCacheFile runs on a worker thread, so progress goes through the handler; what = 1
		// marks a progress update, because every other value starts a new deletion.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = position;
		msg.arg2 = total;
		m_clearCacheHandler.sendMessage(msg);
	}

	protected void clearCacheFile() {
		String path = HomeConstant.getCacheDir();
		// With no cache directory the method returns before sending any progress, so the popup
		// stays open until it is cancelled.
		if (path == null)
			return;

		m_cleaerCancle = true;
		File root = new File(path);
		if (!root.exists()) {
			// A missing directory reports completion, which closes the popup and shows the done
			// toast.
			refreshClearCacheView(100, 100);
			return;
		}

		// Only the direct entries of the cache root are visited; nested contents are not walked.
		File[] files = root.listFiles();
		int percent = 0;// 百分比
		int size = files.length;

		if (size > 0) {
			for (int i = 0; i < size && m_cleaerCancle; i++) {
				File f = files[i];

				// Posts only when the whole percent changes. With 3 files it posts 33, 66 and 100.
				// With 250 files the first two files both give 0 and post nothing. The last file
				// always gives 100, which closes the popup.
				int temp = (i + 1) * 100 / size;
				if (temp != percent) {
					percent = temp;// 防止重复更新,算出百分比
					refreshClearCacheView(temp, 100);
				}
				f.delete();
			}
		} else
			refreshClearCacheView(100, 100);
	}

	/**
	 * 功能:　刷新清除文件的弹出窗口
	 * 
	 * @param position
	 * @param total
	 */
	protected void refreshClearCachePopWindow(int position, int total) {

		// Progress that arrives after the popup was dismissed is dropped.
		if (m_clearCacheWindow == null || !m_clearCacheWindow.isShowing())
			return;

		SeekBar sb = ((SeekBar) m_clearCacheWindow.getContentView().findViewById(R.id.sb_progress));
		// A total of 0 is shown as an empty bar instead of dividing by zero inside the seek bar.
		if (total == 0) {
			total = 100;
			position = 0;
		}
		sb.setMax(total);
		sb.setProgress(position);
		// Completion is tested against 100 and not against total; clearCacheFile always sends 100
		// as the total.
		if (position == 100) {
			m_clearCacheWindow.dismiss();
			AppTools.showTost("清除缓存完成");
		}
	}

	protected void refreshView() {
		// Login state decides which label the login/logout text view shows.
		if (Home.getInstance(mAct).getHomeModel().isLogin()) {
			changeTextViewToLogout();
		} else {
			changeTextViewToLogin();
		}
	}

	protected void initListener() {
		m_menu.setOnClickListener(mAct.menuClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_help, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_about, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_banquan, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_fankui, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.tv_logout, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.tv_exit, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.tv_clear_file, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_version, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_chat_setting, m_allViewOnClickListener);
	}

	private void changeTextViewToLogin() {
		if (mAct == null)
			return;
		TextView logout = ((TextView) mAct.findViewById(R.id.tv_exit));
		TextView view = (TextView) mAct.findViewById(R.id.tv_logout);
		int padding = logout.getPaddingLeft();
		// The "login" label gets 8/5 of the exit label's left padding on both sides. For example,
		// 10 px becomes 16 px, whereas the logout label copies the padding exactly.
		view.setPadding(padding * 8 / 5, view.getPaddingTop(), padding * 8 / 5, view.getPaddingBottom());
		view.setText("登录");
	}

	private void changeTextViewToLogout() {
		TextView logout = ((TextView) mAct.findViewById(R.id.tv_exit));
		TextView view = (TextView) mAct.findViewById(R.id.tv_logout);
		int padding = logout.getPaddingLeft();
		view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
		view.setText("退出登录");
	}

	// 版本检测
	protected void checkVersion() {
		// The installed version name is sent to the server; the reply comes back to this fragment
		// as response 48.
		String verionName = CommonTools.getVersionName(mAct);
		queryVersion(verionName);
	}

	// 查询版本信息
	protected void queryVersion(String version) {
		String configCode = AppTools.getConfigCode(mAct);
		Home.getInstance(mAct).getHomeInterface().queryVersion(mAct, version, configCode, this);
	}

	protected OnClickListener m_allViewOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.layout_help) {
				Intent intent = new Intent(mAct, MoreDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("more_detail_flag", "help");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (id == R.id.layout_about) {
				Intent intent = new Intent(mAct, MoreDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("more_detail_flag", "about");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (id == R.id.layout_banquan) {
				Intent intent = new Intent(mAct, MoreDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("more_detail_flag", "cpy");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (id == R.id.layout_fankui) {
				Intent intent = new Intent(mAct, MoreSuggestionActivity.class);
				startActivity(intent);
			} else if (id == R.id.tv_logout) {
				LoginAccount account = Home.getInstance(mAct).getHomeModel().getLoginAccount();
				// A missing or visitor account opens the login screen with N_UZoneAct as its
				// target. A real account is logged out, the menu is reset to its first item,
				// MainActivity is shown and the activity's onResume is rerun.
				if (account == null || account.m_isVisitor) {
					Bundle bundle = new Bundle();
					bundle.putString("login_class_go", N_UZoneAct.class.getName());
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, LoginTypeActivity.class, bundle);
				} else {
					Home.getInstance(mAct).getHomeModel().logout(mAct);
					changeTextViewToLogin();
					Bundle bundle = new Bundle();
					bundle.putInt("MENU_KEY", R.drawable.ack_n_menu_1);
					Home.getInstance(mAct).setMenuBundle(bundle);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, MainActivity.class);
					ACKApplication.isShowTag = false;
					mAct.onResume();
				}

				// Runs after either branch, so the cached user account is cleared even when the
				// tap only opened the login screen.
				AppTools.clearUserAccountFromCache();// cache
			} else if (id == R.id.layout_version) {
				checkVersion();
			} else if (id == R.id.tv_exit) {
				mAct.eixtSystem();
			} else if (id == R.id.tv_clear_file) {
				// The popup is shown first and deletion starts 150 ms later through handler
				// message 0. Progress messages are ignored while the popup is not showing.
				m_clearCacheWindow.showAtLocation(m_popContentView, Gravity.CENTER, 0, 0);
				m_clearCacheHandler.sendEmptyMessageDelayed(0, 150);

			} else if (id == R.id.iv_cancle) {
				// 关闭进度条界面，中断清除
				m_clearCacheWindow.dismiss();
			} else if (id == R.id.layout_chat_setting) {
				Home.getInstance(mAct.getApplicationContext()).getHomeView().appShowWindow(mAct, ChatSettingActivity.class);
			}
		}
	};

	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * fragment.
	 */
	Handler m_clearCacheHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null && msg.what == 1) {
				// 刷新进度条界面
				refreshClearCachePopWindow(msg.arg1, msg.arg2);
			} else
				new Thread() {
					public void run() {
						clearCacheFile();
					}
				}.start();
		};

	};

	/**
	 * 提示弹窗
	 */
	protected DialogInterface.OnClickListener m_lOnExitClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirming exit clears crash state, sets the static logout flag that BaseActivity
			// reads, and finishes the host activity.
			AppTools.clearnCrash(mAct);
			BaseActivity.m_isNeedLogout = true;
			mAct.finish();
		}
	};

	/**
	 * 退出系统
	 */
	public void terminateSysEx() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		// The dialog cannot be cancelled with back; the negative button has no listener and only
		// closes it.
		builder.setMessage("是否离开" + getString(R.string.ack_app_name) + "?").setTitle("退出提示").setCancelable(false)
				.setPositiveButton("确定", m_lOnExitClickListener).setNegativeButton("取消", null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 查询用户未读信息数量
	 */
	protected void queryNoReadCount() {
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		// Sends general command 70 with the user id and this fragment as callback; the switch in
		// onFHttpRespondContent does not handle its reply.
		Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, 70, userID, this);
	}

	protected void showDialog(String versionData, String versionCode, final String versionUrl) {
		// A new dialog is built only when none is showing, so repeated version checks while it is
		// open do nothing.
		if (mVersionDialog == null || !mVersionDialog.isShowing()) {
			mVersionDialog = null;
			mVersionDialog = new VersionDialog(mAct, R.style.ack_noTitleDialog);
			// The description is split on ';' into one line per entry, so "fix A;fix B" shows two
			// lines.
			String[] versions = versionData.split(";");
			ArrayList<String> versionContent = new ArrayList<String>();
			for (String string : versions) {
				versionContent.add(string);
			}
			mVersionDialog.setTitle("升级提示");
			mVersionDialog.setVersionContent(versionContent);
			mVersionDialog.setIsShowControl(true);
			mVersionDialog.setViewClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.tv_update) {
						mVersionDialog.dismiss();
						// Closes the prompt before starting the download and its progress dialog.
						updateVersion(versionUrl);
					} else if (id == R.id.tv_cancel) {
						mVersionDialog.dismiss();
					}
				}
			});
			mVersionDialog.show();
		}
	}

	protected void updateVersion(String url) {
		showProgress();

		// Saves the download as "mobile.zip"; progress and the result are posted to the handler
		// below.
		downUtils = new AppFileDownUtils(mAct, handler, url, "mobile.zip");
		downUtils.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message protocol: 1 carries a percent in arg1, and 0 is skipped; 2 carries the saved
			// file path in obj; 3 reports failure.
			switch (msg.what) {
				case 1:
					if (msg.arg1 != 0) {
						onProgressChange(msg.arg1);
					}
					break;
				case 2:
					// 下载完成
					final String filePath = msg.obj.toString();
					// 安装文件
					if (filePath == null || "".equals(filePath)) {
						hideProgress();
						CommonUI.showMessage(mAct, "更新失败,请退出重试...");
						break;
					}

					File saveFilePath = new File(filePath);
					if (!saveFilePath.exists()) {
						hideProgress();
						CommonUI.showMessage(mAct, "更新失败,请退出重试...");
						break;
					}
					// Opens the saved file with the package-archive MIME type so the system
					// installer handles it; NEW_TASK is set on the intent.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
					startActivity(intent);
					hideProgress();
					break;
				case 3:
					hideProgress();
					CommonUI.showMessage(mAct, "更新失败,请退出重试...");
					break;
			}

		}
	};

	/**
	 * 隐藏进度对话框
	 */
	public void hideProgress() {
		// Nulling the field makes onProgressChange ignore any progress that arrives late.
		if (m_dialogProgress != null) {
			m_dialogProgress.dismiss();
			m_dialogProgress = null;
		}
	}

	public void onProgressChange(int position) {
		if (m_dialogProgress != null && m_dialogProgress.isShowing()) {
			m_dialogProgress.setMax(100);
			m_dialogProgress.setProgress(position);
		}
	}

	/**
	 * 显示下载进度
	 */
	public void showProgress() {
		// Every call builds a new dialog and replaces the previous reference.
		m_dialogProgress = new ProgressDialog(mAct);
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

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Only response 48, the version query, is handled; other replies are ignored here.
		switch (what) {
			// 查询版本更新
			case 48:
				QueryUpdateVersionResponsePackage rsp = new QueryUpdateVersionResponsePackage();
				// The code parameter is overwritten with the parse status, and success needs both
				// it and the server result to be 0.
				code = JSONParser.parse(content, rsp);
				if (code == 0 && rsp.result == 0) {
					String version_url, version_code, version_data;
					// If the version info or its URL is missing, nothing is shown to the user.
					if (rsp.m_versionInfo != null && rsp.m_versionInfo.version_url != null) {
						version_url = rsp.m_versionInfo.version_url;
						version_code = rsp.m_versionInfo.version_code;
						version_data = rsp.m_versionInfo.version_description;
						// update_flag 1 asks the user first, 2 downloads at once, and any other
						// value reports that the app is up to date.
						if (rsp.update_flag == 1) {
							showDialog(version_data, version_code, version_url);
						} else if (rsp.update_flag == 2) {
							updateVersion(version_url);
						} else {
							AppTools.showTost("当前版本已是最新");
						}
					}
				} else {
					AppTools.showTost("获取版本信息失败");
				}
				break;
		}
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		// Every request failure shows the same network-error toast, whatever the request was.
		AppTools.showTost(R.string.ack_net_error);
	}

	/**
	 * 读取授权信息
	 * 
	 * @param context
	 * @param type
	 *            ：区别微信、腾讯微博以及新浪微博的前缀，若不需要区分，可传"null"
	 * @param values
	 *            ：该Bundle对象里存放授权信息
	 */
	public void readAuthInfo(Context context, String type, Bundle values) {
		// Null context or bundle leaves everything untouched.
		if (context == null || values == null) {
			return;
		}
		// Keys are the type, an underscore and the field name in the "weibo_info.dat" preferences,
		// so type "wx" reads "wx_uid". Missing entries come back as an empty string.
		String uuid = CommonTools.readPreference(type + "_" + "uid", "", context, "weibo_info.dat");

		String access_token = CommonTools.readPreference(type + "_" + "access_token", "", context, "weibo_info.dat");
		String expires_in = CommonTools.readPreference(type + "_" + "expires_in", "", context, "weibo_info.dat");
		String login_type = CommonTools.readPreference(type + "_" + "login_type", "", context, "weibo_info.dat");
		// The bundle is cleared first, so it ends up holding only these four keys.
		values.clear();
		values.putString("uid", uuid);
		values.putString("access_token", access_token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", login_type);
	}

	/**
	 * 保存授权信息
	 * 
	 * @param context
	 * @param type
	 *            ：区别微信、腾讯微博以及新浪微博的前缀，若不需要区分，可传"null"
	 * @param values
	 *            ：该Bundle对象里有写入的授权信息
	 */
	public void writeAuthInfo(Context context, String type, Bundle values) {
		// Null context or bundle writes nothing.
		if (context == null || values == null) {
			return;
		}
		String uuid = values.getString("uid");
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String login_type = values.getString("login_type");
		// Uses the same key scheme as readAuthInfo, so values written here under a type are read
		// back by it under the same type.
		CommonTools.writePreference(type + "_" + "uid", uuid, context, "weibo_info.dat");
		CommonTools.writePreference(type + "_" + "access_token", access_token, context, "weibo_info.dat");
		CommonTools.writePreference(type + "_" + "expires_in", expires_in, context, "weibo_info.dat");
		CommonTools.writePreference(type + "_" + "login_type", login_type, context, "weibo_info.dat");

	}
}
