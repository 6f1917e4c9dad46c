/*
 * Shows a two-group expandable list: the signed-in user's works in group 0 and the overall works
 * board in group 1, each loaded page by page over HTTP. onCreate asks for the first board page,
 * and onResume asks for the first user page once a login is present. Responses arrive in
 * onHttpRespondContent, which appends each page and refreshes HotListAdapter. The adapter's
 * getChildrenCount chooses between data rows and a single status row, and getChildView requests
 * the next page when the last row is bound, guarded by the loading flags. onScroll keeps a
 * floating title over the list that names whichever group is at the top.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.N_QueryWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import org.apache.http.Header;

/**
 * 热门总榜
 */
public class N_BHotListAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack, View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Points at this activity so the adapter and the anonymous listeners can pass it as Context
	 * and as the HTTP or image callback.
	 */
	private N_BHotListAct mySelf;

	/**
	 * Rows requested per page, used by both the board query and the user works query.
	 */
	private static final int PAGE_SIZE = 20;
	
	private AsyncLoadImage mLoadImg;

	private ExpandableListView mListView;
	private HotListAdapter mAdapter;

	/**
	 * Holds the latest board response, but its list carries every row loaded so far (see the merge
	 * in onHttpRespondContent).
	 */
	private QueryMainBoardListResponsePackage mWorksListRes;

	/**
	 * Same accumulation as mWorksListRes, for the user's own works.
	 */
	private N_QueryWorksBySongCodeResponse mUserWorksRes;

	private TextView mTopText;

	/**
	 * The title's own live LayoutParams object, so changing its margins and calling requestLayout
	 * slides the floating title up or back into place.
	 */
	private FrameLayout.LayoutParams mTopParams;

	/**
	 * Status values shared by both groups; mUserStatus starts as not logged in and mListStatus as
	 * initial, and each moves to RESULT after a successful parse.
	 */
	private static final int STATUS_UNLOGIN = 16;
	private static final int STATUS_INIT = 17;
	private static final int STATUS_RESULT = 18;
	private static final int STATUS_LOADING = 19;

	private int mUserStatus = STATUS_UNLOGIN;
	private int mListStatus = STATUS_INIT;

	/**
	 * True while a next-page request is pending; set in getChildView and cleared in the response
	 * and exception handlers, so rebinding the last row does not send duplicate requests.
	 */
	private boolean isUserLoading = false;
	private boolean isListLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_hotlist"));

		mySelf = this;
		mLoadImg = AsyncLoadImage.getAysncLoadImageInstance(mySelf);
		mTopText = (TextView) findViewById(R.id.hotlist_top);
		mTopText.setOnClickListener(mySelf);
		
		mTopParams = (FrameLayout.LayoutParams) mTopText.getLayoutParams();

		mListView = (ExpandableListView) findViewById(R.id.hotlist_listview);
		mListView.setOnScrollListener(this);
		// No default indicator; group header views draw their own open and close arrows.
		mListView.setGroupIndicator(null);
		mListView.setOnGroupClickListener(onGroupClick);
		mListView.setFadingEdgeLength(0);

		findViewById(R.id.hotlist_back).setOnClickListener(this);

		mListStatus = STATUS_INIT;
		// The first board page is requested before the adapter exists; its reply comes back under
		// what value 60.
		Home.getInstance(this).getHomeInterface().queryMainBoard(this, "all", 1, PAGE_SIZE, this);

		mAdapter = new HotListAdapter();
		mListView.setAdapter(mAdapter);
		// Only group 1 starts expanded; group 0 stays collapsed until its header is tapped.
		mListView.expandGroup(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppTools.showGlobalControl();

		// Because && binds tighter than ||, this reads: logged in, and either not loaded yet or
		// loaded with an empty list, so returning from the login screen or after a first empty
		// result triggers a fresh first-page query.
		if ((mUserStatus == STATUS_UNLOGIN || mUserStatus == STATUS_RESULT
				&& mUserWorksRes != null && mUserWorksRes.mWorksList.size() == 0)
				&& Home.getInstance(this).getHomeModel().isLogin()) {
			// INIT makes group 0 show its loading status row until the reply arrives.
			mUserStatus = STATUS_INIT;
			PageRequest nowPageRequest = new PageRequest();
			nowPageRequest.m_page_code = 1;
			nowPageRequest.m_page_row = PAGE_SIZE;

			// 登录后重新查询下
			String mUserID = Home.getInstance(this).getHomeModel().getUserId();
			if (mUserID != null && !mUserID.equals("")) {
				Home.getInstance(this).getHomeInterface().queryHotTopList(this, mUserID, nowPageRequest, this);
			} else {
				// Without a user id the group falls back to the login prompt row.
				mUserStatus = STATUS_UNLOGIN;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppTools.hideGlobalControl();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mListView != null && mTopText != null && mListView.getAdapter() != null) {
			boolean isExpanded = mListView.isGroupExpanded(0);
			if (isExpanded) {
				// Defaults to 1 because group 0 shows one status row when it has no works.
				int count = 1;
				if (mUserWorksRes != null && mUserWorksRes.mWorksList.size() > 0) {
					count = mUserWorksRes.mWorksList.size(); // 第一组item总个数
				}
				
				// In the flat position numbering, 0 is group 0's header and 1..count are its rows,
				// so a value below count means group 0 still fills the top.
				if (firstVisibleItem < count) { // 小于就是还显示第一组
					showMyWorks();
					
				} else if (firstVisibleItem == count) { // 与第二组分隔线重叠
					topViewChanged(0);

					// At count the top row is group 0's last row, with group 1's header right
					// below; the title is pushed up by the part of that row already gone. Example:
					// title 40 px high and row bottom at 25 gives a top margin of -15.
					View childView = mListView.getChildAt(0);
					int bottom = childView.getBottom();
					if (bottom < mTopText.getHeight()) {
						mTopParams.setMargins(0, bottom - mTopText.getHeight(), 0, 0);
						mTopText.requestLayout();
					}
					
				} else { // 大于就是第二组
					showWorkList();
				}
				
			} else {
				// With group 0 collapsed, flat position 0 is its header and 1 is group 1's header.
				if (firstVisibleItem > 0) {
					showWorkList();
				} else {
					// A margin of minus the title's height hides it fully, leaving only the
					// in-list header of group 0 visible.
					mTopParams.setMargins(0, -mTopText.getHeight(), 0, 0);
					mTopText.requestLayout();
				}
			}
		}
	}

	/**
	 * 显示我的作品
	 */
	private void showMyWorks() {
		// Zero margin puts the floating title back fully in view.
		mTopParams.setMargins(0, 0, 0, 0);
		mTopText.requestLayout();

		topViewChanged(0);
	}

	/**
	 * 根据列表用户作品榜或作品总榜显示不同的文字
	 * @param groupPos 0 为我的作品，其他为作品总榜
	 */
	private void topViewChanged(int groupPos) {
		// Tag records which group the title currently names.
		mTopText.setTag(groupPos);

		if (groupPos == 0) {
			mTopText.setText("我的作品");
			// Arrow follows group 0's expanded state, matching the in-list header drawn by
			// getGroupView.
			if (mListView.isGroupExpanded(0)) {
				mTopText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_n_cz_open, 0);
			} else {
				mTopText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_n_cz_close, 0);
			}
		} else {
			mTopText.setText("作品总榜");
			mTopText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * 显示作品总榜
	 */
	private void showWorkList() {
		mTopParams.setMargins(0, 0, 0, 0);
		mTopText.requestLayout();

		topViewChanged(1);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.hotlist_back) {
			// 返回点击
			onBackPressed();
			
		} else if (i == R.id.hotlist_top) {
			// 当前主榜视图点击
			mListView.collapseGroup(0);
			// Collapsing group 0 and selecting position 0 puts both group headers at the top, with
			// the board header right under the user works header.
			mListView.setSelection(0);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object param) {
		// param is the info object given to mLoadImg.load and also set as the icon's tag, so
		// findViewWithTag finds an icon only while a visible row still shows that item; recycled
		// rows do not get a stale picture.
		if (bitmap != null && param != null
				&& (param instanceof MainBoardInfo || param instanceof N_WorksInfo)) {
			ImageView img = (ImageView) mListView.findViewWithTag(param);
			if (img != null) {
				img.setImageDrawable(new CircleDrawable(bitmap, mySelf.getResources().getDimension(R.dimen.ack_small)));
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int httpStatusCode, String contents, Header[] headers, Object tag) {
		switch (what) {
		case 60:
		{
			// Cleared before parsing so a failed page can be requested again when the last row is
			// bound once more.
			isListLoading = false;
			QueryMainBoardListResponsePackage mres = new QueryMainBoardListResponsePackage();
			int errCode = JSONParser.parse(contents, mres);
			if (errCode != 0) {
				AppTools.showTost(R.string.ack_network_load_fail);
				
			} else {
				// 添加列表
				if (mWorksListRes == null) {
					mWorksListRes = mres;

				} else {
					if (mWorksListRes.m_boardList != null
							&& mres.m_boardList != null) {
						mWorksListRes.m_boardList.addAll(mres.m_boardList);
					}
					
					// The accumulated list moves into the newest response so page_code and
					// page_count describe the latest page. Example: 20 rows from page 1, then page
					// 2 arrives with page_code 2; the list holds 40 rows and the next request asks
					// for page 3.
					mres.m_boardList = mWorksListRes.m_boardList;
					mWorksListRes = mres;
				}

				// notifyDataSetChanged makes the list call getChildrenCount again, which
				// recomputes the status flags.
				mListStatus = STATUS_RESULT;
				mAdapter.notifyDataSetChanged();
			}
		}
		
			break;

		case 236:
		{
			isUserLoading = false;
			N_QueryWorksBySongCodeResponse rsp = new N_QueryWorksBySongCodeResponse();
			int errCode = JSONParser.parse(contents, rsp);
			if (errCode != 0) {
				AppTools.showTost(R.string.ack_network_load_fail);
				
			} else {
				// 添加列表
				if (mUserWorksRes == null) {
					mUserWorksRes = rsp;

				} else {
					if (mUserWorksRes.mWorksList != null
							&& rsp.mWorksList != null) {
						mUserWorksRes.mWorksList.addAll(rsp.mWorksList);
					}
					
					rsp.mWorksList = mUserWorksRes.mWorksList;
					mUserWorksRes = rsp;
				}

				mUserStatus = STATUS_RESULT;
				mAdapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Same handling as a parse error: clear the flag so the page can be asked for again.
		if (what == 60) {
			// The group status is left unchanged, so a group still waiting for its first page
			// keeps showing its loading row.
			isListLoading = false;
			AppTools.showTost(R.string.ack_network_load_fail);
		} else if (what == 236) {
			isUserLoading = false;
			AppTools.showTost(R.string.ack_network_load_fail);
		}
	}

	/**
	 * Two fixed groups whose rows are read straight from the activity's response fields.
	 * USER_ERROR and LIST_ERROR are set in getChildrenCount and read in getChildView, so the
	 * status row decision relies on the list asking for child counts before binding child views.
	 */
	class HotListAdapter extends BaseExpandableListAdapter {
		private boolean USER_ERROR = false;
		private boolean LIST_ERROR = false;
		
		@Override
		public int getGroupCount() {
			return 2;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// INIT and UNLOGIN give one status row; RESULT and LOADING give one row per work, or a
			// single status row when the list is missing or empty.
			if (groupPosition == 0) {
				switch (mUserStatus) {
				case STATUS_INIT:
				case STATUS_UNLOGIN:
					USER_ERROR = true;
					return 1;

				case STATUS_RESULT:
				case STATUS_LOADING:
					if (mUserWorksRes == null || mUserWorksRes.mWorksList == null
							|| mUserWorksRes.mWorksList.size() == 0) {
						USER_ERROR = true;
						return 1;
					}
					
					USER_ERROR = false;
					return mUserWorksRes.mWorksList.size();
				}
				
			} else if (groupPosition == 1) {
				// The board group shows one loading row until its first page has parsed.
				if (mListStatus == STATUS_INIT) {
					LIST_ERROR = true;
					return 1;
				}
				
				if (mListStatus == STATUS_LOADING || mListStatus == STATUS_RESULT) {
					if (mWorksListRes == null || mWorksListRes.m_boardList == null
							|| mWorksListRes.m_boardList.size() == 0) {
						LIST_ERROR = true;
						return 1;
					}
					
					LIST_ERROR = false;
					return mWorksListRes.m_boardList.size();
				}
			}
			// Any other group position or status value gives no rows.
			return 0;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			// Group and child objects are not used; getChildView reads the activity's lists by
			// position instead.
			return null;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// A new header view is built on each call without reusing convertView; its text and
			// arrow mirror topViewChanged so the floating title and in-list header look alike.
			TextView tv = new TextView(mySelf);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			tv.setBackgroundResource(R.drawable.ack_n_music_play_singer_bg);
			tv.setTextColor(mySelf.getResources().getColor(R.color.ack_n_red));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			
			int padding = (int) mySelf.getResources().getDimension(R.dimen.ack_dp10);
			tv.setPadding(padding, 0, padding, 0);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			if (groupPosition == 0) {
				tv.setText("我的作品");
				if (mListView.isGroupExpanded(0)) {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_n_cz_open, 0);
				} else {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_n_cz_close, 0);
				}

			} else if (groupPosition == 1) {
				tv.setText("作品总榜");
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			return tv;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Each row is a vertical container holding the work item layout above a waiting
			// footer, so one row can serve as a data row, a status row, or a last row with a
			// loading footer.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = new LinearLayout(mySelf);
				((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
				
				holder.mMainLayout = (LinearLayout) LayoutInflater.from(mySelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", 
						"ack_n_dailystar_listitem"), null);
				holder.mMainLayout.setOnClickListener(mWorkClick);
				holder.mMainLayout.setBackgroundResource(R.drawable.ack_n_menu_selector);
				((LinearLayout) convertView).addView(holder.mMainLayout);

				// Flowers and upload time are hidden and the go arrow shown; n_level then carries
				// the flower count and n_listened the rank.
				convertView.findViewById(R.id.n_flowers).setVisibility(View.GONE);
				convertView.findViewById(R.id.n_upload_time).setVisibility(View.GONE);
				convertView.findViewById(R.id.n_img_go).setVisibility(View.VISIBLE);
				
				holder.mFlowers = (TextView) convertView.findViewById(R.id.n_level);
				holder.mFlowers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_flower,0,0,0);
				
				holder.mHotTops = (TextView) convertView.findViewById(R.id.n_listened);
				holder.mHotTops.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				holder.mIcon = (ImageView) convertView.findViewById(R.id.n_user_icon);
				holder.mIcon.setOnClickListener(mIconClick);
				
				holder.mSongName = (TextView) convertView.findViewById(R.id.n_works_name);
				holder.mUserName = (TextView) convertView.findViewById(R.id.n_user_name);
				holder.mTagMV = (ImageView) convertView.findViewById(R.id.tag_mv);
				
				holder.mWaitLayout = (LinearLayout) LayoutInflater.from(mySelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout",
						"ack_layout_listview_foot_waiting"), null);
				((LinearLayout) convertView).addView(holder.mWaitLayout);
				
				holder.mWaitProgress = (ProgressBar) convertView.findViewById(R.id.n_waiting_progress);
				holder.mWaitText = (TextView) convertView.findViewById(R.id.n_waiting_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 先重置显示
			holder.mMainLayout.setVisibility(View.VISIBLE);
			holder.mWaitLayout.setVisibility(View.VISIBLE);
			holder.mTagMV.setVisibility(View.INVISIBLE);
			
			// The footer click is cleared; only the login prompt and the empty-works status rows
			// set one below.
			holder.mWaitLayout.setOnClickListener(null);
			
			if (groupPosition == 0) {
				holder.posGroup = 0;
				if (USER_ERROR) {
					// 用户作品错误显示
					holder.mMainLayout.setVisibility(View.GONE);
					
					if (mUserStatus == STATUS_UNLOGIN) {
						holder.mWaitProgress.setVisibility(View.GONE);
						holder.mWaitText.setText("您还没有登录，点击登录...");
						holder.mWaitLayout.setOnClickListener(mLoginClick);
						
					} else if (mUserStatus == STATUS_INIT) {
						holder.mWaitProgress.setVisibility(View.VISIBLE);
						holder.mWaitText.setText("努力加载中...");
						
					} else if (mUserStatus == STATUS_RESULT) {
						holder.mWaitProgress.setVisibility(View.GONE);
						holder.mWaitText.setText("没有上传作品，去欢唱一首吧...");
						holder.mWaitLayout.setOnClickListener(mSingClick);
					}
					
				} else {
					// posChild lets mWorkClick find the item behind this row.
					holder.posChild = childPosition;
					holder.mWaitLayout.setVisibility(View.GONE);
					
					N_WorksInfo info = mUserWorksRes.mWorksList.get(childPosition);
					if(info.if_mv == 1)
					{
						holder.mTagMV.setVisibility(View.VISIBLE);
					}
					// 用户作品正确显示
					holder.mIcon.setTag(info);
					// load returns a bitmap or null; on null a transparent drawable fills the icon
					// until onLoaded sets the picture.
					Bitmap bit = mLoadImg.load(AppTools.getTagImageUrl(info.mAuthorLogo, 2), info, 0, 0, mySelf);
					if (bit != null) {
						holder.mIcon.setImageDrawable(new CircleDrawable(bit, mySelf.getResources().getDimension(R.dimen.ack_small)));
					} else {
						holder.mIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
					}
					holder.mSongName.setText(info.mWorksName);
					holder.mUserName.setText(info.mNickname);
					holder.mFlowers.setText(info.mFlowerCount + "");
					holder.mHotTops.setText("排名：" + info.rankno);
					
					// A sex string starting with "f" gets the female icon; any other value gets
					// the male icon.
					if (info.mSex.startsWith("f")) {
						holder.mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
					} else {
						holder.mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
					}
					
					// On the last row, more pages remain while pageCode is below pageCount.
					// Example: pageCode 1, pageCount 3, 20 rows; binding row index 19 shows the
					// footer and requests page 2, and later bindings while it is pending only show
					// the footer.
					if (childPosition == mUserWorksRes.mWorksList.size() - 1) {
						// 滑动到底部，显示正在加载中
						int pageCode = mUserWorksRes.pageCode;
						int pageCount = mUserWorksRes.pageCount;
						
						if (pageCode < pageCount) {
							holder.mWaitLayout.setVisibility(View.VISIBLE);
							holder.mWaitProgress.setVisibility(View.VISIBLE);
							holder.mWaitText.setText("努力加载中...");
							
							if (!isUserLoading) {
								// 自动加载下一页数据
								isUserLoading = true;
								PageRequest nowPageRequest = new PageRequest();
								nowPageRequest.m_page_code = pageCode + 1;
								nowPageRequest.m_page_row = PAGE_SIZE;
								
								String mUserID = Home.getInstance(mySelf).getHomeModel().getUserId();
								// The next page is requested only with a non-empty user id.
								if (mUserID != null && !mUserID.equals("")) {
									Home.getInstance(mySelf).getHomeInterface().queryHotTopList(mySelf, mUserID, 
											nowPageRequest, mySelf);
								}
							}
						}
					}
				}
				
			} else if (groupPosition == 1) {
				holder.posGroup = 1;
				// The board status row always shows loading text, with no click action.
				if (LIST_ERROR) {
					// 总榜错误显示
					holder.mMainLayout.setVisibility(View.GONE);
					
					holder.mWaitProgress.setVisibility(View.VISIBLE);
					holder.mWaitText.setText("努力加载中...");
					
				} else {
					holder.posChild = childPosition;
					holder.mWaitLayout.setVisibility(View.GONE);
					
					MainBoardInfo info = mWorksListRes.m_boardList.get(childPosition);
					if(info.m_isVideo == 1)
					{
						holder.mTagMV.setVisibility(View.VISIBLE);
					}
					// 列表正确显示
					holder.mIcon.setTag(info);
					Bitmap bit = mLoadImg.load(AppTools.getTagImageUrl(info.m_authorLogo, 2), info, 0, 0,mySelf);
					if (bit != null) {
						holder.mIcon.setImageDrawable(new CircleDrawable(bit, mySelf.getResources().getDimension(R.dimen.ack_small)));
					} else {
						holder.mIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
					}
					holder.mSongName.setText(info.m_songname);
					holder.mUserName.setText(info.m_authorNickname);
					holder.mFlowers.setText(info.m_flowerCount + "");
					holder.mHotTops.setText("排名：" + info.rank_no);
					
					// Same sex-icon rule as the user works rows.
					if (info.m_authorSex.startsWith("f")) {
						holder.mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
					} else {
						holder.mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
					}
					
					if (childPosition == mWorksListRes.m_boardList.size() - 1) {
						// 滑动到底部，显示正在加载中
						int pageCode = mWorksListRes.page_code;
						int pageCount = mWorksListRes.page_count;
						
						// Same paging rule as group 0, using the board's page_code and page_count
						// and requesting through queryMainBoard.
						if (pageCode < pageCount) {
							holder.mWaitLayout.setVisibility(View.VISIBLE);
							holder.mWaitProgress.setVisibility(View.VISIBLE);
							holder.mWaitText.setText("努力加载中...");
							
							if (!isListLoading) {
								// 自动加载下一页数据
								isListLoading = true;
								Home.getInstance(mySelf).getHomeInterface()
									.queryMainBoard(mySelf, "all", pageCode + 1, PAGE_SIZE,	mySelf);
							}
						}
					}
				}
			}
			
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Tapping group 1's header does the same as tapping the floating title and returns true, so
	 * group 1 never collapses; group 0 returns false and toggles as usual.
	 */
	private ExpandableListView.OnGroupClickListener onGroupClick = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			if (groupPosition == 1) {
				mListView.collapseGroup(0);
				mListView.setSelection(0);
				return true;
			}
			
			return false;
		}
	};
	
	/**
	 * One holder per row; posGroup and posChild tell mWorkClick which list and index the row
	 * shows, and posChild stays -1 until a data row is bound.
	 */
	public class ViewHolder {
	    public int posGroup;
	    public int posChild = -1;
	    
	    public LinearLayout mMainLayout;

		public TextView mFlowers;
		public TextView mHotTops;
		public ImageView mIcon;
		public TextView mSongName;
		public TextView mUserName;
		
		public LinearLayout mWaitLayout;
		public ProgressBar mWaitProgress;
		public TextView mWaitText;
		/**
		 * 视频标识
		 */
		public ImageView mTagMV;
	}
	
	/**
	 * 单击作品事件
	 */
	private View.OnClickListener mWorkClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// v is the row's mMainLayout; its parent is the row container carrying the ViewHolder
			// tag.
			ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
			if (holder != null) {
				int posGroup = holder.posGroup;
				int posChild = holder.posChild;
				
				if (posGroup == 0) {
					// 我的作品
					N_WorksInfo info = mUserWorksRes.mWorksList.get(posChild);
					Bundle bundle = new Bundle();
					bundle.putString("key_works_id", info.mWorksID);
					Home.getInstance(mySelf).startWorksPlayActivity(mySelf, bundle);
					
				} else if (posGroup == 1) {
					// 作品总榜
					MainBoardInfo info = mWorksListRes.m_boardList.get(posChild);
					Bundle bundle = new Bundle();
					bundle.putString("key_works_id", info.m_workId);
					Home.getInstance(mySelf).startWorksPlayActivity(mySelf, bundle);
				}
			}
		}
	};
	
	/**
	 * 单击登录事件
	 */
	public View.OnClickListener mLoginClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts the login screen in a new task after calling stopLightConect; on return
			// onResume queries the user works if the login succeeded.
			Intent intent = new Intent(mySelf, LoginTypeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(mySelf).getHomeInterface().stopLightConect();
			startActivity(intent);
		}
	};
	
	/**
	 * 单击去欢唱事件
	 */
	private View.OnClickListener mSingClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The menu key is stored on Home and also sent as intent extras to MainActivity.
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", 23);
			Intent intent = new Intent(mySelf, MainActivity.class);
			Home.getInstance(mySelf).setMenuBundle(bundle);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(mySelf).getHomeInterface().stopLightConect();
			startActivity(intent);
		}
	};
	
	/**
	 * 点击用户图片
	 */
	private View.OnClickListener mIconClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in getChildView decides the branch: user work icons lead to login or the
			// main menu, board icons to the author's zone.
			if (v.getTag() != null) {
				if (v.getTag() instanceof N_WorksInfo) {
					// 用户作品点击
					if (!Home.getInstance(mySelf).getHomeModel().isLogin()) {
						Bundle param = new Bundle();
						param.putString("login_class_go", N_BHotListAct.class.getName());
						param.putInt("MENU_KEY", 22);
						Intent intent = new Intent(mySelf, LoginTypeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(param);
						Home.getInstance(mySelf).getHomeInterface().stopLightConect();
						startActivity(intent);
						
					} else {
						Intent intent = new Intent(mySelf, MainActivity.class);
						Bundle param = new Bundle();
						param.putInt("MENU_KEY", 22);
						Home.getInstance(mySelf).setMenuBundle(param);
						intent.putExtras(param);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						Home.getInstance(mySelf).getHomeInterface().stopLightConect();
						startActivity(intent);
					}
					
				} else if (v.getTag() instanceof MainBoardInfo) {
					// 主榜点击
					MainBoardInfo info = (MainBoardInfo) v.getTag();
					// The board author's id is passed as key_user_id to N_UZoneAct through
					// appShowWindow.
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", info.m_authorId);
					Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, N_UZoneAct.class, bundle);
				}
			}
		}
	};
	
}
