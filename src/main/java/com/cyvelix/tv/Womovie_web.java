/*
 * Hosts a web page inside a tab of the TVStationExplorer/Tab_Channels screen, chosen by the "url"
 * extra, and sets the host's title from that URL. Page script can read a device identifier and
 * today's stored step count through a JavaScript bridge. The pedometer service writes those step
 * counts, and this activity starts it. Image picks for page file inputs go through a chooser and
 * come back in onActivityResult. The Back key sends the host to a tab that also depends on the
 * starting URL.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyvelix.service.PedometerService;
import com.cyvelix.mode.Channel;
import com.cyvelix.net.ServerAddress;

public class Womovie_web extends ActivityGroup {
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	/**
	 * Pending upload callback from the page; openFileChooser sets it and onActivityResult answers
	 * and clears it.
	 */
	ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;
	protected String path;
	protected WebView webView;
	protected ProgressBar pb;
	private Handler handler;
	/**
	 * Static handle set in onCreate; Pedometer reads preferences through it rather than through
	 * this.
	 */
	public static Womovie_web instence;
	private String dateCount;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);

		// Inflated with the parent's context because this activity runs inside an ActivityGroup.
		View view = LayoutInflater.from(getParent()).inflate(R.layout.womovie, null);
		setContentView(view);
		handler = new Handler(getMainLooper());
		instence = this;
		startService(new Intent(this, PedometerService.class));

		// The intent must carry a non-null "url" extra, since equals is called on path right away
		// and again on Back.
		path = getIntent().getStringExtra("url");
		// Each known URL gets its own fixed title; any other URL falls through to the final
		// default title. The same URL comparisons reappear in onKeyUp.
		if (path.equals(TVStationExplorer.EDU_URL)) {
			TVStationExplorer.instance.showTitle("公务员查询");
		} else if (path.equals(TVStationExplorer.GAOKAO_URL)) {
			TVStationExplorer.instance.showTitle("报考查询");
		} else if (path.equals(TVStationExplorer.TIAN_SHANG_DIAO_XIAN_BING_URL)) {
			TVStationExplorer.instance.showTitle("天上掉馅饼");
		} else if (path.equals(TVStationExplorer.instance.adUrl)) {
			TVStationExplorer.instance.showTitle("");
		} else if (path.equals(TVStationExplorer.KAOYAN_URL)) {
			TVStationExplorer.instance.showTitle("考研查询");
		} else {
			TVStationExplorer.instance.showTitle("沃影订票");
		}

		TVStationExplorer.instance.initGoBackView();

		Log.e("path", path);
		pb = (ProgressBar) findViewById(R.id.web_pb);
		webView = (WebView) this.findViewById(R.id.womovie_webview);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setPluginsEnabled(true);// 设置是否能添加插件
		// Exposes this activity to page script under the name "login", so the annotated Pedometer
		// method can be called from JavaScript.
		webView.addJavascriptInterface(this, "login");
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.getContentHeight();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// the upload page and video files open in an external app
				if (url.equals("http://203.0.113.10/ugc/activity/skypie/upload/upload.jsp") || url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1 || url.indexOf(".flv") != -1) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else
					view.loadUrl(url);

				// Returning true tells the WebView the URL was handled here, in either branch.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are not loaded.
				handler.cancel();
			}
		});
		// Only the first load goes through ServerAddress.rewrite; later navigations use the raw
		// URL.
		webView.loadUrl(ServerAddress.rewrite(path));
	}

	@JavascriptInterface
	public String Pedometer() {

		// Builds a year+month+day key; Time.month is zero-based, so month index 2 becomes "03",
		// and day 5 becomes "05".
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		int day = time.monthDay;

		dateCount = year + "" + String.format("%02d", month) + String.format("%02d", day);

		// Reads the "stepCount" preferences, keyed by that date string; a day with no entry yields
		// 0.
		SharedPreferences preferences = instence.getSharedPreferences("stepCount", MODE_PRIVATE);
		int countStep = preferences.getInt(dateCount, 0);
		// Returns the device id and the step count joined by "#$#", e.g. "<id>#$#1200".
		return getPhoneInfo(this) + "#$#" + String.valueOf(countStep);
	}

	public static String getPhoneInfo(Context context) {
		// Needs phone-state permission; getDeviceId can return null on devices without one.
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		String deviceId = mTelephonyMgr.getDeviceId();

		return deviceId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Acts only while a file request from the page is pending.
		if (mUploadMessage == null) {
			return;
		}
		// A cancelled or failed pick still sends null, so the page's callback is always answered.
		Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
		mUploadMessage.onReceiveValue(result);
		// Cleared so a later result cannot reach an already answered callback.
		mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TVStationExplorer.instance.initGoBackViewBack();
			// Where Back leads depends on the URL the page was opened with, mirroring the title
			// choice in onCreate.
			if (path.equals(TVStationExplorer.EDU_URL) || path.equals(TVStationExplorer.GAOKAO_URL) || path.equals(TVStationExplorer.KAOYAN_URL)) {

				// There is no break, so gotoChannel runs for every channel with that name.
				for (int i = 0; i < TVStationExplorer.instance.channelList.size(); i++) {
					if (TVStationExplorer.instance.channelList.get(i).getName().equals("教育")) {
						Channel channel = TVStationExplorer.instance.channelList.get(i);
						Tab_Channels.instance.gotoChannel(channel);
					}
				}
			} else if (path.equals(TVStationExplorer.TIAN_SHANG_DIAO_XIAN_BING_URL)) {
				Tab_Channels.instance.gotoChannelsGrid();
			} else if (path.equals(TVStationExplorer.instance.adUrl)) {
				Tab_Channels.instance.gotoChannel(Tab_Channels.instance.channel);
			} else {
				Tab_Channels.instance.backtoMediaInfo(Constant.final_media);
			}
			// Back is always consumed; the page also steps back in its own history if it can.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// Only image content is offered, whatever acceptType the page asks for.
			i.setType("image/*");
			Womovie_web.this.startActivityForResult(Intent.createChooser(i,
					"完成操作需要使用"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			Womovie_web.this.startActivityForResult(Intent.createChooser(i,
					"完成操作需要使用"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			Womovie_web.this.startActivityForResult(Intent.createChooser(i,
					"完成操作需要使用"), FILECHOOSER_RESULTCODE);

		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Progress runs from 0 to 100 as the page loads.
			pb.setProgress(progress);
			pb.postInvalidate();

		}

	}

	public void startFunction() {

		System.out.println("-----startFunction-------关闭浏览器-------");
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Needs the KILL_BACKGROUND_PROCESSES permission and affects that package only while it
		// runs in the background.
		am.killBackgroundProcesses("com.android.browser");
	}

}
