/*
 * Runs a guide screen on first launch after an install or version change. onCreate first runs
 * initData, which compares the versionCode stored in the "first" preferences with the installed
 * one, raises a first-run flag on any change, then reads and clears that flag. On a first run it
 * broadcasts a request to add a launcher shortcut; otherwise it starts StartActivity and finishes.
 * initView then builds three screen-sized pages for a ViewPager plus one indicator dot per page.
 * Page changes move the selected dot and show the go button only on the last page, and tapping it
 * opens StartActivity.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;

import java.util.ArrayList;

/**
 * 引导页面显示,实现APP初次安装运行时的引导页面
 */
public class HelpAct extends BaseActivity implements View.OnClickListener {
	/**
	 * 快速左右滑动最小的Velocity
	 */
	public static final int FLING_MIN_VELOCITY = 200;
	/**
	 * 切换动画时长,单位毫秒
	 */
	public static final int DELAY_DURATION = 500;

	/**
	 * Read in initView before the pages are built, since the pages and the pager are sized from
	 * these values.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * -1 means no dot has been selected yet; setPointSelect handles that first call separately.
	 */
	private int mSelected = -1;

	private ViewPager mViewPager;
	private LinearLayout mPointsLayout;
	private OnGuideChangeListener mChangeListener;
	private ImageView mGo;
	private ArrayList<LinearLayout> mPagerData;

	/**
	 * initData settles the first-run state before any view is built.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	/**
	 * 初始化界面显示
	 */
	private void initView() {
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_act_help"));

		mScreenWidth = AppTools.getScreenWidth(this);
		mScreenHeight = AppTools.getScreenHeight(this);
		// Created once and reused if initView runs again.
		if (mChangeListener == null) {
			mChangeListener = new OnGuideChangeListener();
		}
		// Pages must exist before the pager because the adapter reads mPagerData. addItems runs
		// before mGo is assigned, which works only because the first selection path never touches
		// mGo.
		initViewPagerData();
		initViewPager();

		mPointsLayout = (LinearLayout) findViewById(R.id.layout_point);
		addItems();
		mGo = (ImageView) findViewById(R.id.iv_go);
		mGo.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViewPager() {

		mViewPager = (ViewPager) findViewById(R.id.vp_guide);
		// The cast assumes the pager's parent in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenHeight;
		mViewPager.setLayoutParams(params);

		ViewPageAdapter vpAdapter = new ViewPageAdapter();
		mViewPager.setAdapter(vpAdapter);
		mViewPager.setOnPageChangeListener(mChangeListener);

	}

	/**
	 * 添加数据在ViewPager中(图片适配问题)
	 */
	private void initViewPagerData() {
		mPagerData = new ArrayList<LinearLayout>();

		LinearLayout item01 = new LinearLayout(this);
		LinearLayout item02 = new LinearLayout(this);
		LinearLayout item03 = new LinearLayout(this);

		// One LayoutParams object is shared by all three page containers.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		item01.setLayoutParams(lp);
		item02.setLayoutParams(lp);
		item03.setLayoutParams(lp);

		item01.setGravity(Gravity.CENTER);
		item02.setGravity(Gravity.CENTER);
		item03.setGravity(Gravity.CENTER);

		ImageView image01 = new ImageView(this);
		ImageView image02 = new ImageView(this);
		ImageView image03 = new ImageView(this);

		// 图片按 720x834 的比例缩放到屏幕宽度
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(mScreenWidth, (mScreenWidth
				* 834) / 720);
		// With the 720x834 ratio a 720-pixel-wide screen gives a height of 834, and a 1080-pixel
		// one gives 1080*834/720 = 1251.
		image01.setLayoutParams(lp1);
		image01.setBackgroundResource(R.drawable.ack_n_guide_one);
		image02.setLayoutParams(lp1);
		image02.setBackgroundResource(R.drawable.ack_n_guide_two);
		image03.setLayoutParams(lp1);
		image03.setBackgroundResource(R.drawable.ack_n_guide_three);

		item01.addView(image01);
		item02.addView(image02);
		item03.addView(image03);

		mPagerData.add(item01);
		mPagerData.add(item02);
		mPagerData.add(item03);
	}

	/**
	 * 添加ImageView图标
	 */
	private void addItems() {
		// One dot per page, all starting unselected, then dot 0 is marked.
		for (int i = 0; i < mPagerData.size(); i++) {
			ImageView point = new ImageView(this);
			point.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			point.setImageResource(R.drawable.ack_n_guide_not_s);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			point.setLayoutParams(params);
			mPointsLayout.addView(point);
		}
		setPointSelect(0);
	}

	/**
	 * 设置按钮选中状态
	 * 
	 * @param selected
	 */
	private void setPointSelect(int selected) {
		// Repeated or out-of-range positions are ignored, so mSelected is always -1 or a valid
		// page index.
		if (selected == mSelected || selected < 0 || selected >= mPagerData.size()) {
			return;
		}
		// The first call always marks dot 0, whatever was passed, and leaves mGo unchanged.
		if (mSelected == -1) {
			mSelected = 0;
			ImageView point = (ImageView) mPointsLayout.getChildAt(mSelected);
			point.setImageResource(R.drawable.ack_n_guide_s);
		} else {
			ImageView oldPoint = (ImageView) mPointsLayout.getChildAt(mSelected);
			oldPoint.setImageResource(R.drawable.ack_n_guide_not_s);

			ImageView newPoint = (ImageView) mPointsLayout.getChildAt(selected);
			newPoint.setImageResource(R.drawable.ack_n_guide_s);
			mSelected = selected;
			// With three pages the go button appears only at index 2 and is hidden again when
			// swiping back.
			if (selected == mPagerData.size() - 1) {
				mGo.setVisibility(View.VISIBLE);
			} else {
				mGo.setVisibility(View.INVISIBLE);
			}
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// The layout reference is dropped when the activity is destroyed.
		mPointsLayout = null;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Prefs name "first" with keys "versionCode" and "isfrist"; these exact strings must match
		// across launches.
		SharedPreferences preferences = getSharedPreferences("first", MODE_PRIVATE);// 获得SharedPreferences对象
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		// 获得已保存的版本号
		int oldVersion = preferences.getInt("versionCode", 0);
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		int newVersion = 0;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			newVersion = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A stored value that was never written reads as 0. If the package lookup fails,
		// newVersion stays 0, so a fresh install then looks unchanged and no reset happens; after
		// a real upgrade, e.g. stored 3 and installed 4, 4 is saved and the flag is set.
		if (newVersion != oldVersion) {// 与原版本号进行比较
			editor.putInt("versionCode", newVersion);// 存入新版本号
			editor.putBoolean("isfrist", true);// 标记为首次运行
			editor.commit();
		}
		// The flag defaults to true and is cleared right after reading, so only one launch per
		// install or version change sees true.
		boolean isFirst = preferences.getBoolean("isfrist", true);
		editor.putBoolean("isfrist", false);
		editor.commit();
		if (isFirst) {
			// The shortcut request carries the app name and icon, asks the launcher not to
			// duplicate it, and points at this activity as a launcher entry; the guide then stays
			// on screen instead of moving on.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("duplicate", false);
			String shortcutName = getString(R.string.ack_app_name);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ack_app);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

			Intent intent3 = new Intent(getApplicationContext(), HelpAct.class);
			intent3.setAction(Intent.ACTION_MAIN);
			intent3.addCategory(Intent.CATEGORY_LAUNCHER);

			// These flags start the activity in a new task, or bring its existing task to the
			// front and reset it.
			intent3.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3);
			sendBroadcast(shortcut);
		} else {
			start();
		}
	}

	/**
	 * 跳转到启动模块
	 */
	private void start() {
		// finish removes the guide, so back from StartActivity does not return to it.
		Intent intent = new Intent(HelpAct.this, StartActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 引导页切换监听
	 */
	public class OnGuideChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * 页面正在滚动时调用
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * 当划到目的页面后进行调用
		 */
		public void onPageSelected(int position) {
			// Page selection is the only thing that moves the dot and toggles the go button.
			setPointSelect(position);
		}

		/**
		 * 滚动状态改变时调用
		 */
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 内部类,数据适配
	 */
	public class ViewPageAdapter extends PagerAdapter {
		/**
		 * The page count follows mPagerData, three pages as built in initViewPagerData.
		 */
		public int getCount() {
			return mPagerData.size();
		}

		public boolean isViewFromObject(View arg0, final Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 销毁某一页
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mPagerData.get(position));
		}

		/**
		 * 初始化某一页
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are reused rather than recreated: the stored layout is added, tagged with its
			// position and returned as the page key, which isViewFromObject matches by identity.
			LinearLayout child = mPagerData.get(position);
			((ViewPager) container).addView(child);
			child.setTag(Integer.valueOf(position));
			return child;
		}
	}

	/**
	 * 左右平移动画
	 * 
	 * @param fromxValue
	 * @param tovalue
	 * @return Animation
	 */
	protected Animation getAnimation(float fromxValue, float tovalue) {
		// Slides along x between fractions of the parent's width, fromxValue to tovalue, with y
		// fixed, over DELAY_DURATION (500 ms), speeding up as it goes.
		Animation result = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromxValue, Animation.RELATIVE_TO_PARENT, tovalue,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		result.setDuration(DELAY_DURATION);
		result.setInterpolator(new AccelerateInterpolator());
		return result;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/*
	 * 点击按钮发生,跳转到StartActivity.
	 */
	@Override
	public void onClick(View v) {
		// The go button, visible only on the last page, leaves the guide.
		start();

	}
}
