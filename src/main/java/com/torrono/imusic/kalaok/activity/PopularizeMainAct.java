/*
 * Builds a full-screen activity shell in code: a vertical root holding title, top, centre and
 * bottom containers. onCreate reads the screen size, calls initData, builds the views and then
 * calls initAction. Subclasses customise it by overriding the add* hooks, the title and tab
 * setters, onCheckedChanged and the scroll and HTTP callbacks, since the base versions of most of
 * these do nothing. The centre container carries a ListView whose scroll events come back to this
 * activity. A shared login prompt dialog hands a bundle on to the login screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.util.ArrayList;

import org.apache.http.Header;

public class PopularizeMainAct extends BaseActivity implements
		OnHttpResponseListener, AsyncLoadImage.CallBack, View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Holds this activity so inner listeners and inflaters can use it as both context and
	 * listener.
	 */
	protected PopularizeMainAct mSelf;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected ListView mListView;
	protected LinearLayout mRootLayout = null;
	protected EditText mSearchEdit;
	protected LinearLayout mTitleLayout = null;
	protected LinearLayout mTopContainer = null;
	protected LinearLayout mCentreContainer = null;
	protected LinearLayout mBottomContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		// getScreenDisplay gives the width at index 0 and the height at index 1.
		int[] ints = CommonTools.getScreenDisplay(this);
		mScreenWidth = ints[0];
		mScreenHeight = ints[1];

		// initData runs before createView, so overrides must not touch the view fields, which are
		// still null here; initAction runs last, after every container has been filled.
		initData();
		createView();
		initAction();

	}

	protected void initAction() {
	}

	protected void initData() {
	}

	/**
	 * The four containers are created and attached before the add* hooks run, so each hook can
	 * fill its own container; only the centre has weight 1, so it takes all the height the title,
	 * top and bottom rows leave over.
	 */
	private void createView() {
		mRootLayout = new LinearLayout(mSelf);
		mTitleLayout = new LinearLayout(mSelf);
		mTopContainer = new LinearLayout(mSelf);
		mCentreContainer = new LinearLayout(mSelf);
		mBottomContainer = new LinearLayout(mSelf);

		ViewGroup.LayoutParams vgParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mRootLayout.setLayoutParams(vgParams);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);

		mTitleLayout.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mTopContainer.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mCentreContainer.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		mBottomContainer.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));

		mRootLayout.addView(mTitleLayout);
		mRootLayout.addView(mTopContainer);
		mRootLayout.addView(mCentreContainer);
		mRootLayout.addView(mBottomContainer);
		mRootLayout.setBackgroundColor(0xFFFAFAFA);
		mRootLayout.setClickable(true);
		isShowMusicControl();

		setContentView(mRootLayout);

		// The hooks run top to bottom; setTableName inside addTop relies on the tab layout already
		// being inside mTopContainer.
		addTitle();
		addTop();
		addCentre();
		addBottom();
	}

	protected void addBottom() {
		
	}

	/**
	 * The base does nothing and returns true; overrides decide what the bottom text shows.
	 */
	protected boolean setBottomText(String details) {
		return true;
	}

	/**
	 * The list layout is looked up by name at runtime through MyReSources and has no divider or
	 * fading edge; subclasses call super and then add their adapter, footer and click handling.
	 */
	protected void addCentre() {
		mListView = (ListView) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout",
						"ack_layout_popularize_listview"), null);
		mListView.setOnScrollListener(mSelf);
		mListView.setFadingEdgeLength(0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mListView.setLayoutParams(lp);

		mListView.setSelector(R.drawable.ack_n_menu_selector);
		mListView.setDivider(null);
		isShowMusicControl();
		mListView.setBackgroundColor(Color.WHITE);
		mCentreContainer.addView(mListView);
	}

	/**
	 * Inflates the tab bar, sends its RadioGroup changes to onTitleChanged and its search button
	 * to onClick, keeps the search field, then labels the two tabs.
	 */
	protected void addTop() {
		LinearLayout tables = (LinearLayout) LayoutInflater.from(mSelf)
				.inflate(
						MyReSources.getIdByName(getApplicationContext(),
								"layout", "ack_n_hd_titles"), null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		tables.setLayoutParams(params);
		mTopContainer.addView(tables);

		RadioGroup group = (RadioGroup) tables.findViewById(R.id.n_hd_tables);
		group.setOnCheckedChangeListener(onTitleChanged);

		tables.findViewById(R.id.btn_search).setOnClickListener(mSelf);
		mSearchEdit = (EditText) tables.findViewById(R.id.ack_edt_search);
		setTableName("每日一星", "历史一星");
	}

	/**
	 * Looks the radio buttons up inside mTopContainer, so it works only after addTop has added the
	 * tab layout there.
	 */
	protected void setTableName(String left, String right) {
		RadioButton btn_01 = (RadioButton) mTopContainer
				.findViewById(R.id.tv_options_left);
		RadioButton btn_02 = (RadioButton) mTopContainer
				.findViewById(R.id.tv_options_right);
		btn_01.setText(left);
		btn_02.setText(right);

	}

	/* 顶部标签切换回调，由子类实现 */
	protected void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Sets the default title, hides the right button and routes back-button clicks to onClick.
	 */
	protected void addTitle() {
		LinearLayout title = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout",
						"ack_layout_popularize_title"), null);
		title.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		title.findViewById(R.id.popularize_title_name).setFocusable(true);
		title.findViewById(R.id.popularize_title_name).requestFocus();
		mTitleLayout.addView(title);

		setTitleName("活动", -1);
		setTitleBtnRight(View.GONE, -1);
		title.findViewById(R.id.popularize_title_back).setOnClickListener(mSelf);
	}

	/**
	 * With resStr -1 only the visibility changes and the method returns false. Otherwise the
	 * string id is stored as the tag, and the button shows either the sign-up image (for
	 * ack_n_act_join) or the string text over an ack_tanslate background, returning true. It also
	 * returns false when the title has no such button.
	 */
	protected boolean setTitleBtnRight(int visibility, int resStr) {
		boolean z = false;
		if (mTitleLayout != null
				&& mTitleLayout.findViewById(R.id.popularize_title_btn_right) != null) {
			TextView btn = (TextView) mTitleLayout
					.findViewById(R.id.popularize_title_btn_right);
			btn.setVisibility(visibility);
			btn.setOnClickListener(mSelf);
			if (resStr != -1) {
				String name = getString(resStr);
				btn.setTag(resStr);
				if (name != null) {
					if (resStr == R.string.ack_n_act_join) {
						btn.setText("");
						btn.setBackgroundResource(R.drawable.ack_sign_up);
					} else {
						btn.setText(name);
						btn.setBackgroundColor(getResources().getColor(
								R.color.ack_tanslate));
					}
				}
				z = true;
			}
		}
		return z;
	}

	/**
	 * Clears the title first, then shows titleName if it has non-blank text; otherwise it uses
	 * resID as the background unless resID is -1. Returns false only when the title view is
	 * missing. For example, "  " with a drawable id leaves empty text over that drawable.
	 */
	protected boolean setTitleName(String titleName, int resID) {
		boolean z = true;
		if (mTitleLayout != null
				&& mTitleLayout.findViewById(R.id.popularize_title_name) != null) {
			TextView titleTv = (TextView) mTitleLayout
					.findViewById(R.id.popularize_title_name);
			titleTv.setSelected(true);
			titleTv.setBackgroundColor(Color.TRANSPARENT);
			titleTv.setText("");

			if (titleName != null && !titleName.trim().equals("")) {
				titleTv.setText(titleName);
			} else {
				if (resID == -1) {
					titleTv.setBackgroundColor(Color.TRANSPARENT);
				} else {
					titleTv.setBackgroundResource(resID);
				}
			}
		} else {
			z = false;
		}
		return z;
	}

	private LinearLayout.LayoutParams getLLParams(int width, int height,
			int weight) {
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				width, height, weight);
		return llParams;
	}

	/**
	 * The global music control shows on resume only when isShowMusicControl returns true, which
	 * the base never does; onPause hides it on every pause, whatever the override returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isShowMusicControl())
			AppTools.showGlobalControl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppTools.hideGlobalControl();
	}

	protected boolean isShowMusicControl() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {

	}

	/**
	 * Only the title back button is handled here, so overriding subclasses call super to keep it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.popularize_title_back) {
			onBackPressed();
		}
	}

	public int getScrollTopHeight() {
		return -1;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {}

	/**
	 * Any network failure hides the shared progress view and shows the network-error toast.
	 */
	@Override
	public void onException(int what, Exception e, Object tag) {
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}

	/**
	 * Field initialisers run before onCreate, so this exists when addTop registers it; it forwards
	 * to the overridable onCheckedChanged.
	 */
	private RadioGroup.OnCheckedChangeListener onTitleChanged = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			PopularizeMainAct.this.onCheckedChanged(group, checkedId);
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The close icon and the cancel button only dismiss the dialog. Confirm stores the
	 * WorksUploadActivity class name under login_class_go in the given bundle and opens
	 * LoginTypeActivity with it through the Home view, so the bundle must be non-null whenever
	 * confirm is tapped.
	 */
	public void initAppBindingDialog(Context ctx, final Bundle bundle) {
		final N_CustomPopView dialog = new N_CustomPopView(this,
				R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (id == R.id.tv_sure) {
					bundle.putString("login_class_go", WorksUploadActivity.class.getName());
					Home.getInstance(mSelf).getHomeView()
							.appShowWindow(mSelf, LoginTypeActivity.class, bundle);
					dialog.dismiss();
				} else if (id == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}

		});
		dialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录卡拉OK");
		list.add("才能完成当前操作。");
		dialog.setHintString(list, 1);
		dialog.show();
	}
}
