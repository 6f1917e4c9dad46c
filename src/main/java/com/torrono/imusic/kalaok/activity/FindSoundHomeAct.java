/*
 * Shows one zone of a promotion activity as a paged list of works with a pinned header, which
 * holds a synopsis and group, order and search tabs, and lets the user vote for a work, join the
 * zone or sing. initData reads the zone and activity from the launching intent and requests page
 * one. queryPopularizeWorks builds a request tagged 122 from the current order, search key and
 * held group. onHttpRespondContent parses the reply and keeps it only if its order type and group
 * code still match the current selection. Scrolling to the end fetches the next page and appends
 * it to the kept list, while tab changes, onResume and a completed join clear both pages and
 * reload page one.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSoundHomeAct extends PopularizeMainAct implements AdapterView.OnItemClickListener {
	// 传递过来的数据	
	private PopularizeActZoonInfo mZoonInfo;
	/**
	 * Activity info from the launching intent; its codes go into every works and vote request.
	 */
	private PopularizeInfo mPopuInfo;
	/**
	 * Sort type sent as order_type; it starts at 3, is replaced by the zone's order_type in
	 * initData, and later by the first or chosen order item of a group tab.
	 */
	private int mOrder = 3;
	/**
	 * Search condition sent with each request; empty means no search, and an empty result shows a
	 * different toast depending on whether this is empty.
	 */
	private String mSearchKey = "";
	/**
	 * Currently selected group, whose code is sent with requests and compared with each reply's
	 * group code. A group_code of "search" makes selecting that tab send no query and makes
	 * onResume skip its reload.
	 */
	private UploadGroupInfo mHoldGroup = new UploadGroupInfo();
	// 中间内容主体
	private HomeContentLayout mCenterLayout;
	private PinnedHeaderListView mListView;
	private LinearLayout mListviewFooter;
	public static final int PAGE_ROW = 20;
	/**
	 * Groups from the first accepted reply that carries any; assigned only while null, so later
	 * replies never replace them.
	 */
	private ArrayList<UploadGroupInfo> mAllGroups;
	/**
	 * mQPopularizeWorks is the latest parsed reply and mHoldPopularizeWorks the one before it.
	 * While mQPopularizeWorks is null there is no page to continue from, so onScroll loads nothing
	 * more and the synopsis link does nothing.
	 */
	private QueryPopularizeHome mQPopularizeWorks, mHoldPopularizeWorks;
	// HeadView
	protected HeadView mHeadView;
	private FindSoundTitle mHeadTitle;
	private TextView mSynopsisTV;
	private String urlLink;
	// 适配器
	private PopularizeWorksAdapter mAdapter;
	/**
	 * Natural height of the header, measured with unspecified specs and handed to the adapter.
	 */
	private int mHeadViewHeight;
	/**
	 * Row holder of the last vote sent; the reply tagged 124 updates its count.
	 */
	private PopularizeWorksAdapter.ViewHolder mPollHolder;
	/**
	 * Request code for the join screen; onActivityResult reloads only for this code.
	 */
	public static final int REQUEST_CODE = 21;

	/**
	 * get data from main Act
	 */
	protected void initData() {
		Intent intent = getIntent();
		mZoonInfo = (PopularizeActZoonInfo) intent.getSerializableExtra("PopularizeZoonInfo");
		mPopuInfo = (PopularizeInfo) intent.getSerializableExtra("PopularizeInfo");
		// If either extra is missing, no query is sent and mOrder stays at 3.
		if (mPopuInfo == null || mZoonInfo == null) {
			return;
		}
		mOrder = mZoonInfo.order_type;
		mSearchKey = "";
		// Trimmed so it matches trimmed group codes in the first reply.
		mHoldGroup.group_code = mZoonInfo.group_code.trim();
		queryPopularizeWorks(1, true);
	}

	private void queryPopularizeWorks(int pageCode, boolean showDialog) {
		if (showDialog)
			CommonUI.showProgressView(mSelf);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// Without a user id no request is sent.
		if (userID == null)
			return;
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = mSearchKey;
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		pr.order_type = mOrder;
		pr.zone_code = mPopuInfo.zone_code;
		pr.board_order_type = mZoonInfo.board_order_type;
		// getGroupCode gives "" when no group is held.
		pr.group_code = getGroupCode();
		// The reply arrives in onHttpRespondContent with what equal to 122, or in onException on
		// failure.
		Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, 122);
	}

	// 添加TitileView
	protected void addTitle() {
		super.addTitle();
		// Uses the zone's description when a zone was passed, otherwise the activity name.
		setTitleName(mZoonInfo == null ? mPopuInfo.act_name : mZoonInfo.make_desc, -1);
	}

	protected void addTop() {
	}

	// 添加CenterView
	protected void addCentre() {
		// 初始化listview底端视图
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_listview_foot_waiting"), null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		// 初始化listview
		mCenterLayout = new HomeContentLayout(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mCenterLayout.setLayoutParams(lp);
		mListView = new PinnedHeaderListView(mSelf);
		// The footer is added before any adapter exists; setListViewFooterVisible removes or
		// re-adds it later.
		mListView.addFooterView(mListviewFooter);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(flp);
		mCenterLayout.addView(mListView);
		mCentreContainer.addView(mCenterLayout);
		// 初始化HeadView
		mHeadView = new HeadView(mSelf);
		mHeadTitle = new FindSoundTitle(mSelf, mScreenWidth);
		mHeadTitle.setTitleItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHeadTitle.getMainView());
		// Consumes every touch on the header so it does not pass through to the list underneath.
		mHeadView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		LinearLayout synopsis = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_popularize_home_synopsis"), null);
		synopsis.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mSynopsisTV = (TextView) synopsis.findViewById(R.id.popularize_home_synopsis);
		synopsis.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
		mHeadView.addPushLayout(synopsis);
		// Measuring with UNSPECIFIED yields the header's natural height whatever the parent's
		// size; the adapter uses it to leave room above the first rows.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Placed above the list in the content layout, then handed to the list so it can pin it
		// while scrolling.
		mCenterLayout.addView(mHeadView, 1);
		mListView.setHeaderView(mHeadView);
		mListView.setOnScrollListener(mSelf);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
	}

	protected void addBottom() {
	}

	protected void initAction() {
	}

	@Override
	public void onClick(View v) {
		// Two kinds of click are handled. Clicks by id open the synopsis link, or act on the right
		// title button according to the string id tag set by setTitleBtnRight. The vote check
		// below runs apart from the id branches.
		super.onClick(v);
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.popularize_home_synopsis_link) {
			if (mQPopularizeWorks != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
				startActivity(intent);
			}
		} else if (id == R.id.popularize_title_btn_right) {
			if (v.getTag() != null) {
				// Started for a result so that a completed join reloads the list in
				// onActivityResult.
				if (((Integer) v.getTag()).intValue() == R.string.ack_n_act_join && mQPopularizeWorks != null
						&& mQPopularizeWorks.mZoonInfo != null) {
					intent.setClass(mSelf, PopularizeUserJoinAct.class);
					intent.putExtra("act_name", mPopuInfo.act_name);
					intent.putExtra("act_code", mPopuInfo.act_code);
					intent.putExtra("zone_code", mZoonInfo.zone_code);
					intent.putExtra("zone_make", mPopuInfo.zone_make);
					intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
					intent.putExtra("act_agreement", mQPopularizeWorks.mZoonInfo.activity_agreement);
					startActivityForResult(intent, REQUEST_CODE);
				} else if (((Integer) v.getTag()).intValue() == R.string.ack_n_act_sing) {
					// When the activity restricts songs, its own song chooser opens; otherwise the
					// main window opens with the menu bundle.
					if (mQPopularizeWorks != null && mQPopularizeWorks.if_restrict_sctivity_song == 1) {
						intent.setClass(mSelf, PopularizeChooseMusicAct.class);
						intent.putExtra("actCode", mPopuInfo.act_code);
						intent.putExtra("zoneCode", mPopuInfo.zone_code);
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("MENU_KEY", 23);
						Home.getInstance(mSelf).setMenuBundle(bundle);
						Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, MainActivity.class, bundle);
					}
				}
			}
		}
		// 点击投票
		if (v.getTag() != null && v.getTag() instanceof PopularizeWorksAdapter.ViewHolder) {
			CommonUI.showProgressView(mSelf);
			mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
			// The holder's position indexes the adapter's data.
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position);
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().queryPopuPoll(mSelf, userID, info.works_id, mPopuInfo.act_code, mPopuInfo.zone_code, mPopuInfo.zone_make, mSelf, 124);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.showGlobalControl();
		// A search group keeps its results. Any other group clears both pages and reloads page
		// one, so returning to this screen always restarts from page one.
		if (mHoldGroup != null && mHoldGroup.group_code != null && mHoldGroup.group_code.equals("search"))
			return;
		if (mListView != null)
			mListView.setVisibility(View.GONE);
		mQPopularizeWorks = null;
		mHoldPopularizeWorks = null;
		queryPopularizeWorks(1, true);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Images are found by tag; a row scrolled out of view gives null and is skipped.
		View child = mListView.findViewWithTag(tag);
		if (child != null && (child instanceof ImageView))
			((ImageView) child).setImageDrawable(new CircleDrawable(bitmap, getResources()
					.getDimension(R.dimen.ack_small)));
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		super.onHttpRespondContent(what, code, content, headers, tag);
		switch (what) {
		case 122:
			CommonUI.hideProgressView();
			// Cleared so onScroll may ask for the next page again.
			isEnd = false;
			int error = parsePopuWork(content);
			// Drops stale replies: if the user switches from order 3 to 5 while page one for order
			// 3 is loading, that reply carries order_type 3, which differs from mOrder 5, so the
			// else branch discards it.
			if (error == 0 && mQPopularizeWorks.order_type == mOrder
					&& mQPopularizeWorks.group_code.equals(getGroupCode())) {
				if (firstInit) {
					firstInit = false;
					initSynopsis();
				}
				// Group tabs are built only from the first reply that has groups.
				if (mQPopularizeWorks.activity_make_groups != null
						&& mQPopularizeWorks.activity_make_groups.size() > 0 && mAllGroups == null) {
					mAllGroups = mQPopularizeWorks.activity_make_groups;
					if (mAllGroups == null || mAllGroups.size() == 0)
						return;
					for (int i = 0; i < mAllGroups.size(); i++) {
						// The tab whose trimmed code matches the held group becomes selected; if
						// none matches, the title items are not set up.
						if (mAllGroups.get(i).group_code.trim().equals(getGroupCode())) {
							mHoldGroup = mAllGroups.get(i);
							mHeadTitle.initTitleItems(mAllGroups, i);
							break;
						}
					}
				}
				// Appends later pages: page one holds 20 items, page two adds 20 more, and the
				// 40-item list becomes mQPopularizeWorks.mWorksInfo, so the next parse keeps all
				// 40.
				if (mHoldPopularizeWorks != null && mQPopularizeWorks.page_code != 1) {
					ArrayList<PopularizeWorksInfo> list = mHoldPopularizeWorks.mWorksInfo;
					for (PopularizeWorksInfo info : mQPopularizeWorks.mWorksInfo) {
						list.add(info);
					}
					mQPopularizeWorks.mWorksInfo = list;
				}
				if (mQPopularizeWorks.mWorksInfo.size() > 0) {
					refreshList(mQPopularizeWorks.mWorksInfo);
				} else {
					if (mSearchKey.equals("")) {
						// Without a search, an empty page after page one that equals page_count
						// reports the last page; otherwise it reports that there are no works.
						if (mQPopularizeWorks.page_code != 1
								&& mQPopularizeWorks.page_code == mQPopularizeWorks.page_count) {
							Toast.makeText(mSelf, "亲,已经是最后一页了。", 200).show();
						} else {
							Toast.makeText(mSelf, "暂无作品...", 200).show();
						}
						setListViewFooterVisible(View.GONE);
					} else {
						Toast.makeText(mSelf, "搜索结果为空...", 200).show();
					}
				}
			} else {
				// On a parse failure or stale reply both pages are dropped, so the next scroll
				// cannot page from them.
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				mHeadTitle.setLayoutStyle(-1);
			}
			break;
		case 124:
			CommonUI.hideProgressView();
			try {
				JSONObject object = new JSONObject(content);
				int result = object.optInt("result");
				if (result == 0) {
					Toast.makeText(mSelf, "投票成功！", 300).show();
					if (mPollHolder != null) {
						String tickets = mPollHolder.tv_poll.getText().toString();
						// The new count is taken from the row's text plus one; the item's
						// vote_count is set too, so a recycled row shows the same value.
						mPollHolder.tv_poll.setText(new StringBuilder().append(Integer.parseInt(tickets) + 1)
								.toString());
						((PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position)).vote_count = new StringBuilder()
								.append(Integer.parseInt(tickets) + 1).toString();
					}
				} else {
					String showText;
					// Each failure code has its own message; 5 and 6 share one, and 255 or any
					// unknown code falls to the default.
					switch (result) {
					case 1:
						showText = "亲,当前时间不能投票..";
						break;
					case 2:
						showText = "投票失败，该作品接收票额数已满~~";
						break;
					case 3:
						showText = "亲，不能给自己投票喔~~";
						break;
					case 4:
						showText = "亲，今天的票已用完，明天再来喔~~";
						break;
					case 5:
					case 6:
						showText = "亲，您的票数已用完~~";
						break;
					case 100:
						showText = "投票失败，请稍后再试~~";
						break;
					case 255:
					default:
						showText = "系统君很累，稍后再试喔~~";
					}
					Toast.makeText(mSelf, showText, 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Clears isEnd so a later scroll can retry the page that failed.
		CommonUI.hideProgressView();
		isEnd = false;
		AppTools.showTost(R.string.ack_net_error);
	}

	private int parsePopuWork(String content) {
		// The previous page moves to mHoldPopularizeWorks before the new one is parsed, so the
		// block handling response 122 can append the new page to it. Page one is never appended,
		// so a fresh page one replaces the old list.
		if (mQPopularizeWorks != null)
			mHoldPopularizeWorks = mQPopularizeWorks;
		mQPopularizeWorks = new QueryPopularizeHome();
		int error = JSONParser.parse(content, mQPopularizeWorks);
		// A parser error or a nonzero result field both become -1.
		if (error != 0 || mQPopularizeWorks.result != 0) {
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}

	/**
	 * Sets the synopsis text and decides the right title button. It is hidden when there is no
	 * user info or when if_allow_sing_up is 1. A user already in this zone gets Sing when
	 * if_allow_upload is 0. Anyone else gets Join only if the zone's if_allow_attend_zone is not 1
	 * and zone_make parses to 1. An empty user list goes straight to the zone_make check.
	 */
	private void initSynopsis() {
		if (mQPopularizeWorks.mZoonInfo != null)
			mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.progress_desc);
		if (mQPopularizeWorks.mUserInfo == null || mQPopularizeWorks.if_allow_sing_up == 1) {
			setTitleBtnRight(View.GONE, -1);
		} else {
			if (mQPopularizeWorks.mUserInfo.size() != 0) {
				boolean isJoined = false;
				Iterator<PopularizeUserInfo> it = mQPopularizeWorks.mUserInfo.iterator();
				while (it.hasNext()) {
					PopularizeUserInfo userInfo = it.next();
					// Zone codes are compared trimmed on both sides.
					if (userInfo.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
						isJoined = true;
						break;
					}
				}
				if (isJoined) {
					if (mQPopularizeWorks.if_allow_upload == 0) {
						setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_sing);
					} else {
						setTitleBtnRight(View.GONE, -1);
					}
				} else {
					if (mQPopularizeWorks.mZoonInfo.if_allow_attend_zone == 1) {
						setTitleBtnRight(View.GONE, -1);
					} else {
						int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
						if (zoonMake == 1) {
							setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_join);
						} else {
							setTitleBtnRight(View.GONE, -1);
						}
					}
				}
			} else {
				int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
				if (zoonMake == 1) {
					setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_join);
				} else {
					setTitleBtnRight(View.GONE, -1);
				}
			}
		}
	}

	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfo) {
		// The adapter is created once; later pages only replace its data.
		if (mAdapter == null) {
			mAdapter = new PopularizeWorksAdapter(this, mWorksInfo);
			mAdapter.setHeadHeight(mHeadViewHeight);
		} else {
			mAdapter.setData(mWorksInfo);
		}
		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote, mZoonInfo.board_order_type);
		if (mListView.getAdapter() == null)
			mListView.setAdapter(mAdapter);
		// Measured again, since the synopsis text set after the first reply can change the
		// header's height.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mAdapter.setHeadHeight(mHeadViewHeight);
		// With fewer than 7 works, the header is anchored at the top right with zero margins.
		if (mWorksInfo.size() < 7) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.setMargins(0, 0, 0, 0);
			mHeadView.requestLayout();
		}
		CommonUI.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
		// Hidden after every loaded page; onScroll shows it again while the next page loads.
		setListViewFooterVisible(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mListView == null || mListView.getAdapter() == null)
			return;
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
		// Fetches the next page when the last item is visible, more pages exist and no page
		// request is pending. isEnd blocks repeat requests until a reply or an exception clears
		// it.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && mQPopularizeWorks != null
				&& mQPopularizeWorks.page_code < mQPopularizeWorks.page_count && !isEnd) {
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE);
			// For example, page_code 2 of page_count 5 requests page 3.
			int pageCode = mQPopularizeWorks.page_code + 1;
			queryPopularizeWorks(pageCode, false);
		}
	}

	/**
	 * True until the synopsis and title button are first set; reset after a join so they are
	 * computed again.
	 */
	private boolean firstInit = true;
	/**
	 * True while a next-page request is pending.
	 */
	private boolean isEnd = false;

	private void setListViewFooterVisible(int visible) {
		if (mListView.getAdapter() == null || mListviewFooter == null)
			return;
		// There is only one footer, so the count is either 0 or 1.
		if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {

		@Override
		public void onItemSelected(boolean order, View child, int position) {
			// position is one of three things: the search button id, a group index below
			// mAllGroups.size(), or an order-item index offset by that size. With 3 groups,
			// position 4 selects orderItems.get(1) of the held group.
			boolean isSearchGroup = false;
			if (position == R.id.btn_search) {
				mSearchKey = mHeadTitle.getSearchText();
				if (mSearchKey.equals("")) {
					Toast.makeText(mSelf, "输入不能为空", 300).show();
					return;
				}
			} else {
				if (position < mAllGroups.size()) {
					mHoldGroup = mAllGroups.get(position);
					// A new group sorts by its first order item when it has one, and any previous
					// search is cleared.
					if (mHoldGroup.orderItems.size() > 0)
						mOrder = mHoldGroup.orderItems.get(0).order_type;
					if (mHoldGroup.group_code.equals("search"))
						isSearchGroup = true;
					mSearchKey = "";
				} else {
					mOrder = mHoldGroup.orderItems.get(position - mAllGroups.size()).order_type;
				}
			}
			mListView.setVisibility(View.GONE);
			// A search group only hides the list and waits for the search button.
			if (!isSearchGroup) {
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				queryPopularizeWorks(1, true);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard after any selection, including a search.
			imm.hideSoftInputFromWindow(child.getWindowToken(), 0);
		}

		@Override
		public void onItemOrder(boolean order, View child, int position) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a completed join with returned data reloads; firstInit is set so the title button
		// reflects the new membership.
		if (resultCode == RESULT_OK && intent != null && requestCode == REQUEST_CODE) {
			firstInit = true;
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			queryPopularizeWorks(1, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.getItem(position) != null) {
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(position);
			Bundle bundle = new Bundle();
			// Passes the works id as a string to the play screen.
			bundle.putString("key_works_id", new StringBuilder().append(info.works_id).toString());
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//返回键判断
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with showGlobalControl in onResume.
		AppTools.hideGlobalControl();
	}

	/**
	 * to solve null point error
	 */
	private String getGroupCode() {
		// Returns "" when no group is held, so the comparisons with reply group codes do not run
		// on a null holder.
		return mHoldGroup == null ? "" : mHoldGroup.group_code;
	}
}
