/*
 * Fragment page with a title bar above a WebView. On its first onActivityCreated it reads the
 * address and title from mHoldeBundle under web_uri and web_title, loads the page and sets the
 * title. The menu button is wired to the host activity's menuClickListener. The image and HTTP
 * callbacks required by MainFragment are left empty.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.cyvelix.net.ServerAddress;

import org.apache.http.Header;

public class WebTitleAct extends MainFragment implements View.OnClickListener {
	public static final String KEY_WEB_URI = "web_uri", KEY_WEB_TITLE = "web_title";
	private RelativeLayout mMainLayout;
	private String mURI;
	private String mTitle;
	/**Is Create this activity?*/
	private boolean mIsCreate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This flag, set only in onCreate, makes setup run once per fragment instance, not each
		// time the activity is recreated around it.
		mIsCreate = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_web_title_main"), null);
		return mMainLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mIsCreate){
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initData(){
		// Without a holder bundle, both fields stay null, and neither the page nor the title is
		// set.
		if(mHoldeBundle != null){
			mURI = mHoldeBundle.getString(KEY_WEB_URI);
			mTitle = mHoldeBundle.getString(KEY_WEB_TITLE);
		}
	}
	
	private void initView(){
		// The page loads only when AppTools.isNull does not report the URI. The address is
		// rewritten through ServerAddress first, and no cache is used.
		if(!AppTools.isNull(mURI)){
			WebView wv = (WebView) mMainLayout.findViewById(R.id.wb_main);
			//能够执行javascript脚本
			wv.getSettings().setJavaScriptEnabled(true);
			//不使用缓存
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.loadUrl(ServerAddress.rewrite(mURI));
		}
		if(!AppTools.isNull(mTitle)){
			CommonUI.setTextViewString(mMainLayout, R.id.tv_title, mTitle);
		}
	}
	
	private void initListener(){
		// The menu button goes to the host's menuClickListener, not to this fragment's onClick.
		mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(mAct.menuClickListener);
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_menu) {//退出
			this.onBackPressed();
		}
	}
	
	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
	}

	@Override
	public void onFHttpRespondContent(int flag, int statusCode, String content, Header[] header,
			Object tag) {
		
	}

	@Override
	public void onFException(int flag, Exception e, Object tag) {
		
	}
	
}
