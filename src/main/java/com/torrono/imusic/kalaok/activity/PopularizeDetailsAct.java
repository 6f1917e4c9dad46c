/*
 * Shows an activity's detail page: the "details_url" extra is passed through ServerAddress.rewrite
 * and loaded into a WebView with caching off. The title is the "details_title" extra, or a default
 * title image when that is missing or blank. With no URL, no WebView is added.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.cyvelix.net.ServerAddress;

/**
 * 
* <br>类描述:活动详情Activity
* <br>功能详细描述:活动详情界面，现实活动详情具体内容
 */
public class PopularizeDetailsAct extends PopularizeMainAct
{
	private String url;
	private String mTitleName;

	@Override
	protected void initData()
	{
		Intent intent = this.getIntent();
		// PopularizeChooseStarsAct sends only "details_url", so that route shows the default title
		// image.
		url = intent.getStringExtra("details_url");
		mTitleName = intent.getStringExtra("details_title");
	}

	@Override
	protected void addTop()
	{

	}

	@Override
	protected void addBottom()
	{

	}

	@Override
	protected void addCentre()
	{
		WebView view = new WebView(mSelf);
		if (url != null)
		{
			// LOAD_NO_CACHE makes the WebView fetch the page from the network instead of using
			// cached copies.
			view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			view.loadUrl(ServerAddress.rewrite(url));
			mCentreContainer.addView(view);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void addTitle()
	{
		super.addTitle();
		// A null or blank title falls back to the title drawable.
		if (mTitleName == null || mTitleName.trim().equals(""))
		{
			setTitleName(null, R.drawable.ack_popularize_details_title);
		} else
		{
			setTitleName(mTitleName, -1);
		}

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

}
