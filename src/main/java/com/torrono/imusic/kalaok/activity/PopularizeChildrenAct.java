/*
 * Shows one zone of a promotion activity as a paged list of works that can be filtered, searched
 * and voted on. Above the list sit group and order tabs, a search box, a synopsis and a right
 * title button for joining or singing. initData, onResume, tab clicks, scrolling and a successful
 * join all call queryPopularizeWorks, which builds a request from mOrder, mSearchKey and
 * mHoldGroup. Replies come back through onHttpRespondContent: code 122 carries a page of works and
 * code 124 a vote result. The latest page is kept in mQPopularizeWorks and the one before it in
 * mHoldPopularizeWorks, so a newly loaded page can be appended to the list already shown.
 */
package com.torrono.imusic.kalaok.activity;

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

import com.torrono.imusic.kalaok.R;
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

public class PopularizeChildrenAct extends PopularizeMainAct implements AdapterView.OnItemClickListener {
	/**
	 * Passed to startActivityForResult when opening PopularizeUserJoinAct; onActivityResult
	 * matches it to reload the data once the user has joined.
	 */
	public static final int REQUEST_CODE = 21;
	protected HeadView 		 mHeadView;
	/**
	 * Natural height of the overlay header, measured in addCentre and again in refreshList, then
	 * handed to the adapter through setHeadHeight.
	 */
	private int 			 mHeadViewHeight;
	private PopularizeActZoonInfo mZoonInfo;
	private PopularizeInfo 		  mPopuInfo;
	private PinnedHeaderListView mListView;
	private LinearLayout 	 mListviewFooter;
	private PopularizeWorksAdapter mAdapter;
	private FindSoundTitle 	 mHeadTitle;
	private TextView 		 mSynopsisTV;
	private HomeContentLayout mCenterLayout;
	//查询的顺序
	private int 			 mOrder = 3;
	/**
	 * Sent as the request's condition. Empty means no search is active, and the empty-result
	 * handling uses it to choose which toast to show.
	 */
	private String 			 mSearchKey = "";
	/**
	 * mQPopularizeWorks holds the last parsed reply and mHoldPopularizeWorks the reply before it,
	 * which is kept for merging pages. Setting both to null makes the next reply start a new list
	 * from page 1 instead of being appended.
	 */
	private QueryPopularizeHome mHoldPopularizeWorks, mQPopularizeWorks;
	/**
	 * Built only once, from the first reply that carries activity_make_groups, with a "search"
	 * group added at the end.
	 */
	private ArrayList<UploadGroupInfo> mAllGroups;
	/**
	 * Its group_code feeds getGroupCode, which is used both for requests and for rejecting stale
	 * replies.
	 */
	private UploadGroupInfo	 mHoldGroup = new UploadGroupInfo();
	//每页加载的数量
	public  static final int PAGE_ROW = 20;
	/**
	 * Row holder of the last vote click; the code 124 handler uses it to add one to that row's
	 * count.
	 */
	private PopularizeWorksAdapter.ViewHolder mPollHolder;
	/**
	 * The position here is either R.id.btn_search, an index into mAllGroups, or a value past the
	 * end of mAllGroups that picks an order item of the current group. For example, with 3 groups,
	 * position 4 selects orderItems.get(1).
	 */
	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {
		@Override
		public void onItemSelected(boolean isTitle, View itemView, int position) {
			boolean isSearch = false;
			if(position == R.id.btn_search) {
				mSearchKey = mHeadTitle.getSearchText();
				if(mSearchKey.equals("")) {
					Toast.makeText(mSelf, "输入不能为空", 300).show();
					return;
				}
			} else {
				// Picking a group resets the order to that group's first order item and clears any
				// search text.
				if(position < mAllGroups.size()) {
					mHoldGroup = mAllGroups.get(position);
					if(mHoldGroup.orderItems.size() > 0) {
						mOrder = mHoldGroup.orderItems.get(0).order_type;
					}
					// Picking the search tab only hides the list; nothing is queried until the
					// search button supplies a key.
					if(mHoldGroup.group_code.equals("search")) {
						isSearch = true;
					}
					mSearchKey = "";
				} else {
					mOrder = mHoldGroup.orderItems.get(position - mAllGroups.size()).order_type;
				}
			}
			// The list stays hidden until refreshList shows it with the new data.
			mListView.setVisibility(View.GONE);
			if(!isSearch) {
				// Clearing both replies keeps the coming page-1 reply from being appended to the
				// old list.
				mHoldPopularizeWorks = null;
				mQPopularizeWorks    = null;
				queryPopularizeWorks(1, true);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
		}

		@Override
		public void onItemOrder(boolean isTitle, View itemView, int position) {
			
		}
	};

	@Override
	protected void initData() {
		Intent intent 	 = getIntent();
		mZoonInfo 		 = (PopularizeActZoonInfo) intent.getSerializableExtra("PopularizeZoonInfo");
		mPopuInfo 		 = (PopularizeInfo) intent.getSerializableExtra("PopularizeInfo");
		
		if(mPopuInfo != null) {
			mOrder = mPopuInfo.order_type;
			mSearchKey = "";
			//根据搜索条件来
			mHoldGroup.group_code = mPopuInfo.group_code.trim();
			//查询作品
			queryPopularizeWorks(1, true);
		}
	}

	/**
	 * Every field comes from current state, so callers change mOrder, mSearchKey or mHoldGroup
	 * before calling. The reply arrives as code 122. Paging passes showDialog false, since the
	 * list footer acts as the progress indicator then.
	 */
	private void queryPopularizeWorks(int pageCode, boolean showDialog) {
		if(showDialog) CommonUI.showProgressView(mSelf);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr  = new PopularizeRequest();
		pr.user_id			  = userID;
		pr.activity_code 	  = mPopuInfo.act_code;
		pr.zone_make 		  = mPopuInfo.zone_make;
		pr.condition 		  = mSearchKey;
		pr.page_code 		  = pageCode;
		pr.page_row 		  = PAGE_ROW;
		pr.order_type         = mOrder;
		pr.zone_code 		  = mPopuInfo.zone_code;
		pr.board_order_type   = mPopuInfo.board_order_type;
		pr.group_code 		  = getGroupCode();
		Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, 122);
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		// Uses the zone name when a zone extra was passed, and the activity name otherwise.
		setTitleName(mZoonInfo == null ? mPopuInfo.act_name : mZoonInfo.zone_name, -1);
	}

	@Override
	protected void addTop() {

	}

	@Override
	protected void addCentre() {
		// The footer is attached before any adapter exists; setListViewFooterVisible adds or
		// removes it later.
		mListviewFooter   = (LinearLayout) LayoutInflater.from(mSelf).inflate(MyReSources.getIdByName(getApplicationContext(),"layout", "ack_layout_listview_foot_waiting"), null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		mCenterLayout = new HomeContentLayout(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mCenterLayout.setLayoutParams(lp);
		mListView = new PinnedHeaderListView(mSelf);
		mListView.addFooterView(mListviewFooter);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(flp);
		mCenterLayout.addView(mListView);

		mCentreContainer.addView(mCenterLayout);
		//设置listview 顶部 标签和简介
		mHeadView = new HeadView(mSelf);
		mHeadTitle = new FindSoundTitle(mSelf, mScreenWidth);
		mHeadTitle.setTitleItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHeadTitle.getMainView());
		
		// Returning true consumes every touch on the header, so touches on it never reach the list
		// laid out underneath.
		mHeadView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		LinearLayout synopsis = (LinearLayout) LayoutInflater.from(mSelf).inflate(MyReSources.getIdByName(getApplicationContext(),"layout", "ack_layout_popularize_home_synopsis"), null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		synopsis.setLayoutParams(lp1);
		mSynopsisTV = (TextView) synopsis.findViewById(R.id.popularize_home_synopsis);
		synopsis.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
		mHeadView.addPushLayout(synopsis);

		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Index 1 places the header after the list in the container, drawn on top of it.
		mCenterLayout.addView(mHeadView, 1);
		mListView.setHeaderView(mHeadView);
		mListView.setOnScrollListener(mSelf);
		mListView.setOnItemClickListener(this);
        //去掉listview分割线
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
		switch (v.getId()) {
		case R.id.popularize_home_synopsis_link://查看详情
			if(mQPopularizeWorks != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
				startActivity(intent);
			}
			break;
		case R.id.popularize_title_btn_right://参与-演唱
			if(v.getTag() != null) {
				// Join needs a loaded reply, because the intent carries that reply's progress_url
				// and agreement.
				if((Integer)v.getTag() == R.string.ack_n_act_join && mQPopularizeWorks != null) {
					intent.setClass(mSelf, PopularizeUserJoinAct.class);
					intent.putExtra("act_name", mPopuInfo.act_name);
					intent.putExtra("act_code", mPopuInfo.act_code);
					intent.putExtra("zone_code", mPopuInfo.zone_code);
					intent.putExtra("zone_make", mPopuInfo.zone_make);
					intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
					intent.putExtra("act_agreement", mQPopularizeWorks.mZoonInfo.activity_agreement);
					startActivityForResult(intent, REQUEST_CODE);
				} else if((Integer)v.getTag() == R.string.ack_n_act_sing) {//演唱
					// When if_restrict_sctivity_song is 1, songs are chosen from the activity's
					// list; otherwise MainActivity opens with MENU_KEY 23.
					if(mQPopularizeWorks != null && mQPopularizeWorks.if_restrict_sctivity_song == 1) {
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
			break;
		default:
			break;
		}
		//投票
		if(v.getTag() != null && (v.getTag() instanceof PopularizeWorksAdapter.ViewHolder)) {
			CommonUI.showProgressView(mSelf);
			mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
			PopularizeWorksInfo pInfo = (PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position);
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().queryPopuPoll(mSelf, userID, pInfo.works_id, mPopuInfo.act_code, mPopuInfo.zone_code, mPopuInfo.zone_make, mSelf, 124);
		}
	}

	@Override
	protected void onResume() {
		// Reloads page 1 each time the screen resumes, except while the search group is selected,
		// so a search result stays on screen.
		super.onResume();
		
		if(mHoldGroup != null && mHoldGroup.group_code != null 
				&& mHoldGroup.group_code.equals("search")) {
			
		} else {
			if(mListView != null) mListView.setVisibility(View.GONE);
			mQPopularizeWorks = null;
			mHoldPopularizeWorks = null;
			queryPopularizeWorks(1, true);
		}
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Finds the image view by the tag given to the loader and shows the bitmap through a
		// CircleDrawable sized by R.dimen.ack_small.
		View view = mListView.findViewWithTag(tag);
		if(view != null && view instanceof ImageView) {
			((ImageView)view).setImageDrawable(new CircleDrawable(bitmap, this.getResources().getDimension(R.dimen.ack_small)));	
		}
	}

	@Override
	public void onHttpRespondContent(int what, int err, String content,
			Header[] headers, Object userdata) {
		super.onHttpRespondContent(what, err, content, headers, userdata);
		switch (what) {
		case 122:
			CommonUI.hideProgressView();
			// Clearing isEnd lets onScroll request the next page again.
			isEnd = false;
			int error = parsePopuWork(content);
			//顺序或分组与当前不一致的数据是过期数据
			if(error != 0 || mQPopularizeWorks.order_type != mOrder 
					|| !mQPopularizeWorks.group_code.equals(getGroupCode())) {
				mHoldPopularizeWorks = null;
				mQPopularizeWorks    = null;
				mHeadTitle.setLayoutStyle(-1);
				return;
			}
			// The synopsis and title button are set up only once, until onActivityResult sets
			// firstInit back to true.
			if(firstInit) {
				firstInit = false;
				initSynopsis();
			}
			if(mQPopularizeWorks.activity_make_groups != null && mQPopularizeWorks.activity_make_groups.size() > 0 && mAllGroups == null) {
				mAllGroups = mQPopularizeWorks.activity_make_groups;
				if(mAllGroups == null || mAllGroups.size() == 0) break;
				//组装order_type
				for(UploadGroupInfo group : mAllGroups) {
					group.orderItems = new ArrayList<UploadGroupInfo.GroupOrder>();
					UploadGroupInfo.GroupOrder item = group.new GroupOrder();
					item.order_type = 3;
					item.order_name = "最新";
					group.orderItems.add(item);
					item = group.new GroupOrder();
					item.order_type = 1;
					item.order_name = "最热";
					group.orderItems.add(item);
				}
				// The synthetic search group goes last, so its tab index is mAllGroups.size() - 1,
				// and it offers a single order, 3.
				UploadGroupInfo search = new UploadGroupInfo();
				search.group_code  = "search";
				search.group_name  = "搜索";
				search.orderItems  = new ArrayList<UploadGroupInfo.GroupOrder>();
				UploadGroupInfo.GroupOrder item = search.new GroupOrder();
				item.order_type = 3;
				search.orderItems.add(item);
				mAllGroups.add(search);
				// Selects the group whose code matches the current one and passes its index to the
				// title. If no group matches, the title items are not set up.
				for (int i = 0; i < mAllGroups.size(); i++) {
					if(mAllGroups.get(i).group_code.trim().equals(getGroupCode())) {
						mHoldGroup = mAllGroups.get(i);
						mHeadTitle.initTitleItems(mAllGroups, i);
						break;
					}
				}
			}
			//加载更多数据时需与已有数据合并
			if(mHoldPopularizeWorks != null) {
				ArrayList<PopularizeWorksInfo> works = mHoldPopularizeWorks.mWorksInfo;
				//把当前加载数据追加进去
				for(PopularizeWorksInfo w : mQPopularizeWorks.mWorksInfo) {
					works.add(w);
				}
				mQPopularizeWorks.mWorksInfo = works;
			}
			//刷新数据
			if(mQPopularizeWorks.mWorksInfo.size() > 0) refreshList(mQPopularizeWorks.mWorksInfo);
			else {
				if(mSearchKey.equals("")) {
					// Shows "last page" only when a page after the first equals page_count; any
					// other empty reply shows "no works".
					if(mQPopularizeWorks.page_code != 1 && mQPopularizeWorks.page_code == mQPopularizeWorks.page_count) {
						Toast.makeText(mSelf, "亲,已经是最后一页了。", 200).show();	
					} else {
						Toast.makeText(mSelf, "暂无作品...", 200).show();
					}
					setListViewFooterVisible(View.GONE);
				} else {
					Toast.makeText(mSelf, "搜索结果为空...", 200).show();
				}
			}
			break;
		case 124:
			CommonUI.hideProgressView();
			try {
				// A result of 0 is a success: the row's text count is parsed, increased by one,
				// and written back both to the view and to the item's vote_count string. Other
				// codes map to messages; 5 and 6 share one text, and 255 shares the default text.
				JSONObject json = new JSONObject(content);
				int result = json.optInt("result");
				String msg = "";
				if(result == 0) {
					msg = "投票成功！";
					Toast.makeText(mSelf, msg, 300).show();
					if(mPollHolder != null) {
						String poll = mPollHolder.tv_poll.getText().toString();
						mPollHolder.tv_poll.setText((Integer.parseInt(poll)+1)+"");
						//更新作品投票数，+1操作
						((PopularizeWorksInfo)mAdapter.getItem(mPollHolder.position)).vote_count = (Integer.parseInt(poll)+1)+"";
					}
				} else {
					switch (result) {
					case 1:
						msg = "亲,当前时间不能投票..";
						break;
					case 2:
						msg = "投票失败，该作品接收票额数已满~~";
						break;
					case 3:
						msg = "亲，不能给自己投票喔~~";
						break;
					case 4:
						msg = "亲，今天的票已用完，明天再来喔~~";
						break;
					case 5:
						msg = "亲，您的票数已用完~~";
						break;
					case 6:
						msg = "亲，您的票数已用完~~";
						break;
					case 100:
						msg = "投票失败，请稍后再试~~";
						break;
					case 255:
						msg = "系统君很累，稍后再试喔~~";
						break;
					default:
						msg = "系统君很累，稍后再试喔~~";
						break;
					}
					Toast.makeText(mSelf, msg, 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Before parsing, the current reply is moved into the hold slot, so the hold slot always has
	 * the previous page to merge with. A parse error or a nonzero result shows a toast and returns
	 * -1.
	 */
	private int parsePopuWork(String content) {
		if(mQPopularizeWorks != null) {
			mHoldPopularizeWorks = mQPopularizeWorks;
		}
		mQPopularizeWorks = new QueryPopularizeHome();
		int error = JSONParser.parse(content, mQPopularizeWorks);
		if (error != 0 || mQPopularizeWorks.result != 0) {
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}

	private boolean firstInit = true;
	/**
	 * Decides the title button. It is hidden if there is no user info or if if_allow_sing_up is 1.
	 * With no sign-ups, it shows join when zone_make is 1. If the user signed up for this zone, it
	 * shows sing when if_allow_upload is 0. If the user signed up elsewhere, it shows sing only
	 * when the zone allows attending and zone_make is 1. zone_make must be a numeric string for
	 * Integer.parseInt.
	 */
	private void initSynopsis() {
		if(mQPopularizeWorks.mZoonInfo != null) {
			mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.progress_desc);
		}
		//参与/演唱按钮
		if(mQPopularizeWorks.mUserInfo == null || mQPopularizeWorks.if_allow_sing_up == 1) {
			setTitleBtnRight(View.GONE, -1);
		} else if(mQPopularizeWorks.mUserInfo.size() == 0) {//可以报名但是未报名，需按照权限显示参与或者没有按钮
			int make = Integer.parseInt(mPopuInfo.zone_make);
			if(make == 1) {
				setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_join);	
			} else {
				setTitleBtnRight(View.GONE, -1);
			}
			
		} else {
			boolean isAck = false;
			for(PopularizeUserInfo pui : mQPopularizeWorks.mUserInfo) {
				if(pui.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
					isAck = true;
					break;
				}
			}
			
			if(isAck) {//已报名
				if(mQPopularizeWorks.if_allow_upload == 0) {//允许上传
					setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_sing);
				} else {
					setTitleBtnRight(View.GONE, -1);
				}
			} else {//未报名，需根据权限选择按钮是否显示
				if(mQPopularizeWorks.mZoonInfo.if_allow_attend_zone == 1){
					setTitleBtnRight(View.GONE, -1);
				} else {
					int make = Integer.parseInt(mPopuInfo.zone_make);
					if(make == 1) {
						setTitleBtnRight(View.VISIBLE, R.string.ack_n_act_sing);	
					} else {
						setTitleBtnRight(View.GONE, -1);
					}
				}
			}
		}
	}

	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfo) {
		// The adapter is created once and gets new data through setData afterwards.
		if (mAdapter == null) {
			mAdapter = new PopularizeWorksAdapter(this, mWorksInfo);
			mAdapter.setHeadHeight(mHeadViewHeight);
		} else {
			mAdapter.setData(mWorksInfo);
		}

		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote, mPopuInfo.board_order_type);

		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		}
		
		// The header is measured again because the synopsis text may have changed its height.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mAdapter.setHeadHeight(mHeadViewHeight);
		// When there are fewer than 7 works, the header is pinned to the top right with no
		// margins.
		if(mWorksInfo.size() < 7) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
			params.gravity = Gravity.RIGHT| Gravity.TOP;
			params.setMargins(0, 0, 0, 0);
			mHeadView.requestLayout();
		}
		CommonUI.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
		setListViewFooterVisible(View.GONE);
	}

	private boolean isEnd = false;
	/**
	 * When the last row is visible and page_code is below page_count, this asks for page_code + 1,
	 * for example page 3 when page 2 of 5 is loaded. isEnd blocks repeat requests until the code
	 * 122 reply clears it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if(mListView == null || mListView.getAdapter() == null) return;
		if(view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
		if ((firstVisibleItem + visibleItemCount >= totalItemCount) && mQPopularizeWorks != null
				&& mQPopularizeWorks.page_code < mQPopularizeWorks.page_count && !isEnd) {
			//设置列表查询标志,防止多次进入
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE);
			int pageCode = mQPopularizeWorks.page_code+1;
			queryPopularizeWorks(pageCode, false);
		}
	}
	
	/**
	 * Does nothing before an adapter is set. The count checks avoid adding the footer twice or
	 * removing it when it is absent; they treat this footer as the list's only one.
	 */
	private void setListViewFooterVisible(int visible){
		if(mListView.getAdapter() != null && mListviewFooter != null){
			if(visible == View.VISIBLE && mListView.getFooterViewsCount() == 0){
				mListView.addFooterView(mListviewFooter);
			}else if(visible == View.GONE && mListView.getFooterViewsCount() == 1){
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
			switch (requestCode) {
			case REQUEST_CODE:
				//参与成功，重新查询数据并刷新按钮
				firstInit = true;
				if(mListView != null) mListView.setVisibility(View.GONE);
				queryPopularizeWorks(1, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item means nothing is opened; otherwise the works player opens with works_id as a
		// string.
		Object obj = mAdapter.getItem(position);
		//跳转到作品播放界面
		if(null == obj)return;
		PopularizeWorksInfo pw = (PopularizeWorksInfo) mAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("key_works_id", pw.works_id + "");
		
		Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private String getGroupCode() {
		// Returns "" when no group is selected.
		return mHoldGroup == null ? "" : mHoldGroup.group_code;
	}
}
