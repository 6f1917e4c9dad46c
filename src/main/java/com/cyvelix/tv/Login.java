/*
 * Shows a login popup, asks the server to send a password, submits the phone number and password
 * on a background thread, and reports the result through a main-thread Handler. The popup's views
 * live in static fields shared by showWindow, its click listeners, sendPass and the handler, so
 * showWindow must run before any of them is used. A successful login sets TVStationExplorer.login,
 * re-checks the state with isLogined and closes the popup. The dismiss listener then relabels the
 * button that opened the popup from that flag.
 */
package com.cyvelix.tv;

import android.app.Activity;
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
import com.cyvelix.util.GetUrl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;

public class Login extends Activity {

  public static final String TAG = "Login";

  private static LinearLayout passLayout;
  private static Button loginButton;



  private static Button btn_cancel;

  private static int pheight;

  static EditText phoneNum;
  static EditText passWord;
  static TextView reSendText;

  private static PopupWindow popupWindow;
  /**
   * With a single worker thread, login requests run one at a time in the order they were
   * submitted.
   */
  static ExecutorService executorService = Executors.newFixedThreadPool(1);
  static AlertDialog.Builder alert;

  public Login() {
  }

  public static void closeWindow() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }

  public static void isLogined() {// 查询登录状态方法
    String path =
        "http://203.0.113.11/lntvclient/android/IsLogin?code=snowwolf&deviceId=" + Constant.IMEI
            + "&phonenumber=" + Constant.PHONE_NUM + "&version=" + Constant.Version
            + "&apn=" + NetworkProber.getNet(TVStationExplorer.instance);
    SingFinalBitmap.getfh().get(path, new AjaxCallBack<String>() {

      @Override
      public void onSuccess(String login) {
        // A reply of "no" leaves the flag unchanged and skips changeLogin. Any other reply sets
        // login to true only when the parsed Video carries that exact logged-in text, and then the
        // server's phone number replaces Constant.PHONE_NUM.
        if (!login.equals("no")) {
          Video video = VideoResolver.resolveVideo(login);// 返回的数据
          if (video != null) {
            if (video.getLogin() != null && video.getLogin().equals("用户已登录")) {
              TVStationExplorer.login = true;// 已登录
              Constant.PHONE_NUM = video.getPhoneNum();
            } else {
              TVStationExplorer.login = false;// 未登录
            }
          } else {
            TVStationExplorer.login = false;
          }

          // This runs for both outcomes, so the main screen always reflects the flag just written.
          TVStationExplorer.instance.changeLogin();
        }
      }
    });
  }

  /** 登录界面 */
  public static void showWindow(final Context context, View parent) {
    // The parent view must be a Button or this cast throws. Its label switches to cancel while the
    // popup is open.
    btn_cancel = (Button) parent;// 取得登录按钮
    // Clearing the field first makes the null check below always pass, so each call inflates a
    // fresh layout and rebinds every static view.
    popupWindow = null;
    if (popupWindow == null) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.login, null);

      SharedPreferences sharedPreferences =
          layout.getContext().getSharedPreferences("wideandhigh", Context.MODE_PRIVATE);
      // Both stored sizes default to 0 when they are absent, which gives the popup the full
      // display height and no vertical offset.
      int height = sharedPreferences.getInt("tahosth", 0);
      pheight = sharedPreferences.getInt("pheight", 0);
      Button btn_getpass = (Button) layout.findViewById(R.id.login_getpass);
      loginButton = (Button) layout.findViewById(R.id.login_btn);
      phoneNum = (EditText) layout.findViewById(R.id.login_phone);
      passWord = (EditText) layout.findViewById(R.id.login_pass);
      reSendText = (TextView) layout.findViewById(R.id.loginText2);
      passLayout = (LinearLayout) layout.findViewById(R.id.submit_pass_layout);
      alert = new AlertDialog.Builder(context);
      // 获取密码的方法
      btn_getpass.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          // Any non-empty number is enough to request a password, while logging in needs exactly
          // 11 characters.
          if (phoneNum.getText().length() > 0) {
            try {

              // If sendPass throws, the trace is printed and the password fields stay hidden.
              sendPass(context);

            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            alert.setMessage("请输入手机号码！");
            alert.setPositiveButton("确定", null);
            alert.create();
            alert.show();
          }
        }
      });

      // 登录的方法
      loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (phoneNum.getText().length() == 11) {
            if (passWord.getText().length() > 0) {
              // 保存手机号码
              SharedPreferences loadsettings =
                  context.getSharedPreferences("phoneNum", context.MODE_PRIVATE);
              SharedPreferences.Editor loadeditor = loadsettings.edit();
              loadeditor.putString("phoneNum", phoneNum.getText().toString());
              // commit writes synchronously, so the number is saved before the request is queued.
              loadeditor.commit();
              // The Thread object serves only as a Runnable that the pool worker runs. The
              // response goes through handler so that the dialogs are shown on the main thread.
              executorService.submit(new Thread() {
                @Override
                public void run() {
                  String path = "http://203.0.113.11/lntvclient";
                  String url =
                      path + "/android/Login?phonenumber=" + phoneNum.getText() + "&deviceId="
                          + Constant.IMEI + "&password=" + Uri.encode(passWord.getText().toString()) + "&code="
                          + "snowwolf&version=" + Constant.Version + "&APN="
                          + NetworkProber.getNet(TVStationExplorer.instance);

                  String response = null;
                  response = GetUrl.doGet(TVStationExplorer.instance, url);
                  Message msg = new Message();
                  msg.what = 1;
                  msg.obj = response;
                  handler.sendMessage(msg);
                }
              });
            } else {
              alert.setMessage("请输入密码！");
              alert.setPositiveButton("确定", null);
              alert.create();
              alert.show();
            }
          } else {
            alert.setMessage("请输入正确的手机号码！");
            alert.setPositiveButton("确定", null);
            alert.create();
            alert.show();
          }
        }
      });

      // For example, a 1280 px display with tahosth 100 and pheight 800 gives 1280 - 300 + 65 =
      // 1045 px.
      int h1 = wm.getDefaultDisplay().getHeight() - height * 3 + pheight * 65 / 800;
      int w1 = wm.getDefaultDisplay().getWidth();
      popupWindow = new PopupWindow(layout, w1, h1);
    }

    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // The vertical offset scales with pheight, for example 16 px when pheight is 800.
    popupWindow.showAtLocation(loginButton, Gravity.CENTER, 0, pheight * 16 / 800);


    btn_cancel.setText("取消");
    btn_cancel.setBackgroundResource(R.drawable.cancel_icon);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        // Nulling the field lets closeWindow skip a popup that is already dismissed.
        popupWindow = null;
        if (TVStationExplorer.login) {
          btn_cancel.setText("注销");
          btn_cancel.setBackgroundResource(R.drawable.login_icon);
          TVStationExplorer.login = true;
        } else {
          btn_cancel.setText("登录");
          btn_cancel.setBackgroundResource(R.drawable.no_login_icon);
          TVStationExplorer.login = false;
        }
        // 搜索框的背景显示
        if (TVStationExplorer.instance.currendTab() == 0) {
          TVStationExplorer.instance.showSearchImage();
        }
      }
    });
  }

  /** 发送密码 */
  private static void sendPass(Context context) throws Exception
  {
    String loadurl =
        "http://203.0.113.11/lntvclient" + "/android/GetPassword?code=snowwolf&phonenumber="
            + phoneNum.getText() + "&deviceId=" + Constant.IMEI + "&version=" + Constant.Version
            + "&apn=" + NetworkProber.getNet(TVStationExplorer.instance);
    logVerbose("loadurl:", loadurl);
    // The password field and resend text are revealed only if post_url returns without throwing.
    Constant.post_url(context, loadurl);

    reSendText.setVisibility(View.VISIBLE);
    passLayout.setVisibility(View.VISIBLE);
    Toast.makeText(context, "密码已发送。", Toast.LENGTH_LONG).show();

  }

  private static void logInfo(String info) {
    Log.i(TAG, info);
  }

  private static void logVerbose(String method, String msg) {
    Log.v(TAG, method + "   " + msg);
  }

  /***
   * 登录结果的处理
   */
  static Handler handler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 1:
          String s = msg.obj.toString();
          // The match is exact, including the two spaces. Any other reply is reported as a wrong
          // password.
          if ("Login  OK".equals(s)) {
            // 登录成功
            TVStationExplorer.login = true;
            alert.setMessage("登录成功！");
            alert.setPositiveButton("确定", null);
            alert.create();
            alert.show();
            // isLogined refreshes the flag and phone number from the server. closeWindow then
            // dismisses the popup, which triggers the dismiss listener to relabel the button.
            isLogined();
            Login.closeWindow();

          } else {
            // 登录失败
            alert.setMessage("密码错误！");
            alert.setPositiveButton("确定", null);
            alert.create();
            alert.show();

          }
          break;

        default:
          break;
      }
      super.handleMessage(msg);
    }
  };
}
