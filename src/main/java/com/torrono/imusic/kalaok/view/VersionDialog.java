/*
 * Builds a version-update dialog from the ack_version_dialog layout, sized from the host
 * activity's display and filled with a numbered list of changes. Every constructor sets the
 * control flag, measures the screen and inflates the layout before any setter can run. show()
 * hides the global control and applies the stored size to the window; dismiss() shows the control
 * again unless setIsShowControl(false) was called. The cancel and update buttons share one click
 * listener.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;

import java.util.ArrayList;

public class VersionDialog extends Dialog {

	private ScrollView mSrvContent;
	private TextView mTvTitle;
	private TextView mTvCancel;
	private TextView mTvUpdate;
	//是否需要显示控制栏
	private boolean mIsNeedShowControl;
	private View.OnClickListener mClickListener;
	
	private int mScreenWidth;
	private int mScreenHeight;
	private Context mContext;
	private LinearLayout mMainLayout;
	
	public VersionDialog(Context context) {
		super(context);
		this.mIsNeedShowControl = true;
		initContext(context);
	}
	
	public VersionDialog(Context context, int theme) {
		super(context, theme);
		this.mIsNeedShowControl = true;
		initContext(context);
	}
	
	public VersionDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mIsNeedShowControl = true;
		initContext(context);
	}
	
	@Override
	public void show()
	{
		AppTools.hideGlobalControl();
		// Applies the stored size to the window, so setWidth/setHeight calls made before show()
		// also resize the window.
		getWindow().setLayout(mScreenWidth, mScreenHeight);
		super.show();
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		if (this.mIsNeedShowControl) {
			AppTools.showGlobalControl();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initContext(Context context)
	{
		mContext = context;
		initWidth(context);
		initMainLayout();
	}
	
	private void initWidth(Context context)
	{
		if(context instanceof Activity)
		{
			DisplayMetrics dpm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dpm);
			mScreenWidth = dpm.widthPixels;
			// Both values come from widthPixels, so the window is laid out as a square of the
			// display width.
			mScreenHeight = dpm.widthPixels;
		
		}
		else
		{
			// MATCH_PARENT is -1, and the 1.2 factor in initMainLayout gives (int)(-1.2) = -1, so
			// the layout height stays MATCH_PARENT.
			mScreenWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			mScreenHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}
	
	private void initMainLayout()
	{
		mMainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_version_dialog"), null);
		// The height is derived from the width, for example a 720 px width gives an 864 px tall
		// layout.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth, (int)(mScreenWidth * 1.2));
		mMainLayout.setLayoutParams(lp);
		
		mTvTitle = (TextView) mMainLayout.findViewById(R.id.tv_title);
		mTvCancel = (TextView) mMainLayout.findViewById(R.id.tv_cancel);
		mTvUpdate = (TextView) mMainLayout.findViewById(R.id.tv_update);
		mSrvContent = (ScrollView) mMainLayout.findViewById(R.id.srv_version);
		
		setContentView(mMainLayout);
	}
	
	public void setWidth(int width)
	{
		mScreenWidth = width;
		// Both stored dimensions are written, so a setWidth call also reapplies the current
		// height.
		ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
		if (lp == null)
		{
			lp = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		}
		else
		{
			lp.width = mScreenWidth;
			lp.height = mScreenHeight;
		}
		mMainLayout.setLayoutParams(lp);
	}
	
	public void setHeight(int height)
	{
		mScreenHeight = height;
		ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
		if (lp == null)
		{
			lp = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		}
		else
		{
			lp.width = mScreenWidth;
			lp.height = mScreenHeight;
		}
		mMainLayout.setLayoutParams(lp);
	}
	
	public void setVersionTitle(String title)
	{
		mTvTitle.setText(title);
	}
	
	public void setIsShowControl(boolean isShow)
	{
		this.mIsNeedShowControl = isShow;
	}
	
	public void setViewClickListener(View.OnClickListener clickListener)
	{
		this.mClickListener = clickListener;
		mTvCancel.setOnClickListener(this.mClickListener);
		// Both buttons report to the same listener, which has to tell them apart by view.
		mTvUpdate.setOnClickListener(this.mClickListener);
	}
	
	
	/**
	 * A null or empty list adds nothing, and each call appends new lines after any added before.
	 * The ScrollView's first child is cast to LinearLayout, so the layout must keep that
	 * structure.
	 */
	public void setVersionContent(ArrayList<String> content)
	{
		if(content != null && content.size() > 0)
		{
			LinearLayout layoutContent = (LinearLayout) mSrvContent.getChildAt(0);
			
			TextView textView = getOneText("卡拉OK已推出了新版,便于您的使用体验,请升级!");
			if(textView != null)
			{
				layoutContent.addView(textView);
			}
			textView = getOneText("更新内容如下:");
			if(textView != null)
			{
				layoutContent.addView(textView);
			}
			
			int size = content.size();
			for(int i = 0; i < size; i++)
			{
				// Numbering starts at 1 and follows list position, so an empty entry is skipped
				// but still uses up its number.
				textView = getOneText((i + 1) + "、" + content.get(i));
				if(textView != null)
				{
					layoutContent.addView(textView);
				}
			}
		}
	}

	private TextView getOneText(String text)
	{
		TextView t = null;
		// Returns null for empty text, which is why callers check before adding. The padding
		// values are raw pixels.
		if(!AppTools.isNull(text))
		{
			t = new TextView(mContext);
			t.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			t.setPadding(15, 5, 15, 5);
			t.setText(text);
		}
		return t;
	}
}
