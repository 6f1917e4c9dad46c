/*
 * Shows one notification message: initData reads the "title" and "message" extras from the
 * launching Intent, addTitle puts the title text in the title bar, and addCentre shows the message
 * in a scrollable TextView in the centre container. The top and bottom areas are left empty.
 * addTitle and addCentre read the fields that initData fills, so they show nothing unless initData
 * has run first.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 
 * <br>类描述:消息详情Activity
 * <br>功能详细描述:消息详情显示Activity展示类
 */
public class NotifyCenterMessageAct extends PopularizeMainAct
{
	/**
	 * Title text from the "title" extra, or null when the launching Intent has no such extra.
	 */
	private String mTitleName;
	private String mMessage;

	@Override
	protected void initData()
	{
		Intent intent = this.getIntent();
		mTitleName = intent.getStringExtra("title");
		mMessage = intent.getStringExtra("message");
	}

	@Override
	protected void addTitle()
	{
		super.addTitle();
		// Uses the text form of the title, with -1 in the image slot, the same way
		// PopularizeDetailsAct passes a non-empty title.
		setTitleName(mTitleName, -1);
	}

	@Override
	protected void addTop()
	{

	}

	@Override
	protected void addCentre()
	{
		// The ScrollView lets a message longer than the screen scroll; it holds a single child,
		// the TextView.
		ScrollView mScroll = new ScrollView(mSelf);
		android.widget.FrameLayout.LayoutParams con = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mScroll.setLayoutParams(con);
		// Padding is in raw pixels, so its on-screen size varies with screen density.
		mScroll.setPadding(15, 15, 15, 15);
		TextView message = new TextView(mSelf);
		message.setText(mMessage);
		// setTextSize(float) is in scaled pixels (sp), so the text follows the user's font-size
		// setting.
		message.setTextSize(18);
		message.setTextColor(Color.BLACK);
		android.widget.FrameLayout.LayoutParams con1 = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		message.setLayoutParams(con1);
		mScroll.addView(message);
		mCentreContainer.addView(mScroll);
	}

	@Override
	protected void addBottom()
	{

	}

}
