/*
 * Builds the search screen's header: a row of title buttons made from group data, an optional pair
 * of sort buttons and an optional search box. initTitleItems creates one button per group, then
 * selects one and picks the layout style. One click listener handles titles, sort buttons and the
 * search button, updates the selection and reports a position to the listener set by the caller.
 * Selection is shown by disabling the chosen button and re-enabling the previous one, tracked in
 * mHoldTitle and mHoldBtn.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;

import java.util.ArrayList;

/**
 * 搜索界面的选项标题布局
 */
public class FindSoundTitle {
	
	/**
	 * Layout styles chosen by setLayoutStyle; NONE also serves as the no-selection position value.
	 */
	public static final int ONLY_TITLE = 0;
	public static final int TITLE_HOT = 1;
	public static final int TITLE_SEARCH = 2;
	public static final int NONE = -1;
	private Context mCon;
	private int mScreenWidth;
	// 总布局
	private LinearLayout mMainLayout;
	// 标题布局
	private LinearLayout mTitleLayout;
	// 排序布局
	private LinearLayout mOrderLayout;
	// 搜索布局
	private RelativeLayout mSearchLayout;
	// 点击事件
	private HomeTitleView.OnItemClickListener mTitleItemClick;
	// 存储的临时的标题菜单
	private ArrayList<UploadGroupInfo> mAllGroups;
	// 记录上次的排序button，以便标记选中的
	private Button mHoldBtn;
	// 记录上次的标题button，以便标记选中的
	private Button mHoldTitle;
	// 判断的布局样式
	private int mStyle = TITLE_HOT;
	private final static String SEARCH_KEY = "search";
	// 搜索按钮
	private ImageButton mSearchBtn;

	// 构造并且初始化数据
	public FindSoundTitle(Context con, int pWidth) {
		mCon = con;
		mScreenWidth = pWidth;
		initView();
	}

	// 初始化视图
	private void initView() {
		mMainLayout = (LinearLayout) LayoutInflater.from(mCon).inflate(MyReSources.getIdByName(mCon.getApplicationContext(), "layout", "ack_find_sound_home_title"), null);
		mTitleLayout = (LinearLayout) mMainLayout.findViewById(R.id.find_sound_title_layout);
		mOrderLayout = (LinearLayout) mMainLayout.findViewById(R.id.find_sound_title_order_layout);
		mSearchLayout = (RelativeLayout) mMainLayout.findViewById(R.id.find_sound_layout_search);
		mOrderLayout.findViewById(R.id.find_sound_order_1).setOnClickListener(mClickListener);
		mOrderLayout.findViewById(R.id.find_sound_order_2).setOnClickListener(mClickListener);
		mSearchBtn = (ImageButton) mSearchLayout.findViewById(R.id.ack_btn_search);
		mSearchBtn.setOnClickListener(mClickListener);
		View scroll = mMainLayout.findViewById(R.id.find_sound_title_scroll);
		// 取消渐变边缘
		scroll.setFadingEdgeLength(0);
		setSearchBtnVisible(true);
	}

	/**
	 * 设置搜索图标的是否可见
	 */
	private void setSearchBtnVisible(boolean pVisible) {
		// Hides the search icon by collapsing its width to 0 rather than by changing its
		// visibility; WRAP_CONTENT restores its natural width.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSearchBtn.getLayoutParams();
		if (pVisible) {
			lp.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		else{
			lp.width=0;			
		}
	}

	// 获取到主的视图
	public View getMainView() {
		return mMainLayout;
	}

	// 设置标题的菜单列表
	// 告诉用户当前的样式是布局哪个listview的标题
	public void initTitleItems(ArrayList<UploadGroupInfo> pGroups, int selectedPosition) {
		mAllGroups = pGroups;
		// With null or empty groups no buttons are built, and no selection or style is applied.
		if (mAllGroups == null || mAllGroups.size() == 0) {
			return;
		}
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Fewer than five groups share the screen width equally, for example 720 / 3 = 240 pixels
		// each; five or more keep their natural width inside the scrolling row.
		if (mAllGroups.size() < 5)
			width = mScreenWidth / mAllGroups.size();
		for (int i = 0; i < mAllGroups.size(); i++) {
			UploadGroupInfo info = mAllGroups.get(i);
			Button titleItem = new Button(mCon);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleItem.setLayoutParams(params);
			// 将排序和标题的选中底层的色调进行设定
			titleItem.setBackgroundResource(R.drawable.ack_find_sound_title_bg);
			ColorStateList grayColor = mCon.getResources().getColorStateList(R.color.ack_find_sound_title_text_color);
			titleItem.setTextColor(grayColor);
			titleItem.setText(info.group_name);
			titleItem.setGravity(Gravity.CENTER);
			titleItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			// The button id is the group's index; the click listener and setTitleSelected rely on
			// it to map a view back to its position.
			titleItem.setId(i);
			titleItem.setOnClickListener(mClickListener);
			mTitleLayout.addView(titleItem);
		}
		// 设置选中按钮的选中状态
		setTitleSelected(selectedPosition);
		// 设置选中标题的当前布局模式
		setLayoutStyle(selectedPosition);
		// 设置排序默认的选中状态
		setOrderSelected(0);
	}

	// 通过选中当前的标题来切换布局样式(只有标题没有排序、有标题和排序、搜索、没有标题)
	public void setLayoutStyle(int selectPosition) {
		// 先判断是否是点击搜索，然后判断是否有排序筛选按键
		if (mAllGroups == null || mAllGroups.size()-1 < selectPosition) {
			// Null groups, or a position past the last index (3 groups, position 3), fall to NONE,
			// which hides the whole title row.
			mStyle = NONE;
		}
			else if (selectPosition==NONE){
				mStyle = NONE;
			}
		else{
		UploadGroupInfo groupInfo=mAllGroups.get(selectPosition);
		// A group coded "search" shows the search box; groups with fewer than two order items show
		// titles only, and two or more show the sort pair.
		if (groupInfo.group_code.equals(SEARCH_KEY)) {
			mStyle = TITLE_SEARCH;
		} else if (groupInfo.orderItems == null || groupInfo.orderItems.size() == 0) {
			mStyle = ONLY_TITLE;
		} else if (groupInfo.orderItems.size() == 1){
			mStyle = ONLY_TITLE;
		}
		else{
			mStyle=TITLE_HOT;
		}
		}
		// 标题默认显示
		mTitleLayout.setVisibility(View.VISIBLE);
		// 开始判定模式
		mOrderLayout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.GONE);
		// Every style starts from titles shown and both sort and search hidden, so switching
		// styles leaves no earlier section visible.
		switch (mStyle) {
		case ONLY_TITLE: {
			break;
		}
		case TITLE_HOT: {
			// 显示排序
			mOrderLayout.setVisibility(View.VISIBLE);
			// 设置按键的内容
			Button left = (Button) mOrderLayout.findViewById(R.id.find_sound_order_1);
			Button right = (Button) mOrderLayout.findViewById(R.id.find_sound_order_2);
			// Only the first two order items label the buttons; TITLE_HOT is chosen only when at
			// least two exist.
			left.setText(mAllGroups.get(selectPosition).orderItems.get(0).order_name);
			right.setText(mAllGroups.get(selectPosition).orderItems.get(1).order_name);
			break;
		}
		case TITLE_SEARCH: {
			mSearchLayout.setVisibility(View.VISIBLE);
			break;
		}
		case NONE: {
			// 首先消灭标题
			mTitleLayout.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 设置标题选中的按下状态
	 */
	public void setTitleSelected(int selextedPosition) {
		if (mHoldTitle != null) {
			mHoldTitle.setEnabled(true);
		}
		// Title ids are positions, so this finds the button made for that index; if none matches,
		// no button ends up selected, though mHoldTitle still points to the old one.
		Button btn = (Button) mTitleLayout.findViewById(selextedPosition);
		if (btn != null) {
			btn.setEnabled(false);
			mHoldTitle = btn;
		}
	}

	/**
	 * 设置排序的按钮选中状态
	 */
	public void setOrderSelected(int orderID) {
		if (mHoldBtn != null) {
			mHoldBtn.setEnabled(true);
		}
		Button btn= null;
		// 0 picks the first sort button, 1 the second, and any other value falls back to the
		// first.
		switch (orderID) {
		case 0: {
			btn = (Button) mOrderLayout.findViewById(R.id.find_sound_order_1);
			break;
		}
		case 1: {
			btn = (Button) mOrderLayout.findViewById(R.id.find_sound_order_2);
			break;
		}
		default:
			btn = (Button) mOrderLayout.findViewById(R.id.find_sound_order_1);
			break;
		}
		if (btn != null) {
			btn.setEnabled(false);
			// 记录当前选中的button
			mHoldBtn = btn;
		}
	}

	// 搜索排序点击事件
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if (id == R.id.ack_btn_search) { // 点击搜索
				// Search reports R.id.btn_search as its position rather than an index.
				setTitleClcik(arg0,R.id.btn_search);
				return;
			} else if (id == R.id.find_sound_order_1) { // 排序1
				setOrderSelected(0);
				// Sort clicks report positions just past the titles: with 4 groups the titles are
				// 0 to 3, sort one is 4 and sort two is 5.
				setTitleClcik(arg0,mAllGroups.size());
				return;
			} else if (id == R.id.find_sound_order_2) { // 排序2
				setOrderSelected(1);
				setTitleClcik(arg0,1 + mAllGroups.size());
				return;
			}
			// 标题按钮的id即为其位置
			int position = arg0.getId();
			// 设置选中按钮的选中状态
			setTitleSelected(position);
			// 设置选中标题的当前布局模式
			setLayoutStyle(position);
			// 设置排序默认的选中状态
			setOrderSelected(0);
			// A title click reports the button's index after the same highlight, restyle and
			// sort-reset sequence that initTitleItems uses.
			setTitleClcik(arg0,position);
		}
	};

	/**
	 * 标题点击选择事件
	 */
	private void setTitleClcik(View v, int selectPosition) {
		if (mTitleItemClick != null) {
			// This class always passes false as the first argument.
			mTitleItemClick.onItemSelected(false, v, selectPosition);
		}
	}

	public void setTitleItemClickListener(HomeTitleView.OnItemClickListener pListener) {
		mTitleItemClick = pListener;
	}
	
	public String getSearchText(){
		EditText edText = (EditText) mSearchLayout.findViewById(R.id.ack_edt_search);
		// Leading and trailing whitespace is removed from the typed text.
		return edText.getText().toString().trim();
	}
}
