/*
 * Full-screen dialog built around an inflated layout with a title, cancel icon, progress bar and
 * percentage text. The content view is created in the constructor, so the setters work before
 * show(). show() hides the app's global control through AppTools before the dialog appears.
 * dismiss() shows that control again unless setIsShowControl(false) was called.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;

public class ProgressDialog extends Dialog {
	private int mScreenWidth;
	private int mScreenHeight;
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * When false, dismiss leaves the global control hidden.
	 */
	private boolean mIsNeedShowControl = true;
	
	private LinearLayout mMainLayout;
	
	private TextView mTitleText;
	private ImageView mCancleImage;
	private LinearLayout mHintLayout;
	private TextView mProgressText;
	private SeekBar mSBProgress;

	private View.OnClickListener mListener;

	public ProgressDialog(Context context) {
		super(context);
		initContext(context);
		
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		initContext(context);
	}

	@Override
	public void show() {
		AppTools.hideGlobalControl();
		// Sizes the window to the screen measured at construction.
		this.getWindow().setLayout(mScreenWidth, mScreenHeight);
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (mIsNeedShowControl) {
			AppTools.showGlobalControl();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes for the keyboard and keeps it hidden when the dialog opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initContext(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		
		initWidth(context);
		initMainLayout();
		
		setContentView(mMainLayout);
		
		initView();
	}
	
	private void initWidth(Context context) {
		// Only an Activity gives access to its window manager here; otherwise -1, the value of
		// MATCH_PARENT, makes the layout fill its parent.
		if (context instanceof Activity) {
			DisplayMetrics dpm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dpm);
			mScreenWidth = dpm.widthPixels;
			mScreenHeight = dpm.heightPixels;
		} else {
			mScreenWidth = -1;
			mScreenHeight = -1;
		}
	}
	
	private void initMainLayout() {
		// The layout is looked up by resource name at runtime, and its root must be a
		// LinearLayout.
		mMainLayout = (LinearLayout)mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_progress_dialog"), null);
		ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		mMainLayout.setLayoutParams(lp);
	}
	
	private void initView() {
		mTitleText = (TextView)mMainLayout.findViewById(R.id.tv_title);
		mCancleImage = (ImageView)mMainLayout.findViewById(R.id.iv_cancel);
		mHintLayout = (LinearLayout)mMainLayout.findViewById(R.id.layout_hint);
		mProgressText = (TextView)mMainLayout.findViewById(R.id.tv_progress);
		mSBProgress = (SeekBar)mMainLayout.findViewById(R.id.n_seekbar);
	}
	
	public void setIsShowControl(boolean isShow) {
		mIsNeedShowControl = isShow;
	}
	
	public void setCancelImageIsShow(boolean isShow) {
		if (isShow) {
			mCancleImage.setVisibility(View.VISIBLE);
		} else {
			mCancleImage.setVisibility(View.GONE);
		}
	}
	
	public void setTitleString(String text) {
		if (text != null) {
			mTitleText.setText(text);
		}
	}
	
	public void setProgress(int position, int total) {
		if (mSBProgress != null) {
			// Max is set before progress so the position is not clamped against an old maximum.
			mSBProgress.setMax(total);
			mSBProgress.setProgress(position);
		}
		if (mProgressText != null) {
		    // Multiplying by 1.0 forces floating division, so 30 of 120 gives 0.25 and the text 25
		    // / 100. With total 0, position 0 gives NaN, which casts to 0, and any other position
		    // gives Infinity, which casts to Integer.MAX_VALUE.
		    float percent = (float) (position * 1.0) / total;
		    String s = String.valueOf((int) (percent * 100));
			String timer = new StringBuilder(s).append(" / ").append(100).toString();
			mProgressText.setText(timer);
		}
		
	}
	
}
