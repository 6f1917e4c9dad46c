/*
 * Full-screen page that shows the web address passed in the "URL" extra in a WebView filling the
 * centre container of the PopularizeMainAct layout. The title, top and bottom hooks add nothing.
 */
package com.torrono.imusic.kalaok.activity;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.cyvelix.net.ServerAddress;

public class WebAct extends PopularizeMainAct {
	private String url;
	
	@Override
	protected void initData() {
		super.initData();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
		url = this.getIntent().getStringExtra("URL");
		// A missing or blank URL closes the page, so there is nothing to load.
		if (url == null || url.trim().equals("")) {
			finish();
		}
	}
	
	@Override
	protected void addTitle() {
		
	}
	
	@Override
	protected void addTop() {
		
	}
	
	@Override
	protected void addCentre() {
		WebView wb = new WebView(mSelf);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		wb.setLayoutParams(params);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setCacheMode(2);
		mCentreContainer.addView(wb);
		// The address is passed through ServerAddress.rewrite before loading, with JavaScript on.
		wb.loadUrl(ServerAddress.rewrite(url));
	}
	
	@Override
	protected void addBottom() {
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.popularize_title_back) {//退出
			onBackPressed();
		}
	}
}
