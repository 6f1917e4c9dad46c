/*
 * Builds one row of the daily-star list from an inflated layout and shows exactly one of its three
 * sections per call. The constructor reads the screen width and inflates the layout once. getView
 * only toggles visibility on that same view, so one object can serve any position.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;

/**
 * 每日新秀列表界面——某条布局的前端处理类
 */
public class DailyStarListViewItem {

	private Context mCon; 				// 当前com.torrono.imusic.kalaok.activity的上下文对象
	private int mScreenWidth; 			// 手机宽度
	private LinearLayout mMainLayout; 	// 主视图
	private LinearLayout mDailyStarLayout; // 上部标题的布局
	// 每条有5个推荐作品的布局
	private LinearLayout mWorksLayout; 	// 新增五条作品等条目
	private LinearLayout mOldStarlayout; 	// 老的条目

	// 构造初始化
	public DailyStarListViewItem(Context con) {
		mCon = con;
		// Width in pixels; initView uses it for both sides of the header block.
		mScreenWidth = mCon.getResources().getDisplayMetrics().widthPixels;
		initView();
	}

	// 初始化视图，只做竖屏列表的适配
	private void initView() {
			mMainLayout = (LinearLayout) LayoutInflater.from(mCon).inflate(MyReSources.getIdByName(mCon.getApplicationContext(), "layout","ack_layout_daily_star_listview_item"), null);
			mDailyStarLayout = (LinearLayout) mMainLayout.findViewById(R.id.daily_star_layout);
			mWorksLayout = (LinearLayout) mMainLayout.findViewById(R.id.daily_star_item_layout_new);
			mOldStarlayout = (LinearLayout) mMainLayout.findViewById(R.id.daily_star_item_layout_old);
			// 将每日新秀的宽和高设置成一致
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDailyStarLayout.getLayoutParams();
			// Width and height both take the screen width, so on a 720-pixel-wide screen the
			// header is 720 by 720.
			params.width = mScreenWidth;
			params.height = mScreenWidth;
			mDailyStarLayout.setLayoutParams(params);
			// Lets a caller that recycles the returned view get this object back through getTag.
			mMainLayout.setTag(this);
	}

	// 获取视图
	// param pIsNew 是否是新的条目
	public View getView(int position, boolean pIsNew) {
			// All three sections are hidden first because the same view may have shown a different
			// one for an earlier position.
			mDailyStarLayout.setVisibility(View.GONE);
			mWorksLayout.setVisibility(View.GONE);
			mOldStarlayout.setVisibility(View.GONE);
			{
				if (pIsNew) // 新的
				{
					if (position == 0)// 第一条
					{
						mDailyStarLayout.setVisibility(View.VISIBLE);
					} else
						mWorksLayout.setVisibility(View.VISIBLE); // 从第二条开始都属于最新五条作品
				} else
					// 最老的五条作品
					mOldStarlayout.setVisibility(View.VISIBLE);
			}
		return mMainLayout;
	}
}
