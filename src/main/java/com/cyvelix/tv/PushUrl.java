package com.cyvelix.tv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.cyvelix.net.ServerAddress;

public class PushUrl extends Activity {
	WebView web;
	MyWebViewClient myWebView;
	String webS;
	ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_link);
		web = (WebView) findViewById(R.id.push_webViwe);
		Intent i=getIntent();
		 webS = i.getStringExtra("webUrl");
		// 设置WebView属性，能够执行Javascript脚本
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(ServerAddress.rewrite(webS.startsWith("http") ? webS : "http://" + webS));
	    myWebView = new MyWebViewClient();
		web.setWebViewClient(myWebView);
		WebSettings ws = web.getSettings();
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);

		/**
		 * 解决点击返回键返回上一页而不是跳转到activity
		 */
		web.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN keeps one press from being handled twice. Back with
				// no history closes the activity; other keys go on to the page.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& web.canGoBack()) {
						web.goBack(); // goBack()表示返回WebView的上一页面
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						PushUrl.this.finish();
					}
				}
			
				// Returning true for back on both down and up events keeps the activity's own back
				// handling from also running; other keys return false and reach the page.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		//显示进度条
		onCreateDialog(1).show();
		
	}	
	/**
	 * 创建progressDialog窗口
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new ProgressDialog(this); 
		// 设置提示信息 
		dialog.setMessage("正在加载，请稍候！"); 
		// 设置进度条是否为不明确 
		dialog.setIndeterminate(true); 
		// 设置进度条是否可以按退回键取消 
		dialog.setCancelable(true); 
		return dialog;
	}
 
	@Override
	protected void onPause() {
		super.onPause();
	};
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this same view and returning true keeps navigation inside the
			// WebView instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			//加载页面失败就取消加载动画
			dialog.dismiss();
		}
	}
}
