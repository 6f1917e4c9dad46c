/*
 * Shows a paged list of works for one zone of an activity, with "hottest" and "newest" tabs,
 * keyword search, voting and a join or sing button in the title bar. initData reads the activity
 * and zone from the intent and requests page 1. Each works request carries what code 122 and each
 * vote carries 124; both replies come back through onHttpRespondContent. Pages of works are kept
 * per order type in mWorksMap, and each new page is appended to that order's cached list before
 * the adapter is refreshed. Scrolling to the end requests the next page, and isLoaded keeps that
 * to one request at a time.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularizeHomeAct extends PopularizeMainAct implements AdapterView.OnItemClickListener {

	/**
	 * Request code for PopularizeUserJoinAct; onActivityResult reloads only when a result comes
	 * back with this code.
	 */
	public final static int REQUEST_CODE = 0x15;
	
	public final static String POPULARIZE_HOME_EXTRA = "PopularizeZoonInfo";

	/**
	 * These values go to the server as order_type and also serve as keys of mWorksMap; the left
	 * tab sets POLL_DOWN and the right tab sets TIME_DOWN.
	 */
	public final static int POLL_DOWN = 1;   // 最热
	public final static int POLL_UP = 2;   // 升序
	public final static int TIME_DOWN = 3;   // 降序
	public final static int TIME_UP = 4;   // 时间升序
	
	/**
	 * Used both as the order_type of a keyword search and as its key in mWorksMap; onResume skips
	 * reloading while it is set, and onBackPressed uses it to leave search instead of closing.
	 */
	public final static int SEARCH = -1;
	public final static int PAGE_ROW = 20;
	
	/**
	 * A works reply is shown only if its order_type equals this value, so a late reply for a tab
	 * the user has already left is dropped.
	 */
	private int mOrderStatus = POLL_DOWN;
	private String mSearchKey = "";
	
	private QueryPopularizeHome mQPopularizeWorks;
	
	/**
	 * Holds accumulated pages per order type. Callers remove an entry before requesting page 1, so
	 * old pages are not merged in front of the fresh list.
	 */
	private HashMap<Integer, QueryPopularizeHome> mWorksMap = new HashMap<Integer, QueryPopularizeHome>();
	
	private PopularizeActZoonInfo mZoonInfo;
	private PopularizeInfo mPopuInfo;
	
	/**
	 * Tab radio id to re-check when back leaves search mode.
	 */
	private int mHoldTitle;
	
	private PopularizeWorksAdapter mAdapter;
	private LinearLayout mListviewFooter;
	
	private LinearLayout mListHeader;
	private TextView mSynopsisTV;
	
	/**
	 * Holder of the vote button tapped last; the 124 reply uses it to bump the count shown in that
	 * row.
	 */
	private PopularizeWorksAdapter.ViewHolder mPollHolder;
	
	/**
	 * Set when the sing button is tapped, so the next onResume reloads the current list once.
	 */
	private boolean fromSong = false;
	
	/**
	 * True when the intent has no zone extra; addTitle then shows the activity name instead of the
	 * zone name.
	 */
	private boolean isSingleZoon;
	
	/**
	 * Shows the search button only while the search field has text.
	 */
	private TextWatcher mSearchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			Button btn = (Button) mTopContainer.findViewById(R.id.btn_search);
			if (s.length() == 0) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
	};
	
	// 只加载一页同步描述，要求firstInit = true
	private boolean firstInit = true;
	
	/** 手指滑动到底部显示网络数据是否已经加载 */
	private boolean isLoaded = false;
	
	/**
	 * mPopuInfo must be present in the intent, because queryPopularizeWorks reads its codes for
	 * every request.
	 */
	@Override
	protected void initData() {
		super.initData();
		
		Intent intent = getIntent();
		
		mZoonInfo = (PopularizeActZoonInfo) intent.getSerializableExtra(POPULARIZE_HOME_EXTRA);
		mPopuInfo = (PopularizeInfo) intent.getSerializableExtra("PopularizeInfo");
		
		isSingleZoon = false;
		if (mZoonInfo == null) {
			isSingleZoon = true;
		}
		mSearchKey = "";
		queryPopularizeWorks(false, 1,true);
	}
	
	/**
	 * Builds the request from mPopuInfo plus the current search key and order. The reply arrives
	 * in onHttpRespondContent under what code 122. pageCode is 1-based, and each page holds
	 * PAGE_ROW rows.
	 */
	private void queryPopularizeWorks(boolean isOrder, int pageCode,boolean showDialog) {
		if(showDialog){
			CommonUI.showProgressView(mSelf);
		}
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = mSearchKey;
		pr.page_code  = pageCode;
		pr.page_row  = PAGE_ROW;
		pr.order_type = mOrderStatus;
		pr.zone_code = mPopuInfo.zone_code;
		pr.board_order_type = mPopuInfo.board_order_type;
		Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, 122);
	}
	
	@Override
	protected void addTitle() {
		super.addTitle();
		if (!isSingleZoon) {
			setTitleName(mZoonInfo.zone_name, -1);
		} else {
			setTitleName(mPopuInfo.act_name, -1);
		}
	}
	
	@Override
	protected void addTop() {
		super.addTop();
		
		setTableName("最热", "最新");
		
		mTopContainer.findViewById(R.id.ack_include_top_search).setVisibility(View.VISIBLE);
		
		mSearchEdit.addTextChangedListener(mSearchWatcher);
		// The left tab is the default and matches the initial POLL_DOWN order.
		mHoldTitle = R.id.tv_options_left;
		mSearchEdit.clearFocus();
	}
	
	@Override
	protected void addCentre() {
		super.addCentre();
		
		// "Loading" footer for paging; setListViewFooterVisible later adds or removes it depending
		// on whether a page is being fetched.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(
						getApplicationContext(),
						"layout",
						"ack_layout_listview_foot_waiting"),
				null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		mListView.addFooterView(mListviewFooter);
		mListView.setBackgroundColor(0xffffffff);
		mListView.setOnItemClickListener(this);
		
		mListHeader = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(
						getApplicationContext(),
						"layout",
						"ack_n_hd_listtop"),
				null);
		
		// The header holds the synopsis text and the rule link. Because it sits at position 0,
		// onItemClick shifts positions down by one.
		mListView.addHeaderView(mListHeader);
		mListView.setTag(mListHeader);
		
		// The adapter starts with no data; refreshList fills it once the first page arrives.
		mAdapter = new PopularizeWorksAdapter(this, null);
		mAdapter.setHeadHeight(0);
		mListView.setAdapter(mAdapter);
		
		mSynopsisTV = (TextView) mListHeader.findViewById(R.id.popularize_home_synopsis);
		mListHeader.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
	}

	@Override
	protected void addBottom() {

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// One intent is reused by whichever branch below starts an activity.
		Intent intent = new Intent();
		int viewId = v.getId();
		
		if (viewId == R.id.popularize_home_synopsis_link) {
			if (mQPopularizeWorks != null && mQPopularizeWorks.mZoonInfo != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.rule_url);
				startActivity(intent);
			}
		} else if (viewId == R.id.popularize_title_btn_right) {
			// The tag is compared with the same string ids that initSynopsis passes to
			// setTitleBtnRight, so the button acts as "join" or "sing" depending on the last
			// synopsis setup.
			if (v.getTag() != null) {
				if ((int) v.getTag() == R.string.ack_n_act_join) {
					// 报名参加该作品赛
					intent.setClass(mSelf, PopularizeUserJoinAct.class);
					intent.putExtra("act_name", mPopuInfo.act_name);
					intent.putExtra("act_code", mPopuInfo.act_code);
					intent.putExtra("zone_code", mPopuInfo.zone_code);
					intent.putExtra("zone_make", mPopuInfo.zone_make);
					// mQPopularizeWorks is read without a null check here; the join button is only
					// set up by initSynopsis, which runs after a successful reply.
					intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.rule_url);
					intent.putExtra("act_agreement", mQPopularizeWorks.mZoonInfo.activity_agreement);
					startActivityForResult(intent, REQUEST_CODE);
				} else if ((int) v.getTag() == R.string.ack_n_act_sing) {
					// Set before either path, so that returning to this screen reloads the list to
					// include any new upload.
					fromSong = true;
					// 上传作品, 是否只能唱声音作品赛规定的歌曲：0 否，1 是
					if (mQPopularizeWorks != null && mQPopularizeWorks.if_restrict_sctivity_song == 1) {
						intent.setClass(mSelf, PopularizeChooseMusicAct.class);
						intent.putExtra("actCode", mPopuInfo.act_code);
						intent.putExtra("zoneCode", mPopuInfo.zone_code);
						startActivity(intent);
					} else {
						// Without the song restriction, the main window is opened with a menu
						// bundle instead of the activity's song chooser.
						Bundle bundle = new Bundle();
						bundle.putInt("MENU_KEY", 23);
						Home.getInstance(mSelf).setMenuBundle(bundle);
						Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, MainActivity.class, bundle);
					}
				}
			}
		} else if (viewId == R.id.btn_search) {
			
			// Any earlier search cache is dropped so that a new search starts fresh. Empty input
			// only shows a toast. Otherwise the order switches to SEARCH and page 1 is requested
			// with the key. The keyboard is hidden in both cases.
			String search = mSearchEdit.getText().toString().trim();
			
			if (mWorksMap.containsKey(SEARCH)) {
				mWorksMap.remove(SEARCH);
			}
			if (search.equals("")) {
				Toast.makeText(mSelf, "输入不能为空", 300).show();
			} else {
				mOrderStatus = SEARCH;
				CommonUI.showProgressView(mSelf);
				mSearchKey = search;
				queryPopularizeWorks(false, 1,true);
				((RadioButton) mTopContainer.
						findViewById(R.id.n_options_line))
						.setChecked(true);
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		// Vote buttons in the rows carry their ViewHolder as the tag. A click on such a view sends
		// a vote for the work at the holder's position, and the reply arrives under what code 124.
		if (v.getTag() != null && v.getTag() instanceof PopularizeWorksAdapter.ViewHolder) {
			CommonUI.showProgressView(mSelf);
			mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position);
			
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface()
					.queryPopuPoll(mSelf, userID, info.works_id, mPopuInfo.act_code, mPopuInfo.zone_code, mPopuInfo.zone_make, mSelf,
							124);
		}
	}
	
	@Override
	protected void onResume() {
		// After the sing flow the current order's cache is cleared and page 1 is reloaded; a
		// running search is left untouched.
		super.onResume();
		if (fromSong) {
			fromSong = false;
			if (mOrderStatus != SEARCH) {
				if (mListView != null) {
					cleanAdapter();
				}
				if (mWorksMap.containsKey(mOrderStatus)) {
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(false, 1,true);
			}
		}
	}
	
	/**
	 * Any newly checked button empties the adapter and hides the keyboard. Only the two tab ids
	 * also reset the search, set the order, drop that order's cache and request page 1.
	 */
	@Override
	protected void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton but = (RadioButton) group.findViewById(checkedId);
		if (but != null && but.isChecked()) {
			cleanAdapter();
			if (checkedId == R.id.tv_options_left) {
				mSearchKey="";
				mSearchEdit.setText(mSearchKey);
				mHoldTitle = R.id.tv_options_left;
				mOrderStatus = POLL_DOWN;
				if (mWorksMap.containsKey(mOrderStatus)) {
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(true, 1,true);
				
			} else if (checkedId == R.id.tv_options_right) {
				mSearchKey="";
				mSearchEdit.setText(mSearchKey);
				mHoldTitle = R.id.tv_options_right;
				mOrderStatus = TIME_DOWN;
				if (mWorksMap.containsKey(mOrderStatus)) {
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(true, 1,true);
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
				
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		
		super.onHttpRespondContent(what, code, content, headers, tag);
		
		switch (what) {
		case 122:
			CommonUI.hideProgressView();
			// Cleared on every works reply, including failures, so that reaching the end of the
			// list can request again.
			isLoaded = false;
			int error = parsePopuWork(content);
			// parsePopuWork has already stored the reply in mQPopularizeWorks even if it is
			// dropped here. For example, a hottest reply (order_type 1) arriving after the switch
			// to newest (mOrderStatus 3) is ignored.
			if (error == 0 && mQPopularizeWorks.order_type  == mOrderStatus) {
				if (firstInit) {
					// 同步描述
					firstInit = false;
					initSynopsis();
				}
				// Merging pages: if page 1 with 20 works is cached and page 2 brings 20 more, the
				// cached list grows to 40. The new reply object takes that list and replaces the
				// map entry, so its page_code of 2 drives the next scroll request.
				if (mWorksMap.containsKey(mQPopularizeWorks.order_type)) {
					ArrayList<PopularizeWorksInfo> list = mWorksMap.get(mQPopularizeWorks.order_type).mWorksInfo;
					for (PopularizeWorksInfo info : mQPopularizeWorks.mWorksInfo) {
						list.add(info);
					}
					mQPopularizeWorks.mWorksInfo = list;
				}
				mWorksMap.put(mQPopularizeWorks.order_type, mQPopularizeWorks);
				// The size is that of the merged list, so the empty branch is reached only when
				// nothing is cached for this order. Without a search key, the toast says either
				// that this is the last page or that there are no works; with a key, it reports an
				// empty search.
				if (mQPopularizeWorks.mWorksInfo.size() > 0) {
					refreshList(mWorksMap.get(mQPopularizeWorks.order_type).mWorksInfo);
				}else{
					if (mSearchKey.equals("")) {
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
			}
			break;
		// On result 0 the row's displayed count is parsed after stripping the "票" suffix and
		// raised by one; for example, "12票" becomes "13". The new value is also written to the
		// item's vote_count so it survives when the adapter refreshes. Other result codes pick a
		// toast: voting closed, the work's vote quota full, voting for oneself, daily votes used
		// up, votes used up, or a generic failure.
		case 124:
			CommonUI.hideProgressView();
			int result;
			try {
				JSONObject obj = new JSONObject(content);
				result = obj.optInt("result");
				String showText;
				if (result == 0) {
					showText = "投票成功！";
					// 刷新列表中的数据
					Toast.makeText(mSelf, showText, 300).show();
					if (mPollHolder != null) {
						String tickets = mPollHolder.tv_poll.getText().toString().replace("票", "");
						mPollHolder.tv_poll.setText(String.valueOf(Integer.parseInt(tickets) + 1));
						((PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position)).vote_count = String
								.valueOf(Integer.parseInt(tickets) + 1);
					}
				} else {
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
						showText = "亲，您的票数已用完~~";
						break;
					case 6:
						showText = "亲，您的票数已用完~~";
						break;
					case 100:
						showText = "投票失败，请稍后再试~~";
						break;
					case 255:
						showText = "系统君很累，稍后再试喔~~";
						break;
					default:
						showText = "系统君很累，稍后再试喔~~";
						break;
					}
					Toast.makeText(mSelf, showText, 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	// 初始化同步描述
	private void initSynopsis() {
		// Sets the right title button. A null user list, or if_allow_sing_up equal to 1, hides it.
		// If any user entry's zone_code matches this zone, the user counts as joined, and "sing"
		// shows only when if_allow_upload is 0. If not joined, "join" shows only when
		// if_allow_attend_zone is not 1 and zone_make is 1; with an empty user list, zone_make
		// alone decides.
		if (mQPopularizeWorks.mZoonInfo != null)
			mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.activity_infos);
		
		if (mQPopularizeWorks.mUserInfo != null) {
			if (mQPopularizeWorks.if_allow_sing_up == 1) {// 作品赛是否允许报名
				setTitleBtnRight(View.GONE, -1);
			} else {
				if (mQPopularizeWorks.mUserInfo.size() != 0) {
					boolean isJoined = false;
					for (PopularizeUserInfo userInfo : mQPopularizeWorks.mUserInfo) {
						if (userInfo.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
							isJoined = true;
							break;
						}
					}
					if (isJoined) {  // 参赛
						// 作品是否允许上传   0:允许  1不允许
						if(mQPopularizeWorks.if_allow_upload == 0){
							setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_sing);
							//上传或唱歌	
						} else {
							setTitleBtnRight(View.GONE, -1);
						}
					} else {  // 未参赛
						// 是否允许同时参赛多个赛区
						if (mQPopularizeWorks.mZoonInfo.if_allow_attend_zone == 1) {
							setTitleBtnRight(View.GONE, -1);
						} else {
							// 赛区是否允许开放   1:允许开放
							int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
							if (zoonMake == 1) {
								setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_join);
							} else {
								setTitleBtnRight(View.GONE, -1);
							}	
						}
					}
				} else {  // 未参赛
					// 赛区是否允许开放   0:不允许开放
					int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
					if (zoonMake == 1) {
						setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_join);
					} else {
						setTitleBtnRight(View.GONE, -1);
					}
				}
			}
		} else {
			setTitleBtnRight(View.GONE, -1);
		}
	}
	
	/**
	 * Replaces the adapter data with the merged list. It passes the vote permission and board
	 * order type so rows can enable voting, then hides the paging footer.
	 */
	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfo) {
		// 首次加载
		if(mAdapter == null){
			mAdapter = new PopularizeWorksAdapter(this, mWorksInfo);
			mAdapter.setHeadHeight(0);
		} else {
			mAdapter.setData(mWorksInfo);
		}
		
		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote , mPopuInfo.board_order_type);
		
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setHeadHeight(0);
		}
		CommonUI.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
		setListViewFooterVisible(View.GONE);
	}

	private int parsePopuWork(String jstr) {
		QueryPopularizeHome works = new QueryPopularizeHome();
		int result = JSONParser.parse(jstr, works);
		// The reply counts as a success only if JSON parsing returns 0 and the server's result
		// field is 0. Any other case shows the system-error toast and returns -1. Only a
		// successful reply replaces mQPopularizeWorks.
		if (result != 0 || works.result != 0) {
			AppTools.showTost(R.string.ack_system_error);
			result = -1;
		} else {
			mQPopularizeWorks = works;
		}
		return result;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object obj) {
		// Image views are tagged with the load key. If the row has scrolled away, no view is found
		// and the bitmap is not applied.
		View view = mListView.findViewWithTag(obj);
		if (bitmap != null && view != null && (view instanceof ImageView)) {
			((ImageView) view).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
		}
	}
	
	/**
	 * totalItemCount includes the header and footer rows. Once the last row is visible, more pages
	 * remain and no request is pending, the next page is fetched without a dialog. For example,
	 * page_code 1 with page_count 3 requests page 2.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mListView != null && mListView.getAdapter() != null) {
			
			if (view instanceof PinnedHeaderListView) {
				PinnedHeaderListView listview = (PinnedHeaderListView)view;
				listview.configureHeaderView(firstVisibleItem);
			}
			
			if (mAdapter != null && mAdapter.getCount() != 0) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if(
							mQPopularizeWorks != null
							&&
							mQPopularizeWorks.page_code < mQPopularizeWorks.page_count
							&&
							!isLoaded
							){
						isLoaded = true;
						setListViewFooterVisible(View.VISIBLE);
						int pageCode = mQPopularizeWorks.page_code + 1;
						queryPopularizeWorks(false, pageCode,false);
					}
				}
			}
		}
	}

	/**
	 * The footer is added or removed by its current count, so repeated calls with the same mode do
	 * nothing; nothing happens before an adapter is set.
	 */
	private void setListViewFooterVisible(int mode) {
		if (mListView.getAdapter() != null && mListviewFooter != null) {
			if (mode == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (mode == View.GONE && mListView.getFooterViewsCount() == 1) {
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}
	
	// 从报名参赛页面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful join, firstInit is reset so that the next successful reply reruns
		// initSynopsis, which can switch the title button from "join" to "sing".
		super.onActivityResult(requestCode, resultCode, data);
		
		// 报名参赛成功
		if (resultCode == RESULT_OK
				&& data != null
				&& requestCode == REQUEST_CODE) {
			
			// 再次查询报名状态
			firstInit = true;   // 重新加载同步描述
			
			if (mListView != null) {
				cleanAdapter();
			}
			if (mWorksMap.containsKey(mOrderStatus)) {
				mWorksMap.remove(mOrderStatus);
			}
			queryPopularizeWorks(false, 1,true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header row: position 1 maps to item 0, and a header tap at 0 is clamped to
		// 0.
		position = Math.max(0, position - 1);
		
		if(mAdapter.getItem(position)!=null){
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", info.works_id+"");
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// In search mode, back re-checks the remembered tab and clears the search text instead of
		// closing. When that check fires onCheckedChanged, the tab's list reloads and mOrderStatus
		// leaves SEARCH.
		if (mOrderStatus == SEARCH) {
			((RadioButton) mTopContainer
					.findViewById(mHoldTitle))
					.setChecked(true);
			mSearchKey="";
			mSearchEdit.setText(mSearchKey);
		}else{
			super.onBackPressed();
			
			// When the push flag is set, it is cleared and the home window is shown after this
			// screen closes.
			if(JPushReceiver.RECEIVED){
				JPushReceiver.RECEIVED = false;
				Home.getInstance(this).showWindow(this);
			}	
		}
	}
	
	/**设置加为null，防止数据覆盖*/
	private void cleanAdapter(){
		// Callers pair this with removing the order's mWorksMap entry, so the next page-1 reply is
		// not appended to old rows.
		mAdapter.setData(null);
		mAdapter.notifyDataSetChanged();
	}
}
