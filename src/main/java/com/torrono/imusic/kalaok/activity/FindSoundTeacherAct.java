/*
 * Shows a paged list of contest works or teacher voice remarks for one activity zone, filtered by
 * group tabs, order options, a search box and a row of teacher check boxes. initData reads the
 * PopularizeInfo extra and calls queryPopularizeWorks, whose reply comes back to
 * onHttpRespondContent under code 215. There, parsePopuWork keeps the previous page in
 * mHoldPopularizeWorks so the new page can be appended before refreshList hands the merged result
 * to the adapter. onScroll asks for the next page when the list end shows, voting goes out under
 * code 216, and playMusic, play and stop share m_player and the adapter's playing position so that
 * one remark plays at a time.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.FindSoundTeacherAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryFindSoundTeacher;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.FindSoundTeacherRemarkInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;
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

public class FindSoundTeacherAct extends PopularizeMainAct implements
		AdapterView.OnItemClickListener {
	/**
	 * Result of the page before the latest one, kept only so the next page can be appended to it;
	 * set to null whenever a filter changes, so merging starts again from page 1.
	 */
	private QueryFindSoundTeacher mHoldPopularizeWorks;
	/**
	 * Latest parsed result; after merging it holds every page loaded so far, and its page_code and
	 * page_count drive paging in onScroll.
	 */
	private QueryFindSoundTeacher mQPopularizeWorks;
	private HomeContentLayout mCenterLayout;
	private PinnedHeaderListView mListView;
	private LinearLayout mListviewFooter;
	private FindSoundTeacherAdapter mAdapter;
	protected HeadView mHeadView;
	private FindSoundTitle mHeadTitle;
	private LinearLayout mAllStarsLayout;

	/**
	 * Groups from the first successful reply; assigned only while null, so the title tabs are
	 * built once.
	 */
	private ArrayList<UploadGroupInfo> mAllGroups;
	/**
	 * Currently selected group; the first and second entries of its orderItems decide whether a
	 * reply is merged as works or as teacher remarks.
	 */
	private UploadGroupInfo mHoldGroup = new UploadGroupInfo();
	private PopularizeInfo mPopuInfo;
	/**
	 * Teachers from the first reply that has any; a check box id is an index into this list.
	 */
	private ArrayList<FindSoundTeacherInfo> mTeacherList;
	/**
	 * Indexes of the checked teacher boxes; getTeacherCode turns them into codes, and the listener
	 * keeps at least one entry.
	 */
	private ArrayList<Integer> mSelectedStars;
	/**
	 * Row holder of the last vote click, read again when the vote reply arrives to update that
	 * row's count.
	 */
	private FindSoundTeacherAdapter.ViewHolder mPollHolder;
	private MusicPlayer m_player;

	/**
	 * Order type sent with each query and compared with the reply's order_type, so a reply for an
	 * older order choice is dropped.
	 */
	private int mOrder = 1;
	// 搜索关键字
	private String mSearchKey = "";
	/**
	 * Used as "no position": playMusic(SEARCH) stops playback, and an adapter playing position of
	 * SEARCH means nothing is playing.
	 */
	public static final int SEARCH = -1;
	/**
	 * Rows requested per page.
	 */
	public static final int PAGE_ROW = 20;
	/**
	 * Request code that onActivityResult reacts to.
	 */
	public static final int REQUEST_CODE = 21;

	private int mHeadViewHeight;
	private int mStarNum;

	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {

		@Override
		public void onItemOrder(boolean isScrolled, View view, int position) {
		}

		@Override
		public void onItemSelected(boolean isScrolled, View view, int position) {
			// Stops any playing remark before the list changes under it.
			playMusic(SEARCH);

			boolean isSearchGroup = false;

			// position is the search button id, an index into mAllGroups, or, past the groups, an
			// index into the held group's order items offset by the group count; with 3 groups,
			// position 4 picks orderItems.get(1).
			if (position == R.id.btn_search) {
				mSearchKey = mHeadTitle.getSearchText();
				if (mSearchKey.equals("")) {
					Toast.makeText(mSelf, "输入不能为空", 300).show();
					return;
				}
			} else if (position < mAllGroups.size()) {
				mHoldGroup = mAllGroups.get(position);
				// A new group starts at its first order item.
				if (mHoldGroup.orderItems.size() > 0) {
					mOrder = mHoldGroup.orderItems.get(0).order_type;
				}
				if (mHoldGroup.group_code.equals("search")) {
					isSearchGroup = true;
				}
				mSearchKey = "";
			} else {
				mOrder = mHoldGroup.orderItems.get(position - mAllGroups.size()).order_type;
			}
			mListView.setVisibility(View.GONE);
			// Picking the search group only hides the list; no query is sent until the search
			// button supplies a key.
			if (!isSearchGroup) {
				// 恢复到初始化界面
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				queryPopularizeWorks(1, true);
			}
			// Hides the soft keyboard after any title choice.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	};

	private CompoundButton.OnCheckedChangeListener mStarCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			playMusic(SEARCH);
			// The box id is the teacher index set in initSynopsis.
			Integer position = buttonView.getId();
			if (isChecked) {
				if (!mSelectedStars.contains(position)) {
					mSelectedStars.add(position);
				}
			} else {
				if (mSelectedStars.contains(position)) {
					// Refuses to uncheck the last selected teacher; re-checking the box fires this
					// listener again with isChecked true, which finds the index already present
					// and adds nothing.
					if (mSelectedStars.size() == 1) {
						buttonView.setChecked(true);
						Toast.makeText(mSelf, "亲，最少要选择一个名师哦...", 300)
								.show();
						return;
					} else {
						// position is an Integer, so remove(Object) is chosen and the value is
						// removed, not the element at that index.
						mSelectedStars.remove(position);
					}

				}
			}
			mListView.setVisibility(View.GONE);
			// 恢复到初始化界面
			mHoldPopularizeWorks = null;
			mQPopularizeWorks = null;
			// In the search group the list stays hidden until a search is made.
			if (!mHoldGroup.group_code.equals("search")) {
				queryPopularizeWorks(1, true);
			}

		}
	};

	@Override
	protected void initData() {
		// Without the PopularizeInfo extra nothing is set up or loaded.
		Intent intent = getIntent();
		mPopuInfo = (PopularizeInfo) intent.getSerializableExtra("PopularizeInfo");
		if (mPopuInfo != null) {
			mSearchKey = "";
			// Trimmed so that it can match the trimmed group codes compared in
			// onHttpRespondContent.
			mHoldGroup.group_code = mPopuInfo.group_code.trim();

			m_player = new MusicPlayer();
			// A message with what 5 from the player calls playMusic(SEARCH), which resets the
			// playing row's icon and releases the player.
			m_player.setHandler(new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 5) {
						playMusic(SEARCH);
					}
				}

			});

			queryPopularizeWorks(1, true);
		}

	}

	/**
	 * Builds the request from the zone info and the current search key, order, group and teachers;
	 * mSelf is the callback, so the reply returns to onHttpRespondContent with what 215. Paging
	 * passes false, because the list footer shows progress instead.
	 */
	private void queryPopularizeWorks(int pageCode, boolean isShowDailog) {
		if (isShowDailog) {
			CommonUI.showProgressView(mSelf);
		}
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = mSearchKey;
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		pr.order_type = mOrder;
		pr.zone_code = mPopuInfo.zone_code;
		pr.board_order_type = mPopuInfo.board_order_type;
		pr.group_code = getGroupCode();
		pr.teacher_code = getTeacherCode();

		Home.getInstance(this).getHomeInterface()
				.queryPopuWorks(mSelf, pr, mSelf, 215);
	}

	/**
	 * Joins the codes of the selected teachers with "&" in selection order; selected indexes [0,
	 * 2] give "codeA&codeC". Before initSynopsis has run, or with none selected, the result is
	 * empty.
	 */
	private String getTeacherCode() {
		String teacherCode = "";
		if (mSelectedStars == null || mSelectedStars.size() <= 0) {
			return teacherCode;
		}
		for (Integer position : mSelectedStars) {
			if (!teacherCode.equals("")) {
				teacherCode = teacherCode + "&" + mTeacherList.get(position).teacher_code;
			} else {
				teacherCode = mTeacherList.get(position).teacher_code;
			}
		}
		return teacherCode;
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName("名师特训营晋级赛", -1);
		setTitleBtnRight(0, R.string.ack_n_act_wrinner);
	}

	@Override
	protected void addTop() {

	}

	/**
	 * Builds the centre area: a pinned-header list inside a HomeContentLayout, with the title tabs
	 * and the teacher strip in a HeadView placed over it.
	 */
	@Override
	protected void addCentre() {
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout",
						"ack_layout_listview_foot_waiting"), null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);

		mCenterLayout = new HomeContentLayout(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mCenterLayout.setLayoutParams(lp);

		mListView = new PinnedHeaderListView(mSelf);
		// The footer is added here and later added or removed by setListViewFooterVisible.
		mListView.addFooterView(mListviewFooter);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(flp);
		mCenterLayout.addView(mListView);

		mCentreContainer.addView(mCenterLayout);

		mHeadView = new HeadView(mSelf);
		mHeadTitle = new FindSoundTitle(mSelf, mScreenWidth);
		mHeadTitle.setTitleItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHeadTitle.getMainView());
		// Returning true consumes every touch on the header view itself, so it does not reach the
		// list behind it.
		mHeadView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		LinearLayout teachers = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout",
						"ack_find_sound_teacher"), null);
		teachers.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The link button is handled by this activity's onClick.
		teachers.findViewById(R.id.find_sound_link).setOnClickListener(this);
		teachers.findViewById(R.id.find_sound_teacher_scroll).setFadingEdgeLength(0);
		mAllStarsLayout = (LinearLayout) teachers.findViewById(R.id.find_sound_teachers_layout);
		mHeadView.addPushLayout(teachers);

		// Measured with unspecified sizes to get its natural height; refreshList measures again
		// after the content changes.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();

		mCenterLayout.addView(mHeadView, 1);

		// The same HeadView is given to the list as its pinned header, which onScroll moves
		// through configureHeaderView.
		mListView.setHeaderView(mHeadView);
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
		if (viewId == R.id.find_sound_link) {
			// The progress page URL comes from a reply, so the link does nothing until one has
			// arrived.
			if (mQPopularizeWorks != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
				startActivity(intent);
			}
		} else if (viewId == R.id.popularize_title_btn_right) {
			String url = KalaOKProtocol.getFullURL("activity/wap_redirect");
			url = getFullURL(url);
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", url);
			intent.putExtra("details_title", "获奖名单");
			startActivity(intent);
		}

		// Views without a ViewHolder tag, such as the two buttons above, stop here.
		if (v.getTag() == null || !(v.getTag() instanceof FindSoundTeacherAdapter.ViewHolder)) {
			return;
		}

		mPollHolder = (FindSoundTeacherAdapter.ViewHolder) v.getTag();

		// A works row sends a vote request answered under code 216; a remark row toggles its voice
		// playback.
		if (mAdapter.getItem(mPollHolder.position) instanceof PopularizeWorksInfo) {
			CommonUI.showProgressView(mSelf);
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position);
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().queryPopuPoll(mSelf, userID, info.works_id,
					mPopuInfo.act_code, mPopuInfo.zone_code, mPopuInfo.zone_make, mSelf,
					216);
		} else if (mAdapter.getItem(mPollHolder.position) instanceof FindSoundTeacherRemarkInfo) {
			playMusic(mPollHolder.position);
		}
	}

	/**
	 * Appends the user and zone parameters to the given URL in a fixed order, joined with "&".
	 */
	private String getFullURL(String url) {
		String user_id = Home.getInstance(mSelf).getHomeModel().getUserId();
		String activity_code = mPopuInfo.act_code;
		String activity_name = mPopuInfo.act_name;
		String zone_code = mPopuInfo.zone_code;
		String activity_make = mPopuInfo.zone_make;
		url = url + "?user_id=" + user_id + "&activity_code=" + activity_code + "&activity_name="
				+ activity_name + "&zone_code=" + zone_code + "&activity_make=" + activity_make;
		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.showGlobalControl();
		// Each resume reloads page 1 with a progress view unless mOrder is -1, dropping the merged
		// pages.
		if (mOrder != -1) {
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			mQPopularizeWorks = null;
			mHoldPopularizeWorks = null;
			queryPopularizeWorks(1, true);
		}
	}

	/**
	 * Returns a drawable that shows the teacher image in full colour when checked and grey when
	 * unchecked.
	 */
	private StateListDrawable getStarIcon(Bitmap bitmap) {

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Matrix matrix = new Matrix();
		// 按屏幕宽度的三分之一等比缩放
		int needWidth = mScreenWidth / 3;
		float scaleWidth = ((float) needWidth / width);
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		height = scaledBitmap.getHeight();
		width = scaledBitmap.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas grayCanvas = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		// 设置颜色饱和度
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 draws the grey copy used for the unchecked state.
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorFilter);
		grayCanvas.drawBitmap(scaledBitmap, 0, 0, paint);

		Bitmap newbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newbitmap);
		newCanvas.drawBitmap(scaledBitmap, 0, 0, null);

		Drawable selected = new BitmapDrawable(newbitmap);
		Drawable normal = new BitmapDrawable(bmpGrayscale);
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_checked }, selected);
		sd.addState(new int[] { -android.R.attr.state_checked }, normal);

		return sd;
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null)
			return;
		if (tag instanceof Integer) {
			CheckBox check = (CheckBox) mAllStarsLayout.findViewById((Integer) tag);
			check.setButtonDrawable(getStarIcon(bitmap));
		} else {
			View child = mListView.findViewWithTag(tag);
			if (child != null && (child instanceof ImageView)) {
				((ImageView) child).setImageDrawable(new CircleDrawable(bitmap, getResources()
						.getDimension(R.dimen.ack_small)));
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int state, String str, Header[] headers,
			Object object) {
		switch (what) {
		case 215:
			CommonUI.hideProgressView();
			// Clears the paging guard set in onScroll, so the next page can be asked for.
			isEnd = false;
			int error = parsePopuWork(str);
			// A failed parse, or a reply whose order or group no longer matches the current
			// choice, is dropped and both results are cleared so the next query starts fresh.
			if (error != 0
					|| mQPopularizeWorks.order_type != mOrder
					|| !mQPopularizeWorks.group_code.equals(getGroupCode())) {
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				mHeadTitle.setLayoutStyle(-1);
				break;
			} else {
				if (mTeacherList == null || mTeacherList.size() == 0) {
					mTeacherList = mQPopularizeWorks.teacher_list;
				}
				// Teacher boxes are built once, from the first good reply.
				if (firstInit) {
					firstInit = false;
					initSynopsis();
				}
				// Tabs are built once, selecting the group whose code matches the current one.
				if (mQPopularizeWorks.activity_make_groups != null
						&& mQPopularizeWorks.activity_make_groups.size() > 0 && mAllGroups == null) {
					mAllGroups = mQPopularizeWorks.activity_make_groups;
					for (int i = 0; i < mAllGroups.size(); i++) {
						if (mAllGroups.get(i).group_code.trim().equals(getGroupCode())) {
							mHoldGroup = mAllGroups.get(i);
							mHeadTitle.initTitleItems(mAllGroups, i);
							break;
						}
					}
				}

				// 处理分页合并
				boolean isTeacher = false;
				// The first order item means works and the second means teacher remarks; a held
				// previous result has the new page appended, so two pages of 20 give 40 rows.
				if (mOrder == mHoldGroup.orderItems.get(0).order_type) {
					isTeacher = false;
					if (mHoldPopularizeWorks != null) {
						ArrayList<PopularizeWorksInfo> list = mHoldPopularizeWorks.mWorksInfo;
						for (PopularizeWorksInfo info : mQPopularizeWorks.mWorksInfo) {
							list.add(info);
						}
						mQPopularizeWorks.mWorksInfo = list;
					}
				} else if (mOrder == mHoldGroup.orderItems.get(1).order_type) {
					isTeacher = true;
					if (mHoldPopularizeWorks != null) {
						ArrayList<FindSoundTeacherRemarkInfo> list = mHoldPopularizeWorks.teacher_remark_list;
						for (FindSoundTeacherRemarkInfo info : mQPopularizeWorks.teacher_remark_list) {
							list.add(info);
						}
						mQPopularizeWorks.teacher_remark_list = list;
					}
				}

				// With both lists empty, the message depends on the search key and on whether the
				// last page was reached.
				if (mQPopularizeWorks.mWorksInfo.size() <= 0
						&& mQPopularizeWorks.teacher_remark_list.size() <= 0) {
					if (mSearchKey.equals("")) {
						// Page 1 being empty means no works at all, not the end of the list.
						if (mQPopularizeWorks.page_code != 1
								&& mQPopularizeWorks.page_code == mQPopularizeWorks.page_count) {
							Toast.makeText(mSelf, "亲,已经是最后一页了。", 200).show();
						} else {
							Toast.makeText(mSelf, "暂无作品...", 200).show();
						}
						setListViewFooterVisible(View.GONE);

						break;
					} else {
						Toast.makeText(mSelf, "搜索结果为空...", 200).show();
						break;
					}
				}
				refreshList(isTeacher);
			}
			break;

		// Vote reply: result 0 raises the shown count; other result codes map to fixed messages,
		// and unknown ones show the system error text.
		case 216:
			CommonUI.hideProgressView();
			try {
				JSONObject json_main = new JSONObject(str);
				int result = json_main.optInt("result");
				if (result == 0) {
					Toast.makeText(mSelf, "投票成功！", 300).show();

					if (mPollHolder != null) {
						String tickets = mPollHolder.tv_poll.getText().toString().replace("票", "");
						// The vote count is raised by one locally, in the row and in the item,
						// instead of reloading. The row shows e.g. "12票".
						mPollHolder.tv_poll.setText((Integer.parseInt(tickets) + 1) + "");
						((PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position)).vote_count = (Integer
								.parseInt(tickets) + 1) + "";
					}
				} else {
					String showText;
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
					default:
						showText = getResources().getString(R.string.ack_system_error);
						break;
					}
					Toast.makeText(mSelf, showText, 300).show();
				}
			} catch (JSONException e) {
				// A reply that is not JSON is only logged, and no message is shown.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the current result to the hold slot before parsing the new one, so merging can append
	 * to it; returns -1 and shows an error when parsing fails or result is nonzero.
	 */
	private int parsePopuWork(String str) {
		if (mQPopularizeWorks != null) {
			mHoldPopularizeWorks = mQPopularizeWorks;
		}
		mQPopularizeWorks = new QueryFindSoundTeacher();
		int error = JSONParser.parse(str, mQPopularizeWorks);
		if (error != 0
				|| mQPopularizeWorks.result != 0) {
			AppTools.showTost(R.string.ack_system_error);
			return -1;
		}
		return error;
	}

	/**
	 * Adds one check box per teacher, each a quarter of the screen width wide, all checked and
	 * recorded in mSelectedStars.
	 */
	private void initSynopsis() {
		mStarNum = mTeacherList.size();
		int btnWidth = mScreenWidth / 4;
		if (mSelectedStars == null) {
			mSelectedStars = new ArrayList<Integer>();
		}
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		for (int i = 0; i < mStarNum; i++) {
			LinearLayout layout = new LinearLayout(mSelf);
			layout.setGravity(Gravity.CENTER);
			CheckBox starBtn = new CheckBox(mSelf);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			starBtn.setLayoutParams(starParams);
			// The id i is the teacher index that the listener and onLoaded rely on.
			starBtn.setId(i);
			// Checked before the listener is attached, so setting up the boxes does not fire the
			// listener.
			starBtn.setChecked(true);
			starBtn.setGravity(Gravity.CENTER);
			starBtn.setOnCheckedChangeListener(mStarCheckedChangeListener);
			mSelectedStars.add(i);
			layout.addView(starBtn);
			mAllStarsLayout.addView(layout);

			String logo = mTeacherList.get(i).teacher_logo;
			// A bitmap that is already at hand is applied at once; otherwise onLoaded applies it
			// later using tag i.
			Bitmap bitmap = loadImage.load(AppTools.getTagImageUrl(logo, 0), i, 0, 0, this);
			if (bitmap != null) {
				starBtn.setButtonDrawable(getStarIcon(bitmap));
			}
		}
	}

	/**
	 * Gives the merged result to the adapter, sets works or remark mode and voting, then shows the
	 * list.
	 */
	private void refreshList(boolean isTeacher) {
		if (mAdapter == null) {
			mAdapter = new FindSoundTeacherAdapter(this, mQPopularizeWorks);
		} else {
			mAdapter.setData(mQPopularizeWorks);
		}
		mAdapter.isTeacher(isTeacher);
		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote, mPopuInfo.board_order_type);
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// The header height may change after new content, so it is measured again and passed to
		// the adapter.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mAdapter.setHeadHeight(mHeadViewHeight);

		if (isTeacher) {
			// With fewer than 7 rows the header is anchored top-right with no margins.
			if (mQPopularizeWorks.teacher_remark_list.size() < 7) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				params.setMargins(0, 0, 0, 0);
				mHeadView.requestLayout();
			}
		} else {
			if (mQPopularizeWorks.mWorksInfo.size() < 7) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				params.setMargins(0, 0, 0, 0);
				mHeadView.requestLayout();
			}
		}

		CommonUI.hideProgressView();
		mListView.setVisibility(View.VISIBLE);

		setListViewFooterVisible(View.GONE);
	}

	/**
	 * Set while a next-page request is pending, so repeated scroll events send only one request.
	 */
	private boolean isEnd = false;
	private boolean firstInit = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mListView == null || mListView.getAdapter() == null) {
			return;
		}
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}

		// Requests the next page once the last item is visible and more pages remain; 15 first
		// visible plus 6 visible reaching a total of 21 triggers it.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && mQPopularizeWorks != null
				&& mQPopularizeWorks.page_code < mQPopularizeWorks.page_count && !isEnd) {
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE);
			int pageCode = mQPopularizeWorks.page_code + 1;
			queryPopularizeWorks(pageCode, false);
		}
	}

	/**
	 * Keeps zero or one footer; does nothing before the adapter is set.
	 */
	private void setListViewFooterVisible(int visibility) {
		if (mListView.getAdapter() == null || mListviewFooter == null) {
			return;
		}
		if (visibility == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		} else if (visibility == View.GONE && mListView.getFooterViewsCount() == 1) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for REQUEST_CODE reloads page 1 and sets firstInit, so the teacher boxes are
		// built again from the reply.
		if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_CODE) {
			firstInit = true;
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			queryPopularizeWorks(1, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.getItem(position) == null) {
			return;
		}
		if (mAdapter.getItem(position) instanceof PopularizeWorksInfo) {
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(position);

			Bundle bundle = new Bundle();
			bundle.putString("key_works_id",
					new StringBuilder().append(info.works_id).toString());
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		} else if (mAdapter.getItem(position) instanceof FindSoundTeacherRemarkInfo) {
			playMusic(position);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		playMusic(SEARCH);
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}

	@Override
	protected void onPause() {
		// Playback stops whenever the screen is paused.
		super.onPause();
		AppTools.hideGlobalControl();
		playMusic(SEARCH);
	}

	private String getGroupCode() {
		if (mHoldGroup == null) {
			return "";
		} else {
			return mHoldGroup.group_code;
		}
	}

	/**
	 * Keeps one remark playing: SEARCH stops whatever plays; a new position starts it; the playing
	 * position stops it; another position swaps the icons and restarts the player.
	 */
	private void playMusic(int position) {
		if (mAdapter == null) {
			// With no adapter there are no rows to reset, so only the player is stopped.
			if (m_player != null && m_player.isPlaying()) {
				stop();
			}
			return;
		}

		if (position == SEARCH) {
			int holdPos = mAdapter.getPlayingPos();
			if (holdPos == SEARCH) {
				return;
			} else {
				// Rows are found by their position tag, and only a visible row can be found, so
				// the icon is reset only when that row is on screen.
				if (holdPos >= mListView.getFirstVisiblePosition()
						&& holdPos <= mListView.getLastVisiblePosition()) {
					View hold = mListView.findViewWithTag(holdPos);
					if (hold != null) {
						TextView tv = (TextView) hold.findViewById(R.id.find_sound_play_sound);
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ack_find_sound_item_btn_play, 0);
					}
				}
				mAdapter.setPlayingPos(SEARCH);
				if (m_player != null) {
					stop();
				}
			}
		} else {
			int holdPos = mAdapter.getPlayingPos();
			// The clicked row is on screen, so it is looked up without a visibility check.
			TextView selected = (TextView) mListView.findViewWithTag(position).findViewById(
					R.id.find_sound_play_sound);

			if (holdPos == SEARCH) {
				mAdapter.setPlayingPos(position);
				selected.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ack_find_sound_item_btn_stop, 0);
				FindSoundTeacherRemarkInfo info = (FindSoundTeacherRemarkInfo) mAdapter
						.getItem(position);
				play(info.voice_comment);
			} else if (holdPos == position) {
				mAdapter.setPlayingPos(SEARCH);
				TextView holdView = (TextView) mListView.findViewWithTag(holdPos).findViewById(
						R.id.find_sound_play_sound);
				holdView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ack_find_sound_item_btn_play, 0);
				if (m_player != null) {
					stop();
				}
			} else {
				//判断适配器里面的holdPos 在listview显示范围
				if (holdPos >= mListView.getFirstVisiblePosition()
						&& holdPos <= mListView.getLastVisiblePosition()) {
					TextView holdView = (TextView) mListView.findViewWithTag(holdPos).findViewById(
							R.id.find_sound_play_sound);
					holdView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ack_find_sound_item_btn_play, 0);
				}
				selected.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ack_find_sound_item_btn_stop, 0);
				mAdapter.setPlayingPos(position);
				if (m_player != null) {
					stop();
				}
				FindSoundTeacherRemarkInfo info = (FindSoundTeacherRemarkInfo) mAdapter
						.getItem(position);
				play(info.voice_comment);
			}
		}
	}

	/**
	 * Releases the player and sets it to null, so play creates a new one next time.
	 */
	private void stop() {
		m_player.pause();
		m_player.stop();
		m_player.release();
		m_player = null;
	}

	/**
	 * Creates the player lazily with the same end-of-play handler as initData, then plays the
	 * remark's voice source.
	 */
	private void play(String s) {
		if (m_player == null) {
			m_player = new MusicPlayer();
			m_player.setHandler(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 5) {
						playMusic(SEARCH);
					}
				}
			});
		}
		m_player.play(s);
	}
}
