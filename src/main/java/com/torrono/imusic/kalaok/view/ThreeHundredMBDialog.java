/*
 * Shows an HTML page in a full-screen dialog whose only content is a WebView. load(imgPath, html)
 * first rewrites size placeholders in the markup to fit the device screen, then hands it to the
 * WebView. When the page finishes loading, the dialog shows itself if an activity is still
 * attached; otherwise it hands the HTML to MusicControllerServices. Links tapped in the page are
 * routed by substring to app screens or actions, and most of them dismiss the dialog. show() locks
 * the global control through AppTools and dismiss() unlocks the global view.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SpaceAccountActivity;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.Home;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreeHundredMBDialog extends Dialog
{
	private static final String ENCODING = "utf-8";
	private WebView mWebView;
	private Activity mAct;
	private String mHtml;

	public ThreeHundredMBDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.mAct = (Activity) context;
		this.initView();
	}

	public ThreeHundredMBDialog(Context context, int theme)
	{
		super(context, theme);
		this.mAct = (Activity) context;
		this.initView();
	}

	public ThreeHundredMBDialog(Context context)
	{
		super(context);
		this.mAct = (Activity) context;
		this.initView();
	}
	
	/**
	 * Once this is cleared, a later page finish passes mHtml to MusicControllerServices instead of
	 * showing this dialog.
	 */
	public void cleanAct() {
		this.mAct = null;
	}

	private void initView()
	{
		this.mWebView = new WebView(this.mAct);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.mWebView.setLayoutParams(params);
		WebSettings settings = this.mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(ENCODING);
		this.mWebView.requestFocus();
		this.mWebView.setWebViewClient(this.mWebViewClient);
		
		// Returns false so the WebView still receives the touch after the music control is hidden.
		this.mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MusicControllerServices.getInstance().setVisiable(View.GONE);
				return false;
			}
		});
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url)
		{
			MusicControllerServices.getInstance().setVisiable(View.GONE);
			// Within this class show() is called only here, so a page loaded through load() is
			// what makes the dialog appear.
			if (null != mAct) {
				show();				
			} else {
				MusicControllerServices.getInstance().startThreeHundredMB(mHtml);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}

		@Override
        public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean flag = false;
			// The do/while(false) lets an empty url break out early and return false, which leaves
			// the WebView to handle it itself.
			do
			{
				if (AppTools.isNull(url))
					break;

				// every non-empty url is consumed here
				flag = true;

				if (url.startsWith("http://"))
				{
					load(url);
				}
				else if (url.contains("LoginAct"))
				{
					Intent intent = new Intent(mAct, LoginTypeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Home.getInstance(mAct).getHomeInterface().stopLightConect();
					mAct.startActivity(intent);
					dismiss();
				}
				else if (url.contains("BundlingAct"))
				{
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceAccountActivity.class);
					dismiss();
				}
				else if (url.contains("RecordAct"))
				{
					startMainActivity(23);
					dismiss();
				}
				else if (url.contains("HomeAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_1);
					dismiss();
				}
				else if (url.contains("AlbumsAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_2);
					dismiss();
				}
				else if (url.contains("MVAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_3);
					dismiss();
				}
				else if (url.contains("TopListAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_4);
					dismiss();
				}
				else if (url.contains("ActivityAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_5);
					dismiss();
				}
				else if (url.contains("UserNewsAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_6);
					dismiss();
				}
				else if (url.contains("NotifyAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_8);
					dismiss();
				}
				else if (url.contains("MoreAct"))
				{
					startMainActivity(R.drawable.ack_n_menu_10);
					dismiss();
				}
				else if (url.contains("MyZoneAct"))
				{
					startMainActivity(22);
					dismiss();
				}
				else if (url.contains("ShareAct")) {
					// Removes every "ShareAct?shareInfo=" occurrence but keeps any text before it,
					// such as a scheme prefix.
					String shareInfo = url.replaceAll("ShareAct\\?shareInfo=", "").trim();
					if (null == mAct) {
						MusicControllerServices.getInstance().startThreeHundredMB(mHtml);
						dismiss();
					} else {
						// When the user is not logged in, the login screen opens and the dialog
						// stays open.
						if (!Home.getInstance(mAct).getHomeModel().isLogin()) {
							Intent intent = new Intent(mAct, LoginTypeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Home.getInstance(mAct).getHomeInterface().stopLightConect();
							mAct.startActivity(intent);
						} else {
							ShareApp share = new ShareApp(mAct, shareInfo);
							share.showAtLocation(mAct.getWindow().getDecorView(), Gravity.BOTTOM, 0,0);
							dismiss();
						}						
					}											
				} 
				else if (url.contains("CloseView")) {
					dismiss();
				}
				else if (url.contains("PlayAct")) {
					// consumed without further action
				}
				
			} while (false);

			return flag;
		}

		// The menu bundle is stored both on Home and in the intent extras, and the "check_crbt"
		// flag is added only for the ack_n_menu_7 id.
		private void startMainActivity(int itemID)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", itemID);
			if (itemID == R.drawable.ack_n_menu_7)
			{
				bundle.putInt("check_crbt", 1);
			}
			Intent intent = new Intent(mAct, MainActivity.class);
			Home.getInstance(mAct).setMenuBundle(bundle);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(mAct).getHomeInterface().stopLightConect();
			mAct.startActivity(intent);
		}
	};

	public void load(String url)
	{
		this.mWebView.loadUrl(url);
	}
	
	public void load(String imgPath, String html)
	{
		// mHtml keeps the rescaled markup so it can be passed to MusicControllerServices when no
		// activity is attached.
		this.mHtml = resetLength(html);
		this.mWebView.loadDataWithBaseURL(null, mHtml, "text/html", ENCODING, null);
	}
	
	/**
	 * Each placeholder value is read first; if any of the six size values is 0 or missing, the
	 * product is 0 and the HTML is returned unchanged. Example: 720x1280 px at density 2 with a 50
	 * px status bar gives mWidth 360 and mHeight 615 dp. With totalWidth 320, totalHeight 480,
	 * imgWidth 300, imgHeight 400, buttonWidth 100, buttonHeight 40 and fontSize 16, the results
	 * are font 18.0px, times min(1.2, 615/480=1.28125)=1.2, image width=360.0 and height=480.0,
	 * and buttons 112.5px by 51.25px.
	 */
	private String resetLength(String html)
	{
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		// Falls back to 40 px when the system has no status_bar_height dimension.
		int mBarHeight = resourceId  == 0 ? 40 : Resources.getSystem().getDimensionPixelSize(resourceId);
		
		int mWidth = px2dip(mAct, AppTools.getScreenWidth(mAct));
		int mHeight = px2dip(mAct, AppTools.getScreenHeight(mAct) - mBarHeight);
		
		float totalWidth = getReplaceLength(html, "\\{totalWidth=[0-9]{1,3}\\}");
		float totalHeight = getReplaceLength(html, "\\{totalHeight=[0-9]{1,3}\\}");
		float imgWidth = getReplaceLength(html, "\\{imgWidth=[0-9]{1,3}\\}");
		float imgHeght = getReplaceLength(html, "\\{imgHeight=[0-9]{1,3}\\}");
		float btnWidth = getReplaceLength(html, "\\{buttonWidth=[0-9]{1,3}\\}");
		float btnHeight = getReplaceLength(html, "\\{buttonHeight=[0-9]{1,3}\\}");
		float fontSize = getReplaceLength(html, "\\{fontSize=[0-9]{1,3}\\}");
		float times = 1f;
		if (totalWidth * totalHeight * imgWidth * imgHeght * btnWidth * btnHeight != 0) {
			fontSize = fontSize / totalWidth * mWidth;
			
			// The height term reduces to mHeight / totalHeight, so the image scales by whichever
			// screen ratio is smaller and keeps its aspect ratio.
			times = Math.min(mWidth/imgWidth, mHeight * (imgHeght / totalHeight) / imgHeght);
			imgWidth *= times;
			imgHeght *= times;
			
			btnWidth = mWidth * (btnWidth / totalWidth);
			btnHeight = mHeight * (btnHeight / totalHeight);
			
			// Only the image, button and font placeholders are substituted; the totalWidth and
			// totalHeight tokens stay in the text.
			html = html.replaceAll("\\{imgWidth=[0-9]{1,3}\\}", "width="+imgWidth);
			html = html.replaceAll("\\{imgHeight=[0-9]{1,3}\\}", "height="+imgHeght);
			html = html.replaceAll("\\{buttonWidth=[0-9]{1,3}\\}", String.valueOf(btnWidth) + "px");
			html = html.replaceAll("\\{buttonHeight=[0-9]{1,3}\\}", String.valueOf(btnHeight) + "px");
			html = html.replaceAll("\\{fontSize=[0-9]{1,3}\\}", String.valueOf(fontSize) + "px");
		}
		
		return html;
	}
	
	/**
	 * 获取字段值
	 * @param init
	 * @param regex
	 */
	private String getReplaceStr(String init, String regex) {
		// Returns the whole first match, for example "{totalWidth=320}", or null when nothing
		// matches.
		String result = null;
		
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(init);
		if (m.find()) {
			result = m.group(0);
		}
		
		return result;
	}
	
	/**
	 * 获取替换字段的数值
	 * @param init 所要替换的字符串{totalWidth=320}
	 * @param regex 正则表达式 \\{totalWidth=[0-9]{1,3}\\}
	 */
	private int getReplaceLength(String init, String regex) {
		// The digits pattern allows one to three digits, so values run from 0 to 999, and 0 is
		// returned when the placeholder is missing.
		int length = 0;
		
		String replaceStr = getReplaceStr(init, regex);
		if (null != replaceStr) {
			Pattern pChild = Pattern.compile("[0-9]{1,3}");
			Matcher mChild = pChild.matcher(replaceStr);
			if (mChild.find()) {
				String resultChild = mChild.group();
				length = Integer.parseInt(resultChild);
			}
		}
		
		return length;
	}

	@Override
	public void show()
	{
		super.show();
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The WebView becomes the window content only after super.show(), and the MATCH_PARENT
		// layout lets it fill the window.
		this.getWindow().setContentView(this.mWebView);
		AppTools.setGlobalControlIsLock(true);
	}
	
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		AppTools.setGlobalViewIsLock(false);
	}

	public int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest, for example 180 dp at density 2 gives
		// 360 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse, for example 720 px at density 2 gives 360 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
