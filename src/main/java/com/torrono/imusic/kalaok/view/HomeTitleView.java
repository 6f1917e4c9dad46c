/*
 * Builds a row of image tabs with a search bar beneath it and reports taps to a registered
 * OnItemClickListener. createDefaultView or setRes must run first: both size the per-item view
 * arrays and call initView, which adds the title row, then the search layout, then highlights item
 * 0. Item taps go through the shared onClickListener. It maps the view id back to a position and
 * moves the highlight with setSelected. In order mode, a repeat tap on the highlighted item flips
 * a Boolean tag on that item and swaps its image between the two resource arrays.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;

public class HomeTitleView extends LinearLayout {
	private RelativeLayout mSearchLayout;
	private LinearLayout mTitleLayout;
	/**
	 * Per-item views indexed by position; the three arrays share one length, and that length sets
	 * how many items addTitleItems builds.
	 */
	private ImageView[] mTitleSelected;
	private ImageView[] mTitleSharp;
	private ImageView[] mTitleText;
	private EditText mEditText;
	private ImageButton mSearchBtn;
	/**
	 * Index of the highlighted item; setSelected resets positions beyond the last item to 0.
	 */
	private int mSelected;

	private int[] resBtns_01 = new int[] {
			R.drawable.ack_home_title_hot_01,
			R.drawable.ack_home_title_new_01,
			R.drawable.ack_home_title_top_01,
			R.drawable.ack_home_title_search_01 };
	/**
	 * Second image set, used only in order mode; setRes turns order on when this array is
	 * non-null.
	 */
	private int[] resBths_02 = null;
	private int cutLine = R.drawable.ack_sing_options_div;
	private int resSelected = R.drawable.ack_home_title_selected;
	private int sharp = R.drawable.ack_home_title_item_sharp;
	/**
	 * Defaults kept by createDefaultView: a tap on position 2 never moves the highlight, and
	 * selecting position 3 shows the search bar. setRes sets both to -1 so no position matches.
	 */
	private int mExceptionPos = 2;
	private int mSearchPos = 3;
	private boolean order = false;

	public HomeTitleView(Context context) {
		super(context);
	}

	public HomeTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void createDefaultView() {
		mTitleSelected = new ImageView[4];
		mTitleSharp = new ImageView[4];
		mTitleText = new ImageView[4];
		order = false;
		initView();
	}

	/**
	 * textImg_02, when given, must have an entry for every position that can be re-tapped. This
	 * method resets the special positions to -1, so call setExceptionPosition after it.
	 */
	public void setRes(int[] textImg_01, int[] textImg_02, int selected,
			int cutLine, int sharp) {
		resBtns_01 = textImg_01;
		resBths_02 = textImg_02;
		resSelected = selected;
		this.cutLine = cutLine;
		this.sharp = sharp;
		mTitleSelected = new ImageView[textImg_01.length];
		mTitleSharp = new ImageView[textImg_01.length];
		mTitleText = new ImageView[textImg_01.length];
		if (textImg_02 != null) {
			order = true;
		}
		mExceptionPos = -1;
		mSearchPos = -1;
		initView();
	}

	public void setExceptionPosition(int except, int search) {
		mExceptionPos = except;
		mSearchPos = search;
	}

	private void initView() {
		// Reset before rebuilding so setSelected does not index the new arrays with a position
		// from an older, possibly longer, set.
		mSelected = 0;
		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Adding the title row first places it above the search layout in this vertical container.
		addTitleItems();
		addSearchItems();
		setSelected(mSelected);
	}

	private void addSearchItems() {
		// The layout id is looked up by name through MyReSources; the inflated layout must hold
		// ack_btn_search and ack_edt_search, which are cast below.
		mSearchLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(MyReSources.getIdByName(getContext().getApplicationContext(), "layout", "ack_activity_input_search"), null);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mSearchLayout.setLayoutParams(params);
		addView(mSearchLayout);
		mSearchBtn = (ImageButton) mSearchLayout.findViewById(R.id.ack_btn_search);
		mSearchBtn.setOnClickListener(onClickListener);
		setSearchBtnVisible(true);
		mEditText = (EditText) mSearchLayout.findViewById(R.id.ack_edt_search);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setHint("请输入歌曲名或昵称的关键字");
	}
	
	public String getSearchKey() {
		String key = "";
		if (mEditText != null){
			// Leading and trailing spaces are dropped, so a field holding only spaces gives an
			// empty key; with no search field the result is also empty.
			key=mEditText.getText().toString().trim() + "";
			if (key == null) 
				key = "";
		}
		return key;
	}

	/**
	 * Takes a View visibility constant; setSelected passes 0 (VISIBLE) or 8 (GONE).
	 */
	public void setSearchBarVisible(int visibility) {
		mSearchLayout.setVisibility(visibility);
	}

	private void setSearchBtnVisible(boolean visible) {
		// Shows or collapses the button by setting its width to WRAP_CONTENT or 0 on its existing
		// layout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSearchBtn
				.getLayoutParams();
		if (visible) {
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			lp.width = 0;
		}
	}

	private void addTitleItems() {
		mTitleLayout = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitleLayout.setLayoutParams(params);
		mTitleLayout.setOrientation(HORIZONTAL);
		mTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		mTitleLayout.setBackgroundResource(R.drawable.ack_home_title_background);
		addView(mTitleLayout);
		// One weighted FrameLayout per item plus a divider after every item but the last; four
		// items give four frames and three dividers.
		for (int i = 0; i < mTitleSelected.length; i++) {
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			FrameLayout layout = new FrameLayout(getContext());
			layout.setLayoutParams(lp);
			lp.gravity = Gravity.CENTER;
			lp.weight = 1;
			// item view ids are position + 1
			layout.setId(i + 1);
			layout.setOnClickListener(onClickListener);
			// The highlight is added first so it draws behind the text image; it stays hidden
			// until setSelected shows it.
			ImageView imgBG = new ImageView(getContext());
			imgBG.setScaleType(ScaleType.CENTER_INSIDE);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.CENTER;
			imgBG.setLayoutParams(flp);
			layout.addView(imgBG);
			imgBG.setImageResource(resSelected);
			imgBG.setVisibility(GONE);

			ImageView imgText = new ImageView(getContext());
			imgText.setScaleType(ScaleType.CENTER_INSIDE);
			FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			flp1.gravity = Gravity.CENTER;
			imgText.setLayoutParams(flp1);

			layout.addView(imgText);
			imgText.setImageResource(resBtns_01[i]);
			mTitleText[i] = imgText;

			// The indicator sits at the bottom centre of the item and is shown together with the
			// highlight.
			ImageView imgSharp = new ImageView(getContext());
			imgSharp.setScaleType(ScaleType.CENTER_INSIDE);
			FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			flp2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			imgSharp.setLayoutParams(flp2);

			layout.addView(imgSharp);
			imgSharp.setVisibility(GONE);
			imgSharp.setImageResource(sharp);

			mTitleLayout.addView(layout);
			mTitleSelected[i] = imgBG;
			mTitleSharp[i] = imgSharp;
			if (i != mTitleSelected.length - 1) {
				ImageView line = new ImageView(getContext());
				LayoutParams lp1 = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				line.setLayoutParams(lp1);
				line.setImageResource(cutLine);
				mTitleLayout.addView(line);
			}
		}

	}

	/**
	 * Returns whether the highlight moved. The exception position changes nothing and returns
	 * true. With the defaults, setSelected(3) from 0 shows the search bar, moves the highlight and
	 * returns true; setSelected(0) while on 0 returns false.
	 */
	public boolean setSelected(int position) {
		boolean res = true;
		if (position != mExceptionPos) {
			if (position == mSearchPos) {
				setSearchBarVisible(0);
			} else {
				setSearchBarVisible(8);
			}
			// With four items, position 7 becomes 0, so an out-of-range tap selects the first
			// item.
			if (position > mTitleSelected.length - 1)
				position = 0;
			res = position != mSelected;
			// The old item is hidden before mSelected is reassigned, so only one highlight shows
			// at a time.
			mTitleSelected[mSelected].setVisibility(GONE);
			mTitleSharp[mSelected].setVisibility(GONE);
			mSelected = position;
			mTitleSelected[mSelected].setVisibility(VISIBLE);
			mTitleSharp[mSelected].setVisibility(VISIBLE);
		}
		return res;
	}

	/**
	 * Swaps the item's text image to resBths_02 when order is true and back to resBtns_01
	 * otherwise.
	 */
	private void OrderChanged(int position, boolean order) {
		ImageView item = mTitleText[position];
		if (order) {
			item.setImageResource(resBths_02[position]);
		} else {
			item.setImageResource(resBtns_01[position]);
		}
	}

	/**
	 * All three callbacks do nothing; the search text is read on demand through getSearchKey.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onitemclick != null) {
				boolean sel = true;		
		
				// Item frames carry ids 1 to n, so subtracting 1 below gives the array index.
				int position = v.getId();
				// The search button reports R.id.btn_search, not a position, and changes no
				// selection.
				if (position == R.id.ack_btn_search) {
					onitemclick.onItemSelected(false, v, R.id.btn_search);
				} else {
					position = v.getId() - 1;
					// A tap on the exception position gets true here, so onItemSelected fires even
					// though the highlight stays put.
					sel = setSelected(position);
					if (sel) {
						sel = false;
						// Reports the item's stored order state, or false if it was never toggled.
						if (v.getTag() != null && v.getTag() instanceof Boolean)
							sel = (Boolean) v.getTag();
						onitemclick.onItemSelected(sel, v, position);
					} else {
						// Repeat taps on the search or exception position neither toggle order nor
						// notify.
						if (position == mSearchPos || position == mExceptionPos) {
							return;
						}									
						if (order) {
							// clicking the already selected item toggles its sort order
							if (v.getTag() == null) {
								sel = true;
								v.setTag(true);
								OrderChanged(position, sel);
								onitemclick.onItemOrder(sel, v, position);
							} else if (v.getTag() instanceof Boolean) {
								sel = (Boolean) v.getTag();
								sel = !sel;
								v.setTag((Boolean) sel);
								OrderChanged(position, sel);
								onitemclick.onItemOrder(sel, v, position);
							}

						}
					}

				}
			}
		}
	};
	private OnItemClickListener onitemclick = null;

	public void setOnItemClickListener(OnItemClickListener itemListener) {
		onitemclick = itemListener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onitemclick;
	}

	/**
	 * onItemSelected receives the tapped item's stored order state, or R.id.btn_search as position
	 * for the search button; onItemOrder receives the new state after a toggle.
	 */
	public interface OnItemClickListener {
		void onItemSelected(boolean hasOrder, View v, int position);

		void onItemOrder(boolean order, View v, int position);
	}

}
