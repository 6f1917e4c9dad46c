/*
 * Vertical container used as a list header, with a pull-down area on top and a title area below
 * it. Both areas are FrameLayouts, so several views added to one area stack over each other rather
 * than in a column. Callers fill and clear each area on its own.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 *listView 来自动适配头布局（下拉空格子）和头布局（标题栏）
 */
public class HeadView extends LinearLayout {

	// 下拉空白布局
	private FrameLayout mPushLayout;
	// 标题布局
	private FrameLayout mTitleLayout;

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public HeadView(Context context) {
		super(context);
		initView();
	}
	// 初始化视图
	private void initView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		// 设置布局的类型为垂直的
		setOrientation(VERTICAL);
		// 初始化两个子布局
		mPushLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mPushLayout.setLayoutParams(lpItem);
		mTitleLayout = new FrameLayout(getContext());
		mTitleLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// 依次将两个子布局装配到主布局中
		addView(mPushLayout);
		// Added second, so the title area sits below the pull-down area.
		addView(mTitleLayout);
	}
	/** 
	 * 添加一个头布局（下拉空白）
	 */
	public void addPushLayout(View pLayout) {
		mPushLayout.addView(pLayout);
	}

	/**
	 * 返回下拉空白布局中的下拉视图个数
	 */
	public int getPushCount() {
		return mPushLayout.getChildCount();
	}
	
	/** 
	 *移除所有的下拉空白
	 */
	public void removePushLayout() {
		if (mPushLayout.getChildCount() > 0) {
			mPushLayout.removeAllViews();
		}
	}
	
	/** 
	 * 添加一个下拉空白布局
	 * param pLayout 布局文件的id
	 */
	public void addPushLayout(int pLayout){
		// Inflating with a null parent means the layout's own root layout attributes are not
		// applied to the added view.
		View item=LayoutInflater.from(getContext()).inflate(pLayout, null);
		mPushLayout.addView(item);
	}
	/** 
	 * 添加一个标题布局
	 */
	public void addTitleLayout(View pLayout) {
		mTitleLayout.addView(pLayout);
	}
	
	/** 
	 * 添加一个标题布局
	 */
	public void addTitleLayout(int pLayoutID){
		View item=LayoutInflater.from(getContext()).inflate(pLayoutID, null);
		mTitleLayout.addView(item);
	}
	
	/**
	 * 获取下拉布局的底部
	 */
	public int getPushBottom(){
		// Position and size come from the last layout pass; before the header has been laid out,
		// both this and getPushHeight return 0.
		return mPushLayout.getBottom();
	}


	// 获取下拉布局的高度
	public int getPushHeight(){
		return mPushLayout.getHeight();
	}
	/** 
	 * 移除所有的标题布局
	 */
	public void removeTitleLayout() {
		if (mTitleLayout.getChildCount() > 0) {
			mTitleLayout.removeAllViews();
		}
	}
}
