/*
 * Shows a full-screen login popup, sends the typed phone number and password to a remote login
 * service, and keeps TVStationExplorer's shared login flag in step with the server. showWindow
 * inflates the layout, wires the get-password and login buttons, and stores its views in static
 * fields that sendPass and the click handlers read later. A login click runs the HTTP request on a
 * one-thread executor and posts the reply as message 1 to handler. handler shows the result,
 * re-checks state through isLogined and closes the popup. Dismissal relabels the button passed to
 * showWindow and notifies the optional LoginPopupListener.
 */
package com.cyvelix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.R;
import com.cyvelix.tv.SingFinalBitmap;
import com.cyvelix.tv.TVStationExplorer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Every member is static, so only one popup's views are held at a time and each showWindow call
 * overwrites them.
 */
public class LoginModel {
	private static Button loginButton;
	private static PopupWindow popupWindow;
	private static int pheight;
	private static Button btn_cancel;
	static EditText phoneNum, passWord;
	public final static String TAG = "Login";
	static TextView reSendText;
	private static LinearLayout passLayout;
	static AlertDialog.Builder alert;
	
	/**
	 * A single worker means login requests run one after another, in the order they were
	 * submitted.
	 */
	static ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Message 1 carries the raw reply string from the login request; only the exact text "Login
	 * OK", with two spaces, counts as success, and any other reply takes the else branch.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String login = msg.obj.toString();
				if ("Login  OK".equals(login)) {
					TVStationExplorer.login = true;
					alert.setMessage("\u767b\u5f55\u6210\u529f\uff01");
					alert.setPositiveButton("\u786e\u5b9a", null);
					alert.create();
					alert.show();
					// After a successful login the server is queried again, so the phone number
					// and the login display refresh before the popup closes.
					LoginModel.isLogined();
					LoginModel.closeWindow();
				} else {
					alert.setMessage("\u5bc6\u7801\u9519\u8bef\uff01");
					alert.setPositiveButton("\u786e\u5b9a", null);
					alert.create();
					alert.show();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private static LoginPopupListener popupListener;
	
	public interface LoginPopupListener{
		public void onShow();
		public void onDismiss();
	}
	
	public static void setLoginPopupListener(LoginPopupListener popupListener){
		LoginModel.popupListener = popupListener;
	}
	
	/**
	 * Does nothing once onDismiss has reset the field to null. Removing queued message 1 keeps a
	 * pending login reply from raising an alert after the window closes.
	 */
	public static void closeWindow() {
		if (popupWindow != null) {
			handler.removeMessages(1);
			popupWindow.dismiss();
		}
	}

	public static void isLogined() {
		String path = "http://203.0.113.11/lntvclient/android/IsLogin?code=snowwolf&deviceId=" + Constant.IMEI + "&phonenumber=" + Constant.PHONE_NUM + "&version=" + Constant.Version + "&apn="
				+ NetworkProber.getNet(TVStationExplorer.instance);
		SingFinalBitmap.getfh().get(path, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// A reply of exactly "no" leaves the flag untouched and skips changeLogin. Any
				// other reply is parsed, and login stays true only when the parsed login text
				// matches the expected status; the phone number from that reply then replaces
				// Constant.PHONE_NUM.
				if (!t.equals("no")) {
					Video video = VideoResolver.resolveVideo(t);
					if (video != null&&video.getLogin()!=null) {
						if (video.getLogin().equals("\u7528\u6237\u5df2\u767b\u5f55")) {
							TVStationExplorer.login = true;
							Constant.PHONE_NUM = video.getPhoneNum();
						} else {
							TVStationExplorer.login = false;
						}
					}else{
						TVStationExplorer.login = false;
					}
					TVStationExplorer.instance.changeLogin();
				}
			}

		});
	}

	public static void showWindow(final Context context, View view) {
		// The view becomes the cancel button only when it is a Button; otherwise btn_cancel keeps
		// the one from an earlier call, which may still be null.
		if (view instanceof Button) {
			btn_cancel = (Button) view;
			btn_cancel.setText("\u53d6\u6d88");
			btn_cancel.setBackgroundResource(R.drawable.cancel_icon);
		}
		// Clearing the field first means the block below always runs, so each call inflates a
		// fresh layout and replaces the static views.
		popupWindow = null;
		if (popupWindow == null) {

			WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.login, null);

			SharedPreferences shared = layout.getContext().getSharedPreferences("wideandhigh", Context.MODE_PRIVATE);
			shared.getInt("tahosth", 0);
			// Reads 0 when the preference was never stored.
			pheight = shared.getInt("pheight", 0);

			Button getPass = (Button) layout.findViewById(R.id.login_getpass);
			loginButton = (Button) layout.findViewById(R.id.login_btn);
			phoneNum = (EditText) layout.findViewById(R.id.login_phone);
			passWord = (EditText) layout.findViewById(R.id.login_pass);
			reSendText = (TextView) layout.findViewById(R.id.loginText2);
			passLayout = (LinearLayout) layout.findViewById(R.id.submit_pass_layout);
			
			alert = new AlertDialog.Builder(context);

			getPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requesting a password needs any non-empty number. Exceptions from sendPass
					// are only printed, and the popup stays open.
					if (phoneNum.getText().length() > 0) {
						try {
							sendPass(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else {
						alert.setMessage("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801\uff01");
						alert.setPositiveButton("\u786e\u5b9a", null);
						alert.create();
						alert.show();
					}
				}
			});
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login needs exactly 11 characters in the phone field and a non-empty
					// password.
					if (phoneNum.getText().length() == 11) {
						if (passWord.getText().length() > 0) {
							executorService.submit(new Thread() {
								@Override
								public void run() {
									// Runs on the executor thread, and the result goes back
									// through handler rather than touching views here. The
									// password is passed through Uri.encode, while the phone text
									// is appended as typed.
									StringBuilder mUrl = new StringBuilder("http://203.0.113.11/lntvclient").append("/android/Login?phonenumber=").append(phoneNum.getText())
											.append("&deviceId=").append(Constant.IMEI).append("&password=").append(Uri.encode(passWord.getText().toString())).append("&code=snowwolf")
											.append("&version=").append(Constant.Version).append("&APN=").append(NetworkProber.getNet(TVStationExplorer.instance));
									String login = GetUrl.doGet(TVStationExplorer.instance,mUrl.toString());
									Message msg = new Message();
									msg.what = 1;
									msg.obj = login;
									handler.sendMessage(msg);
								}
							});
						} else {
							alert.setMessage("\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
							alert.setPositiveButton("\u786e\u5b9a", null);
							alert.create();
							alert.show();
						}
					} else {
						alert.setMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
						alert.setPositiveButton("\u786e\u5b9a", null);
						alert.create();
						alert.show();
					}
				}
			});
			// 创建弹出窗口，参数分别是宽度，高度
			int h = UIsPlayerLibs.getScreenHeight();
			// The popup spans the display width and the height reported by UIsPlayerLibs.
			int w = mWindowManager.getDefaultDisplay().getWidth();
			popupWindow = new PopupWindow(layout, w, h);
		}
		
		popupWindow.setFocusable(true);
		// The popup then shows centred and shifted down by pheight*16/800, with integer division:
		// 1600 gives 32, 100 gives 2, and an unset value of 0 gives no shift.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示弹出窗口
		popupWindow.showAtLocation(loginButton, Gravity.CENTER, 0, pheight * 16 / 800);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the field turns later closeWindow calls into no-ops. The button label
				// is picked from the login flag as it stands at dismissal.
				popupWindow = null;
				if (TVStationExplorer.login) {
					if (btn_cancel instanceof Button) {
						btn_cancel.setText("\u6ce8\u9500");
						btn_cancel.setBackgroundResource(R.drawable.login_icon);
					}
					TVStationExplorer.login = true;
				} else {
					if (btn_cancel instanceof Button) {
						btn_cancel.setText("\u767b\u5f55");
						btn_cancel.setBackgroundResource(R.drawable.no_login_icon);
					}
					TVStationExplorer.login = false;
				}
				// When tab 0 is current, its search image is restored.
				if (TVStationExplorer.instance.currendTab() == 0) {
					TVStationExplorer.instance.showSearchImage();
				}
				
				if(popupListener!=null){
					popupListener.onDismiss();
				}
			}
		});
		
		// onShow fires only after the popup is shown and its dismiss listener is attached.
		if(popupListener!=null){
			popupListener.onShow();
		}
	}

	// 发送密码
	private static void sendPass(Context context) throws Exception {
		StringBuilder bu = new StringBuilder("http://203.0.113.11/lntvclient")
				.append("/android/GetPassword?code=snowwolf&phonenumber=")
				.append(phoneNum.getText()).append("&deviceId=").append(Constant.IMEI)
				.append("&version=").append(Constant.Version).append("&apn=")
				.append(NetworkProber.getNet(TVStationExplorer.instance));
		String loadurl = bu.toString();
		logVerbose("loadurl:", loadurl);
		// post_url runs before the views change, so if it throws, the resend text and password
		// layout stay hidden and no toast appears.
		Constant.post_url(context, loadurl);
		reSendText.setVisibility(View.VISIBLE);
		passLayout.setVisibility(View.VISIBLE);
		Toast.makeText(context, "\u5bc6\u7801\u5df2\u53d1\u9001\u3002", Toast.LENGTH_LONG).show();
	}

	private static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	private static void logVerbose(String msg1, String msg2) {
		// Joins the two parts with three spaces into one verbose log entry.
		Log.v(TAG, msg1 + "   " + msg2);
	}
}
