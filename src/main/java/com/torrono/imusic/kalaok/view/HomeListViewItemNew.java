/*
 * Builds one home-screen row that shows either two large cells or three small square cells, each a
 * FrameLayout with two text lines. The constructor works out cell sizes from the screen width and
 * applies them once. getMainView then picks the two- or three-cell group and records the choice.
 * getFrameLayout and setText read that choice, so getMainView must be called first for the current
 * row.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;

/**
 * 首页网格布局的主视图布局适配器
 */
public class HomeListViewItemNew {
	
	private Context mContext;
	private LinearLayout mMainLayout;
	private int mScreenWidth;
	// 是否是两张图的样式
	private boolean m_isTwo = false;
	// UI的Pic元素的尺寸
	private int mSPicWidth;      // 较小的图片的宽
	private int mSPicHeight;     // 较小的图片的高
	private int mBPicWidth;		// 较大的图片的宽
	private int mBPicHeight;	// 较大的图片的高
	private int mGap;				// 间隙大小
	
	//构造并且完成初始化功能
	public HomeListViewItemNew(Context pContext) {
		mContext = pContext;
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		initLength();
		initView();
	}

	//初始化尺寸数据
	private void initLength(){
		// For a 720-pixel screen: gap 720 / 120 = 6; small cells are (720 - 12) / 3 = 236 square,
		// so three cells and two gaps fill 720; large cells are (720 - 6) / 2 = 357 wide and 357 *
		// 141 / 179 = 281 tall.
		mGap = mScreenWidth/120;
		mSPicWidth = (mScreenWidth-mGap*2)/3;
		mSPicHeight = mSPicWidth;
		mBPicWidth = (mScreenWidth-mGap)/2;
		mBPicHeight = mBPicWidth*141/179;
	}
	//初始化视图
	private void initView() {
		// 获取到listview item的布局视图
		mMainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_act_home_list_item"), null);
		// Half a gap above and below, so two stacked rows are separated by one full gap.
		mMainLayout.setPadding(0, mGap/2, 0, mGap/2 );
		FrameLayout left_2 = (FrameLayout) mMainLayout.findViewById(R.id.frame_two_left);
		FrameLayout right_2 = (FrameLayout) mMainLayout.findViewById(R.id.frame_two_right);
		FrameLayout left_3 = (FrameLayout) mMainLayout.findViewById(R.id.frame_three_left);
		FrameLayout middle_3 = (FrameLayout) mMainLayout.findViewById(R.id.frame_three_middle);
		FrameLayout right_3 = (FrameLayout) mMainLayout.findViewById(R.id.frame_three_right);
		// Only cells after the first get a left margin of one gap, which matches the gaps counted
		// in initLength.
		measure(left_2,mBPicWidth,mBPicHeight,false);
		measure(right_2,mBPicWidth,mBPicHeight,true);
		measure(left_3,mSPicWidth,mSPicHeight,false);
		measure(middle_3,mSPicWidth,mSPicHeight,true);
		measure(right_3,mSPicWidth,mSPicHeight,true);
		// Lets an adapter recover this object from a recycled row view through getTag.
		mMainLayout.setTag(this);
	}
	
	//为布局设置尺寸
	private void measure(FrameLayout layout,int pwidth,int pheight,boolean ismargin){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pwidth, pheight);
		if(ismargin)
			lp.leftMargin = mGap;
		layout.setLayoutParams(lp);
	}
	//对外提供视图
	public LinearLayout getMainView(Boolean isTwo){
		// Both groups are set on every call because the same view may have shown the other style
		// before.
		m_isTwo = isTwo;
		LinearLayout two = (LinearLayout) mMainLayout.findViewById(R.id.layout_two);
		LinearLayout three = (LinearLayout) mMainLayout.findViewById(R.id.layout_three);
		if (m_isTwo) {
			two.setVisibility(View.VISIBLE);
			three.setVisibility(View.GONE);
		} else {
			two.setVisibility(View.GONE);
			three.setVisibility(View.VISIBLE);
		}
		return mMainLayout;
	}
	//获取具体的frameLayout
	public FrameLayout getFrameLayout(int position) {
		// An unknown position falls back to the left cell in the two-cell row but returns null in
		// the three-cell row.
		FrameLayout layout = null;
		if (m_isTwo) { // 两张图
			switch (position) {
			case 0: {
				layout = (FrameLayout) mMainLayout.findViewById(R.id.frame_two_left);
				break;
			}
			case 1: {
				layout = (FrameLayout) mMainLayout.findViewById(R.id.frame_two_right);
				break;
			}
			default:
				layout = (FrameLayout) mMainLayout.findViewById(R.id.frame_two_left);
				break;
			}
		} else { // 三张图
			switch (position) {
			case 0: {
				layout = (FrameLayout) mMainLayout.findViewById(R.id.frame_three_left);
				break;
			}
			case 1: {
				layout = (FrameLayout) mMainLayout.findViewById(R.id.frame_three_middle);
				break;
			}
			case 2: {
				layout = (FrameLayout) mMainLayout.findViewById(R.id.frame_three_right);
				break;
			}
			default:
				break;
			}
		}
		return layout;
	}
	//设置文本
	public void setText(int position, String songer, String songName,String sex) {
		TextView tv_01 = null;
		TextView tv_02 = null;
		// For a position outside the current row's range both text views stay null and nothing
		// changes.
		if (m_isTwo) {
			switch (position) {
			case 0:
				tv_01 = (TextView) mMainLayout.findViewById(R.id.tv_two_left_01);
				tv_02 = (TextView) mMainLayout.findViewById(R.id.tv_two_left_02);
				break;
			case 1:
				tv_01 = (TextView) mMainLayout.findViewById(R.id.tv_two_right_01);
				tv_02 = (TextView) mMainLayout.findViewById(R.id.tv_two_right_02);
				break;
			default:
				break;
			}
		} else {
			switch (position) {
			case 0:
				tv_01 = (TextView) mMainLayout.findViewById(R.id.tv_three_left_01);
				tv_02 = (TextView) mMainLayout.findViewById(R.id.tv_three_left_02);
				break;
			case 1:
				tv_01 = (TextView) mMainLayout.findViewById(R.id.tv_three_middle_01);
				tv_02 = (TextView) mMainLayout.findViewById(R.id.tv_three_middle_02);
				break;
			case 2:
				tv_01 = (TextView) mMainLayout.findViewById(R.id.tv_three_right_01);
				tv_02 = (TextView) mMainLayout.findViewById(R.id.tv_three_right_02);
				break;
			default:
				break;
			}
		}
		if (tv_01 != null &&tv_02 != null) {
			// The text is set, then the sex icon is cleared and set again, since a reused row may
			// still show the previous item's icon.
			tv_01.setText(songer);
			tv_02.setText(songName);
		 // Only a sex value starting with "m" or "f" in any case sets an icon. Other values show
		 // none.
		 tv_01.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
		 if (sex!=null&&!"".equals(sex)) {
			 String lowerCase = sex.toLowerCase();
			 if (lowerCase.startsWith("m")) {
				 tv_01.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ack_new_sex_male, 0);
			 }else if (lowerCase.startsWith("f")) {
				 tv_01.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ack_new_sex_female, 0);
			 }
		}
	}
	}
}
