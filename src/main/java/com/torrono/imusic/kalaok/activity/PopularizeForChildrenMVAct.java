/*
 * Shows one promotion zone's list of children's MV works, with group tabs, keyword search, paged
 * loading and voting. initData reads the zone and promotion objects from the launching intent and
 * sends the activity-details request (122). When 122 succeeds, the code builds the group tabs
 * once, fills the synopsis and title button, and asks for page 1 of works (219, or 223 for
 * search). onScroll asks for later pages, and each 219/223 reply is appended to the list held from
 * the page before. Votes go out from tagged row views (reply 220), and voteStatus (0, 1 or 2),
 * kept in the "first" preferences, decides whether a phone-number dialog follows a successful
 * vote.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.PopularizeWorksAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryPopularizeHome;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.FindSoundTitle;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeContentLayout;
import com.torrono.imusic.kalaok.view.HomeTitleView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularizeForChildrenMVAct extends PopularizeMainAct implements
		AdapterView.OnItemClickListener {

	private PopularizeInfo mPopuInfo;
	private PopularizeActZoonInfo mZoonInfo;
	private Dialog mPhoneDialog;
	private EditText mPhoneEdit;
	private CheckBox mChecked;
	/**
	 * Default order type, replaced by the intent's order_type in initData or by the first order
	 * item of a chosen group.
	 */
	private int mOrder = 3;
	private FindSoundTitle mHeadTitle;
	private String mSearchKey = "";
	/**
	 * Currently selected group; its group_code goes into every works request through getGroupCode,
	 * and the code "search" marks search mode for paging and onResume.
	 */
	private UploadGroupInfo mHoldGroup = new UploadGroupInfo();
	private HomeContentLayout mCenterLayout;
	private PinnedHeaderListView mListView;
	protected HeadView mHeadView;
	private LinearLayout mListviewFooter;
	private PopularizeWorksAdapter mAdapter;
	public static final int PAGE_ROW = 20;
	public static final int REQUEST_CODE = 21;
	private int mHeadViewHeight; // 设置head的高度
	private TextView mSynopsisTV; // 简介TV
	/**
	 * 0 until the 222 lookup answers; 1 means the phone dialog is shown after the next successful
	 * vote; 2 means it is not shown again.
	 */
	private int voteStatus = 0;
	private QueryPopularizeHome mPopularizeDes;// 界面数据
	/**
	 * Latest parsed works page; after a 219/223 merge its mWorksInfo holds every row loaded so
	 * far.
	 */
	private QueryPopularizeHome mQPopularizeWorks;
	/**
	 * Page kept from before the latest parse, so the new rows can be appended to it; set to null
	 * to start a fresh list.
	 */
	private QueryPopularizeHome mHoldPopularizeWorks;
	/**
	 * Server groups plus one local "search" entry appended in the 122 handler; tab positions below
	 * its size are groups and higher positions are order items.
	 */
	private ArrayList<UploadGroupInfo> mAllGroups;
	private PopularizeWorksAdapter.ViewHolder mPollHolder;// 暂时保存点击的position
															// 为了返回投票时显示多增1

	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {

		@Override
		public void onItemSelected(boolean order, View child, int position) {
			// position is one of three things: the search button id, a group index, or
			// mAllGroups.size() plus an order-item index. With 3 groups plus search (size 4),
			// position 5 picks orderItems.get(1) of the held group.
			boolean isSearchGroup = false;
			int url = 219;
			if (position == R.id.btn_search) {
				mSearchKey = mHeadTitle.getSearchText();
				if (mSearchKey.equals("")) {
					Toast.makeText(mSelf, "输入不能为空", 300).show();
					return;
				}
				// A keyword search is sent as 223 instead of the plain group listing 219.
				url = 223;
			} else if (position < mAllGroups.size()) {
				mHoldGroup = mAllGroups.get(position);
				if (mHoldGroup.orderItems.size() > 0) {
					mOrder = mHoldGroup.orderItems.get(0).order_type;
				}
				if (mHoldGroup.group_code.equals("search")) {
					isSearchGroup = true;
				}
				mSearchKey = "";
			} else {
				// Higher positions change only the sort order and keep the held group and search
				// key.
				mOrder = mHoldGroup.orderItems.get(
						position - mAllGroups.size()).order_type;
			}

			mListView.setVisibility(View.GONE);
			// Picking the search tab only hides the list and waits for the search button; every
			// other choice clears both pages so the reply starts a new list and is not appended to
			// the old one.
			if (!isSearchGroup) {
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				queryChildWorksInfo(1, true, url);
			}
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) PopularizeForChildrenMVAct.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(child.getWindowToken(), 0);

		}

		@Override
		public void onItemOrder(boolean order, View child, int position) {
		}
	};

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mZoonInfo = (PopularizeActZoonInfo) intent
				.getSerializableExtra("PopularizeZoonInfo");
		mPopuInfo = (PopularizeInfo) intent
				.getSerializableExtra("PopularizeInfo");
		// Without a PopularizeInfo extra nothing is requested, and the list stays empty.
		if (mPopuInfo != null) {
			mOrder = mPopuInfo.order_type;
			mSearchKey = "";
			mHoldGroup.group_code = mPopuInfo.group_code.trim();
			queryPopularizeWorks(1, true); // 请求作品详情
			SharedPreferences sp = getSharedPreferences("first",
					MODE_PRIVATE);
			voteStatus = sp.getInt("voteStatus",
					0);
			// Only when no earlier answer is stored does the user lookup run; its 222 reply sets
			// voteStatus to 1 or 2.
			if (voteStatus == 0) {// 没展示过才来判断
				String userID = Home.getInstance(this).getHomeModel()
						.getUserId();
				Home.getInstance(this)
						.getHomeInterface()
						.queryByUserID(mSelf, userID,
								222, mSelf);
			}

		}

	}

	/**
	 * 查询专区作品列表
	 * 
	 * @param page_code
	 * @param showProgressDialog
	 * @param url
	 */
	private void queryChildWorksInfo(int page_code, boolean showProgressDialog,
			int url) {
		if (showProgressDialog) {
			CommonUI.showProgressView(mSelf);
		}
		PopularizeRequest pr = new PopularizeRequest();

		pr.condition = mSearchKey;
		pr.page_code = page_code;
		pr.page_row = PAGE_ROW;
		pr.order_type = mOrder;
		pr.zone_code = mPopuInfo.zone_code;
		pr.group_code = getGroupCode();
		Home.getInstance(this).getHomeInterface()
				.queryChildrenMVWorks(mSelf, pr, mSelf, url);

	}

	/**
	 * 查询活动详情
	 * 
	 * @param page_code
	 */
	private void queryPopularizeWorks(int page_code, boolean showProgressDialog) {
		if (showProgressDialog) {
			CommonUI.showProgressView(mSelf);
		}
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = mSearchKey;
		pr.page_code = page_code;
		pr.page_row = PAGE_ROW;
		pr.order_type = mOrder;
		pr.zone_code = mPopuInfo.zone_code;
		pr.board_order_type = mPopuInfo.board_order_type;
		pr.group_code = getGroupCode();
		Home.getInstance(this).getHomeInterface()
				.queryPopuWorks(mSelf, pr, mSelf, 122);

	}

	@Override
	protected void addTitle() {
		super.addTitle();
		// The zone name is used when a zone object came with the intent; otherwise the activity
		// name is used.
		setTitleName(mZoonInfo == null ? mPopuInfo.act_name
				: mZoonInfo.zone_name, -1);
	}

	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		// The footer is a "loading" row. It is added here before any adapter exists, and later
		// setListViewFooterVisible adds or removes it.
		mListviewFooter = (LinearLayout) LayoutInflater
				.from(mSelf)
				.inflate(
						MyReSources.getIdByName(getApplicationContext(),
								"layout", "ack_layout_listview_foot_waiting"),
						null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);

		mCenterLayout = new HomeContentLayout(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCenterLayout.setLayoutParams(lp);

		mListView = new PinnedHeaderListView(mSelf);
		mListView.addFooterView(mListviewFooter);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(flp);
		mCenterLayout.addView(mListView);
		mCentreContainer.addView(mCenterLayout);

		mHeadView = new HeadView(mSelf);
		mHeadTitle = new FindSoundTitle(mSelf, mScreenWidth);
		mHeadTitle.setTitleItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHeadTitle.getMainView());
		// Returning true consumes every touch on the head view, so taps on the header do not reach
		// the list behind it.
		mHeadView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		LinearLayout synopsis = (LinearLayout) LayoutInflater
				.from(mSelf)
				.inflate(MyReSources.getIdByName(getApplicationContext(),
						"layout", "ack_layout_popularize_home_synopsis"), null);
		synopsis.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mSynopsisTV = (TextView) synopsis
				.findViewById(R.id.popularize_home_synopsis);
		synopsis.findViewById(R.id.popularize_home_synopsis_link)
				.setOnClickListener(this);
		mHeadView.addPushLayout(synopsis);
		// Measuring with UNSPECIFIED gives the head's natural height; the adapter gets it through
		// setHeadHeight when it is created.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Index 1 places the head view after the list inside the content layout, above it in
		// drawing order.
		mCenterLayout.addView(mHeadView, 1);
		mListView.setHeaderView(mHeadView);
		// This scroll listener drives both the pinned header and loading the next page.
		mListView.setOnScrollListener(mSelf);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
	}

	@Override
	protected void addBottom() {

	}

	@Override
	protected void initAction() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		int viewId = v.getId();

		// The right title button's tag is the string resource chosen in initSynopsis: join opens
		// the sign-up screen for a result, and sing opens either song selection or the main
		// window.
		if (viewId == R.id.popularize_title_btn_right) {
			if (v.getTag() != null) {
				if ((Integer) v.getTag() == R.string.ack_n_act_join) {// 报名 去报名界面
					intent.setClass(mSelf, PopularizeUserJoinAct.class);
					intent.putExtra("act_name", mPopuInfo.act_name);
					intent.putExtra("act_code", mPopuInfo.act_code);
					intent.putExtra("zone_code", mPopuInfo.zone_code);
					intent.putExtra("zone_make", mPopuInfo.zone_make);
					intent.putExtra("details_url",
							mPopularizeDes.mZoonInfo.progress_url);
					intent.putExtra("act_agreement",
							mPopularizeDes.mZoonInfo.activity_agreement);
					startActivityForResult(intent, REQUEST_CODE);
				} else if ((Integer) v.getTag() == R.string.ack_n_act_sing) {// 我要唱歌
					// When songs are restricted for the activity, the user must pick one of the
					// activity songs; otherwise the main window opens on menu 23.
					if (mPopularizeDes != null
							&& mPopularizeDes.if_restrict_sctivity_song == 1) {// 需要先限制歌曲
						intent.setClass(mSelf, PopularizeChooseMusicAct.class);
						intent.putExtra("actCode", mPopuInfo.act_code);
						intent.putExtra("zoneCode", mPopuInfo.zone_code);
						startActivity(intent);
					} else {// 直接显示主页
						Bundle bundle = new Bundle();
						bundle.putInt("MENU_KEY", 23); // 显示首页
						Home.getInstance(mSelf).setMenuBundle(bundle);
						Home.getInstance(mSelf).getHomeView()
								.appShowWindow(mSelf, MainActivity.class, bundle);
					}
				}
			}
		} else if (viewId == R.id.popularize_home_synopsis_link) {
			if (mPopularizeDes != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url",
						mPopularizeDes.mZoonInfo.progress_url);
				startActivity(intent);
			}
		} else if (viewId == R.id.vote_dialog_ok) {
			// The OK button sends the phone number and sets voteStatus to 2 in memory; the 221
			// handler is what writes it to preferences.
			mPhoneNum = mPhoneEdit.getText().toString().trim();
			if (mPhoneNum.equals("")) {
				Toast.makeText(mSelf, "亲，您还没有填写电话哦..", 300).show();
				return;
			}
			voteStatus = 2;
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface()
					.commitPhoneNum(mSelf, userID, mPhoneNum, mSelf);
			mPhoneDialog.dismiss();
		} else if (viewId == R.id.vote_dialog_cancel) {
			// Cancel stores 2 only when the checkbox is ticked, so that later launches skip the
			// 222 lookup; otherwise the dialog can appear again.
			if (mChecked.isChecked()) {
				voteStatus = 2;
				SharedPreferences sp = getSharedPreferences("first",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("voteStatus", voteStatus);
				editor.commit();
			}
			mPhoneDialog.dismiss();
		}

		// This check runs after the id branches for any clicked view: vote buttons carry their row
		// ViewHolder as tag, and that holder is kept so the 220 reply can update the same row.
		if (v.getTag() != null) {
			if (v.getTag() instanceof PopularizeWorksAdapter.ViewHolder) {
				CommonUI.showProgressView(mSelf);
				mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
				PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter
						.getItem(mPollHolder.position);

				String userID = Home.getInstance(this).getHomeModel()
						.getUserId();
				Home.getInstance(this)
						.getHomeInterface()
						.queryChildMVPoll(mSelf, userID, mHoldGroup.group_code,
								info.phone_id, "mobile", mSelf);
			}
		}
	}

	private String mPhoneNum;

	/**
	 * Builds the dialog on first use and reuses it after that; show is skipped when it is already
	 * visible.
	 */
	private void showDialog() {
		if (mPhoneDialog == null) {
			initPhoneDialog();
		}
		if (!mPhoneDialog.isShowing()) {
			mPhoneDialog.show();
		}
	}

	private void initPhoneDialog() {
		LinearLayout mainLayout = (LinearLayout) LayoutInflater
				.from(mSelf)
				.inflate(MyReSources.getIdByName(getApplicationContext(),
						"layout", "ack_layout_vote_dialog"), null);
		mPhoneDialog = new Dialog(mSelf, R.style.ack_noTitleDialog);
		mPhoneDialog.setContentView(mainLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mPhoneEdit = (EditText) mainLayout
				.findViewById(R.id.vote_dialog_edittext);
		mChecked = (CheckBox) mainLayout.findViewById(R.id.vote_dialog_check);
		mainLayout.findViewById(R.id.vote_dialog_ok).setOnClickListener(mSelf);
		mainLayout.findViewById(R.id.vote_dialog_cancel).setOnClickListener(
				mSelf);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mPopularizeDes is still null on the first resume, so the first load goes through the 122
		// flow. Later resumes reload page 1 so vote counts are current, except in search mode,
		// which would lose the typed results.
		if (mPopularizeDes != null) {
			if (mHoldGroup == null || mHoldGroup.group_code == null
					|| !mHoldGroup.group_code.equals("search")) { // 不是搜索状态
				if (mListView != null) {
					mListView.setVisibility(View.GONE);
				}
				mQPopularizeWorks = mHoldPopularizeWorks = null;
				queryChildWorksInfo(1, true, 219);
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bp, Object tag) {
		// Image callbacks find their target by tag, so a row that has scrolled away or been reused
		// with another tag is skipped.
		View view = mListView.findViewWithTag(tag);
		if (view != null && view instanceof ImageView) {
			CircleDrawable cd = new CircleDrawable(bp, getResources()
					.getDimension(R.dimen.ack_small));
			((ImageView) view).setImageDrawable(cd);
		}
	}

	@Override
	public void onHttpRespondContent(int requestCode, final int bizCode,
			String content, Header[] headers, Object msg) {
		super.onHttpRespondContent(requestCode, bizCode, content, headers, msg);
		switch (requestCode) {
		case 122:
			// parsePopuWork replaces mPopularizeDes, so each successful 122 reply refreshes the
			// flags that refreshList and onClick read.
			if (parsePopuWork(content) == 0) {
				if (firstInit) {
					initSynopsis();
					firstInit = false;
				}
				// Groups are built only once: after that mAllGroups is non-null and later 122
				// replies leave the tabs as they are.
				if (mPopularizeDes.activity_make_groups != null
						&& mPopularizeDes.activity_make_groups.size() > 0
						&& mAllGroups == null) {

					// mAllGroups is the same list object as the parsed activity_make_groups, so
					// the search entry is added to that list too.
					mAllGroups = mPopularizeDes.activity_make_groups;
					if (mAllGroups != null && mAllGroups.size() != 0) {
						UploadGroupInfo search = new UploadGroupInfo();
						search.group_code = "search";
						search.group_name = "搜索";
						search.orderItems = new ArrayList<UploadGroupInfo.GroupOrder>();
						UploadGroupInfo.GroupOrder item = search.new GroupOrder();
						item.order_type = 3;
						search.orderItems.add(item);
						mAllGroups.add(search);
						// Selects the tab whose trimmed code equals the current group code, and
						// makes that group object the held group.
						for (int i = 0; i < mAllGroups.size(); i++) {
							if (mAllGroups.get(i).group_code.trim().equals(
									getGroupCode())) {
								mHoldGroup = mAllGroups.get(i);
								mHeadTitle.initTitleItems(mAllGroups, i);
								break;
							}
						}
					}
				}
				mQPopularizeWorks = null;
				mHoldPopularizeWorks = null;
				queryChildWorksInfo(1, true, 219);
			}
			break;
		case 219:
		case 223:
			CommonUI.hideProgressView();
			// Clearing isEnd lets onScroll send the next page request, whether this reply worked
			// or not.
			isEnd = false;
			int parseL = parseChildMV(content);
			if (parseL != 0) {
				// On a parse failure both pages are dropped, so the next successful reply starts a
				// new list.
				mHoldPopularizeWorks = mQPopularizeWorks = null;

				break;
			}
			// Merge example: page 1 held 20 rows and page 2 brings 15; the 15 are appended to the
			// held list and the current page now shows 35 rows, with page_code 2.
			if (mHoldPopularizeWorks != null) {

				ArrayList<PopularizeWorksInfo> infos = mHoldPopularizeWorks.mWorksInfo;
				ArrayList<PopularizeWorksInfo> worksInfo = mQPopularizeWorks.mWorksInfo;
				for (PopularizeWorksInfo popularizeWorksInfo : worksInfo) {
					infos.add(popularizeWorksInfo);
				}
				mQPopularizeWorks.mWorksInfo = infos;
			}

			if (mQPopularizeWorks.mWorksInfo.size() > 0) {
				refreshList(mQPopularizeWorks.mWorksInfo);
			} else {
				if (mSearchKey.equals("")) {
					// With an empty result, "no works" is shown for page 1 or a page that is not
					// the last; the last-page message appears only when page_code equals
					// page_count.
					if (mQPopularizeWorks.page_code == 1
							|| mQPopularizeWorks.page_code != mQPopularizeWorks.page_count) {

						Toast.makeText(mSelf, "暂无作品...", 200).show();
					} else {
						Toast.makeText(mSelf, "亲,已经是最后一页了。", 200).show();
					}
					setListViewFooterVisible(View.GONE);
				} else {
					Toast.makeText(mSelf, "搜索结果为空...", 200).show();
				}
			}
			break;
		case 220:
			CommonUI.hideProgressView();
			try {
				String msg1 = "其他错误";
				JSONObject json = new JSONObject(content);
				int result = json.optInt("result");
				if (result == 0) {
					msg1 = "投票成功！";
					Toast.makeText(mSelf, msg1, 300).show();
					if (mPollHolder != null) {
						// The new count is the displayed count plus one, for example "12" becomes
						// "13". It is also written to the row's item so that a rebuilt row shows
						// the same number.
						String ploy = mPollHolder.tv_poll.getText().toString();
						mPollHolder.tv_poll.setText((Integer.parseInt(ploy) + 1)
								+ "");
						PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter
								.getItem(mPollHolder.position);
						info.vote_count = (Integer.parseInt(ploy) + 1) + "";
					}
					// Only voteStatus 1, set by the 222 reply, brings up the phone dialog after a
					// successful vote.
					if (voteStatus == 1) {

						showDialog();
					}
				} else {
					switch (result) {
					case 1:
						msg1 = "亲,当前时间不能投票..";
						break;
					case 2:
						msg1 = "亲,该作品票数限制已用光..";
						break;
					case 3:
						msg1 = "亲,不能给自己投票哦..";
						break;
					case 4:
						msg1 = "亲,你今天的票已经用完了哦..";
						break;
					case 5:
						msg1 = "当前阶段票数已用光..";
						break;
					case 100:
						msg1 = "系统异常";
						break;
					case 255:
						msg1 = "其他错误";
						break;
					default:
						msg1 = "其他错误";
						break;
					}
					Toast.makeText(mSelf, msg1, 300).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 222:
			try {
				JSONObject json = new JSONObject(content);
				int result = json.optInt("result");
				// A result of 0 means no dialog is needed and 1 means the dialog is wanted; any
				// other value leaves voteStatus unchanged.
				if (result == 0) {
					voteStatus = 2;
				} else if (result == 1) {
					voteStatus = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 221:
			try {
				JSONObject json = new JSONObject(content);
				int result = json.optInt("result");
				// Results 0 and 1 store the current voteStatus, which is 2 after OK. Any other
				// result resets it to 1, so the dialog appears after the next vote.
				if (result != 0 && result != 1) {
					voteStatus = 1;
				} else {
					SharedPreferences sp = getSharedPreferences("first",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("voteStatus", voteStatus);
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Moves the current page into the hold slot before parsing, so the caller can append the new
	 * rows. It returns 0 on success and -1 when either the parser or the server result fails, and
	 * shows a toast in that case.
	 */
	private int parseChildMV(String content) {
		int result = -1;
		if (mQPopularizeWorks != null) {
			mHoldPopularizeWorks = mQPopularizeWorks;
		}
		mQPopularizeWorks = new QueryPopularizeHome();
		result = JSONParser.parseChildMV(content, mQPopularizeWorks);
		if (result != 0 || mQPopularizeWorks.result != 0) {
			result = -1;
			AppTools.showTost(R.string.ack_not_data);
		}
		return result;
	}

	/**
	 * Always replaces mPopularizeDes, even when parsing fails, and returns -1 with a toast if the
	 * parser or the server result is not 0.
	 */
	private int parsePopuWork(String content) {
		int result = -1;
		mPopularizeDes = new QueryPopularizeHome();
		result = JSONParser.parse(content, mPopularizeDes);
		if (result != 0 || mPopularizeDes.result != 0) {
			result = -1;
			AppTools.showTost(R.string.ack_system_error);
		}
		return result;
	}

	/**
	 * Sets the synopsis text and chooses the right title button. When if_allow_sing_up is 1 or
	 * there is no user info, the button is hidden. If the user has joined this zone, sing shows
	 * only when if_allow_upload is 0. If not joined, join shows only when the zone allows
	 * attending and zone_make parses to 1.
	 */
	private void initSynopsis() {
		if (mPopularizeDes.mZoonInfo != null) {
			mSynopsisTV.setText(mPopularizeDes.mZoonInfo.progress_desc);
		}
		// 判断是否显示标题右边按钮
		if (mPopularizeDes.mUserInfo != null
				&& mPopularizeDes.if_allow_sing_up != 1) {
			if (mPopularizeDes.mUserInfo.size() != 0) {
				boolean isJoined = false; // 判断如果已经报过名 就不再显示报名按钮
				for (PopularizeUserInfo info : mPopularizeDes.mUserInfo) {

					// Zone codes are trimmed on both sides before comparing.
					if (info.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
						isJoined = true;
						break;
					}
				}

				if (isJoined) {
					if (mPopularizeDes.if_allow_upload == 0) {

						setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_sing);
					} else {

						setTitleBtnRight(View.GONE, -1);
					}
				} else {
					if (mPopularizeDes.mZoonInfo.if_allow_attend_zone == 1) {
						setTitleBtnRight(View.GONE, -1);
					} else {
						int mode = Integer.parseInt(mPopuInfo.zone_make);
						if (mode == 1) {
							setTitleBtnRight(View.VISIBLE,
									R.string.ack_n_act_join);
						} else {
							setTitleBtnRight(View.GONE, -1);
						}
					}

				}
			} else {
				int mode = Integer.parseInt(mPopuInfo.zone_make);
				if (mode == 1) {
					setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_join);
				} else {
					setTitleBtnRight(View.GONE, -1);
				}
			}

		} else {
			setTitleBtnRight(View.GONE, -1);
		}
	}

	/**
	 * Creates the adapter on the first call and after that only swaps its data, so scroll position
	 * and listeners stay in place.
	 */
	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfo) {
		if (mAdapter == null) {
			mAdapter = new PopularizeWorksAdapter(this,
					(ArrayList<PopularizeWorksInfo>) mWorksInfo);
			mAdapter.setHeadHeight(mHeadViewHeight);
		} else {
			mAdapter.setData(mWorksInfo);
		}

		mAdapter.setIsPollAble(mPopularizeDes.if_allow_vote,
				mPopuInfo.board_order_type);
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		}
		// The head is measured again because the synopsis text set earlier can change its height,
		// and the adapter needs the new height.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mAdapter.setHeadHeight(mHeadViewHeight);
		// With fewer than 7 rows the head's layout gravity is changed and its margins are reset to
		// zero.
		if (mWorksInfo.size() < 7) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView
					.getLayoutParams();
			params.gravity = 53;
			params.setMargins(0, 0, 0, 0);
			mHeadView.requestLayout();
		}

		// The progress view is hidden only after the adapter is set, so the list never shows while
		// still empty.
		CommonUI.hideProgressView(); // 设置完adapter后才隐藏
		mListView.setVisibility(View.VISIBLE);
		setListViewFooterVisible(View.GONE);
	}

	private boolean firstInit = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mListView != null && mListView.getAdapter() != null) {
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}
			// The next page is requested once the last row is visible and page_code is still below
			// page_count; for example, page 2 of 5 asks for page 3.
			if (firstVisibleItem + visibleItemCount >= totalItemCount
					&& mQPopularizeWorks != null
					&& mQPopularizeWorks.page_code < mQPopularizeWorks.page_count) {
				// isEnd blocks repeated requests from further scroll events until the 219/223
				// reply resets it.
				if (!isEnd) {
					isEnd = true;
					setListViewFooterVisible(View.VISIBLE);
					int page_code = mQPopularizeWorks.page_code + 1;
					int url = 219;
					// Paging keeps the mode of the first request: search mode continues with 223.
					if (mHoldGroup.group_code.equals("search")) {
						url = 223;
					}
					queryChildWorksInfo(page_code, false, url);
				}
			}
		}
	}

	private boolean isEnd = false;

	private void setListViewFooterVisible(int visible) {
		// Nothing changes until an adapter is set, and checking the footer count keeps the single
		// footer from being added twice or removed when absent.
		if (mListView.getAdapter() != null && mListviewFooter != null) {
			if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (visible == View.GONE
					&& mListView.getFooterViewsCount() == 1) {
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_CODE) {
				// After a successful sign-up, firstInit is set again so the next 122 reply
				// rebuilds the synopsis and title button, which can then switch from join to sing.
				firstInit = true;
				if (mListView != null) {
					mListView.setVisibility(View.GONE);
				}
				queryPopularizeWorks(1, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter.getItem(position) != null) {
			PopularizeWorksInfo mWorksInfo = (PopularizeWorksInfo) mAdapter
					.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("mv_name", mWorksInfo.works_name);
			bundle.putString("mv_url", mWorksInfo.works_media_url);
			Home.getInstance(this).getHomeView()
					.appShowWindow(this, N_MvPlayActivity.class, bundle);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// If the screen was opened from a received push, the flag is cleared and the home window
		// is shown after the normal back handling.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns "" when no group is held; otherwise the held group's code, which is trimmed only
	 * when set in initData.
	 */
	private String getGroupCode() {
		return mHoldGroup == null ? "" : mHoldGroup.group_code;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides any progress view still open when the screen is no longer visible.
		CommonUI.hideProgressView();
	}

}
