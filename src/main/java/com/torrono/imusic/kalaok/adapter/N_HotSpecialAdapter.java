/*
 * Lays out subject entries as list rows in a mosaic of one large square tile and two stacked
 * half-height tiles, leaving entry 0 out so that row r shows entries 3r+1 to 3r+3. Even rows put
 * the large tile on the left and odd rows put it on the right. Tile sizes are computed once from
 * the screen width when the adapter is built and are applied to each row view when it is first
 * inflated. getView then fills each tile with a name, a type badge and a cover image from the
 * fragment's loader. Tapping a filled tile opens N_SubjectListAct with that tile's entry.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.FragmentHotSpecial;
import com.torrono.imusic.kalaok.activity.N_SubjectListAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class N_HotSpecialAdapter extends BaseAdapter implements View.OnClickListener {

	LayoutInflater mInflater;
	ArrayList<HomeSubjectInfo> mSubjectList;
	FragmentHotSpecial mContext;

	boolean m_isLoadImage = true;
	/**
	 * Pixel sizes derived from mScreenWidth in initGapWidth and applied to each new row view in
	 * initContextView.
	 */
	int mBigWidth, mBigHeight, mSmallWidth, mSmallHeight, mGapWidth;
	int mScreenWidth;
	AsyncLoadImage.CallBack mCallBack;

	public N_HotSpecialAdapter(FragmentHotSpecial context, ArrayList<HomeSubjectInfo> subjectList, AsyncLoadImage load, AsyncLoadImage.CallBack cb) {
		mContext = context;
		mCallBack = cb;
		mInflater = LayoutInflater.from(context.mAct);
		// initData must run before initGapWidth, because it reads the screen width that
		// initGapWidth divides up.
		initData(subjectList);
		initGapWidth();
	}

	private void initData(ArrayList<HomeSubjectInfo> subjectList) {
		if (subjectList == null) {
			mSubjectList = new ArrayList<HomeSubjectInfo>();
		} else {
			// The caller's list is kept, not copied, so addData and removeOneData also change the
			// list the caller holds.
			mSubjectList = subjectList;
		}

		DisplayMetrics dm = new DisplayMetrics();
		mContext.mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

	public void setData(ArrayList<HomeSubjectInfo> worksList) {
		if (worksList == null) {
			// A null list becomes an empty one, so getCount and the refresh methods never meet a
			// null list.
			this.mSubjectList = new ArrayList<HomeSubjectInfo>();
		} else {
			this.mSubjectList = worksList;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<HomeSubjectInfo> worksList) {
		if (worksList != null) {
			this.mSubjectList.addAll(worksList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the item at the given position.
	 */
	public void removeOneData(int position) {
		// Later entries shift down by one, so every tile after the removed entry moves one slot
		// on. An index outside the list throws IndexOutOfBoundsException.
		this.mSubjectList.remove(position);
		notifyDataSetChanged();
	}

	public void clearData() {
		this.mSubjectList = new ArrayList<HomeSubjectInfo>();
		notifyDataSetChanged();
	}

	public void setLoadImage(boolean state) {
		this.m_isLoadImage = state;
	}

	public int getIndex(HomeSubjectInfo info) {
		// Matches by equals and returns the entry index, not the row position, or -1 when the
		// entry is absent.
		int index = mSubjectList.indexOf(info);
		return index;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every data change resets m_isLoadImage to true, whatever setLoadImage set before.
		this.m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Entry 0 is never shown, so the remaining entries are split into rows of three, rounded
		// up. For example, 8 entries leave 7, and 7 % 3 = 1 gives 7 / 3 + 1 = 3 rows. With 0 or 1
		// entries there are no rows.
		int mSize = mSubjectList.size();
		if (mSize <= 1) {
			return 0;
		} else {
			return (mSize - 1) % 3 == 0 ? (mSize - 1) / 3 : (mSize - 1) / 3 + 1;
		}
	}

	@Override
	public HomeSubjectInfo getItem(int position) {
		// Only the upper bound is checked, so a negative position still throws.
		return position >= mSubjectList.size() ? null : mSubjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row position is used as an entry index here only to test it against the list size.
		// The row's real entries are fetched in the refresh methods. Since the row count never
		// exceeds size - 1, every valid row passes this test.
		HomeSubjectInfo obj = getItem(position);

		View view = null;
		if (obj == null) {
			view = null;
		} else {
			view = getConvertView(convertView, position);
			// Bottom padding is never changed after initContextView, so it serves as the
			// reference. Row 0 gets twice as much top padding, and a recycled view that used to be
			// row 0 gets equal padding back.
			if (position == 0) {
				view.setPadding(view.getPaddingLeft(), view.getPaddingBottom() * 2, view.getPaddingRight(), view.getPaddingBottom());
			} else {
				view.setPadding(view.getPaddingLeft(), view.getPaddingBottom(), view.getPaddingRight(), view.getPaddingBottom());
			}
		}
		return view;
	}

	private View getConvertView(View convertView, int position) {
		if (convertView == null) {
			// The layout is looked up by name through MyReSources. Sizing happens only on
			// inflation, because a recycled view keeps the layout params it was given.
			convertView = mInflater.inflate(MyReSources.getIdByName(mContext.getActivity().getApplicationContext(), "layout", "ack_n_special_item"), null);
			initContextView(convertView);
		}
		// Even rows use the large-left arrangement and odd rows the large-right one, so the large
		// tile alternates sides down the list.
		if (position % 2 == 0) {
			refreshEvenItemView(convertView, position);
		} else {
			refreshOddItemView(convertView, position);
		}
		// The row view's tag holds its position as an Integer. Tile clicks read the image views'
		// tags, not this one.
		convertView.setTag(Integer.valueOf(position));
		return convertView;
	}

	/**
	 * Odd row: item 3r+1 goes to middle-up, 3r+2 to middle-down and 3r+3 to the large right tile.
	 * A tile whose index is past the end is cleared.
	 */
	private void refreshOddItemView(View convertView, int rootPosition) {

		Bitmap bit;
		ImageView iv;
		ImageView tagIv;
		HomeSubjectInfo info;
		int size = mSubjectList.size();

		// This holds for every row inside getCount. layout_left is hidden so that the middle
		// column and the large right tile share the row.
		if (rootPosition * 3 + 1 < size) {
			FrameLayout layoutLeft = (FrameLayout) convertView.findViewById(R.id.layout_left);
			FrameLayout layoutRight = (FrameLayout) convertView.findViewById(R.id.layout_right);
			layoutLeft.setVisibility(View.GONE);
			layoutRight.setVisibility(View.VISIBLE);

			info = getItem(rootPosition * 3 + 1);
			if (info != null) {
				iv = (ImageView) convertView.findViewById(R.id.iv_middle_up);
				tagIv = (ImageView) convertView.findViewById(R.id.iv_middle_up_tag);
				// Only "mv" and "work" (in any case) show a badge. Any other type, or a null one,
				// hides the badge, which also removes a badge left on a recycled view.
				if ("mv".equalsIgnoreCase(info.m_special_type)) {
					tagIv.setVisibility(View.VISIBLE);
					tagIv.setBackgroundResource(R.drawable.ack_n_tag_mv);
				} else if ("work".equalsIgnoreCase(info.m_special_type)) {
					tagIv.setVisibility(View.VISIBLE);
					tagIv.setBackgroundResource(R.drawable.ack_n_tag_work);
				} else {
					tagIv.setVisibility(View.GONE);
				}
				CommonUI.setTextViewString(convertView, R.id.tv_middle_up, info.m_special_name);
				iv.setTag(info);
				iv.setOnClickListener(this);
				// Small tiles request logo size level 3 from AppTools.getLV2Url and large tiles
				// level 2. Only a non-null bitmap is applied here.
				bit = mContext.mLoadImg.load(AppTools.getLV2Url(info.m_special_logo, 3), info, 0, 0, mCallBack);
				if (bit != null) {
					iv.setBackgroundDrawable(new BitmapDrawable(bit));
				}
			}

			// In the last row, a missing second or third entry clears its tile, so a recycled view
			// shows no stale entry and the tile does not respond to taps.
			if (rootPosition * 3 + 2 < size) {
				iv = (ImageView) convertView.findViewById(R.id.iv_middle_down);
				tagIv = (ImageView) convertView.findViewById(R.id.iv_middle_down_tag);
				info = getItem(rootPosition * 3 + 2);
				if (info != null) {
					if ("mv".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_mv);
					} else if ("work".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_work);
					} else {
						tagIv.setVisibility(View.GONE);
					}
					CommonUI.setTextViewString(convertView, R.id.tv_middle_down, info.m_special_name);
					iv.setTag(info);
					iv.setOnClickListener(this);
					bit = mContext.mLoadImg.load(AppTools.getLV2Url(info.m_special_logo, 3), info, 0, 0, mCallBack);
					if (bit != null) {
						iv.setBackgroundDrawable(new BitmapDrawable(bit));
					}
				}
			} else {
				clearTile(convertView, R.id.iv_middle_down, R.id.iv_middle_down_tag, R.id.tv_middle_down);
			}

			if (rootPosition * 3 + 3 < size) {
				iv = (ImageView) convertView.findViewById(R.id.iv_right);
				tagIv = (ImageView) convertView.findViewById(R.id.iv_right_tag);
				info = getItem(rootPosition * 3 + 3);
				if (info != null) {
					if ("mv".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_mv);
					} else if ("work".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_work);
					} else {
						tagIv.setVisibility(View.GONE);
					}
					CommonUI.setTextViewString(convertView, R.id.tv_right, info.m_special_name);
					iv.setTag(info);
					iv.setOnClickListener(this);
					// The large tile uses size level 2, unlike the level 3 of the middle tiles.
					bit = mContext.mLoadImg.load(AppTools.getLV2Url(info.m_special_logo, 2), info, 0, 0, mCallBack);
					if (bit != null) {
						iv.setBackgroundDrawable(new BitmapDrawable(bit));
					}
				}
			} else {
				clearTile(convertView, R.id.iv_right, R.id.iv_right_tag, R.id.tv_right);
			}
		}
	}

	private void refreshEvenItemView(View convertView, int rootPosition) {

		Bitmap bit;
		ImageView iv;
		ImageView tagIv;
		HomeSubjectInfo info;
		int size = mSubjectList.size();

		// This mirrors the odd layout: layout_right is hidden, 3r+1 goes to the large left tile,
		// 3r+2 to middle-up and 3r+3 to middle-down. For example, with 8 entries, row 2 shows
		// entry 7 on the left and clears both middle tiles.
		if (rootPosition * 3 + 1 < size) {
			FrameLayout layoutLeft = (FrameLayout) convertView.findViewById(R.id.layout_left);
			FrameLayout layoutRight = (FrameLayout) convertView.findViewById(R.id.layout_right);
			layoutLeft.setVisibility(View.VISIBLE);
			layoutRight.setVisibility(View.GONE);

			info = getItem(rootPosition * 3 + 1);
			iv = (ImageView) convertView.findViewById(R.id.iv_left);
			tagIv = (ImageView) convertView.findViewById(R.id.iv_left_tag);
			if (info != null) {
				if ("mv".equalsIgnoreCase(info.m_special_type)) {
					tagIv.setVisibility(View.VISIBLE);
					tagIv.setBackgroundResource(R.drawable.ack_n_tag_mv);
				} else if ("work".equalsIgnoreCase(info.m_special_type)) {
					tagIv.setVisibility(View.VISIBLE);
					tagIv.setBackgroundResource(R.drawable.ack_n_tag_work);
				} else {
					tagIv.setVisibility(View.GONE);
				}
				CommonUI.setTextViewString(convertView, R.id.tv_left, info.m_special_name);
				iv.setTag(info);
				iv.setOnClickListener(this);
				bit = mContext.mLoadImg.load(AppTools.getLV2Url(info.m_special_logo, 2), info, 0, 0, mCallBack);
				if (bit != null) {
					iv.setBackgroundDrawable(new BitmapDrawable(bit));
				}
			}

			if (rootPosition * 3 + 2 < size) {
				iv = (ImageView) convertView.findViewById(R.id.iv_middle_up);
				tagIv = (ImageView) convertView.findViewById(R.id.iv_middle_up_tag);
				info = getItem(rootPosition * 3 + 2);
				if (info != null) {
					if ("mv".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_mv);
					} else if ("work".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_work);
					} else {
						tagIv.setVisibility(View.GONE);
					}
					CommonUI.setTextViewString(convertView, R.id.tv_middle_up, info.m_special_name);
					iv.setTag(info);
					iv.setOnClickListener(this);
					bit = mContext.mLoadImg.load(AppTools.getLV2Url(info.m_special_logo, 3), info, 0, 0, mCallBack);
					if (bit != null) {
						iv.setBackgroundDrawable(new BitmapDrawable(bit));
					}
				}
			} else {
				clearTile(convertView, R.id.iv_middle_up, R.id.iv_middle_up_tag, R.id.tv_middle_up);
			}

			if (rootPosition * 3 + 3 < size) {
				iv = (ImageView) convertView.findViewById(R.id.iv_middle_down);
				tagIv = (ImageView) convertView.findViewById(R.id.iv_middle_down_tag);
				info = getItem(rootPosition * 3 + 3);
				if (info != null) {
					if ("mv".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_mv);
					} else if ("work".equalsIgnoreCase(info.m_special_type)) {
						tagIv.setVisibility(View.VISIBLE);
						tagIv.setBackgroundResource(R.drawable.ack_n_tag_work);
					} else {
						tagIv.setVisibility(View.GONE);
					}
					CommonUI.setTextViewString(convertView, R.id.tv_middle_down, info.m_special_name);
					iv.setTag(info);
					iv.setOnClickListener(this);
					bit = mContext.mLoadImg.load(AppTools.getLV2Url(info.m_special_logo, 3), info, 0, 0, mCallBack);
					if (bit != null) {
						iv.setBackgroundDrawable(new BitmapDrawable(bit));
					}
				}
			} else {
				clearTile(convertView, R.id.iv_middle_down, R.id.iv_middle_down_tag, R.id.tv_middle_down);
			}
		}
	}

	private void clearTile(View convertView, int ivId, int tagIvId, int tvId) {
		ImageView iv = (ImageView) convertView.findViewById(ivId);
		// A null tag makes onClick ignore this tile. The image, badge and text are removed as
		// well.
		iv.setTag(null);
		iv.setBackgroundDrawable(null);
		convertView.findViewById(tagIvId).setVisibility(View.GONE);
		CommonUI.setTextViewString(convertView, tvId, "");
	}

	@Override
	public void onClick(View v) {
		// Only tiles filled by a refresh method carry a HomeSubjectInfo tag, so taps on cleared
		// tiles do nothing.
		if (v.getTag() != null) {
			HomeSubjectInfo info = (HomeSubjectInfo) v.getTag();
			Intent intent = new Intent(mContext.mAct, N_SubjectListAct.class);
			// HomeSubjectInfo must be Serializable or Parcelable for this putExtra overload to
			// accept it.
			intent.putExtra("subjectExtra", info);
			mContext.startActivity(intent);
		}
	}

	private void initContextView(View convertView) {

		// 修改ItemView的长度
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mScreenWidth, AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);

		// Half a gap above and below each row puts one full gap between neighbouring rows.
		convertView.setPadding(0, mGapWidth / 2, 0, mGapWidth / 2);

		FrameLayout layoutLeft = (FrameLayout) convertView.findViewById(R.id.layout_left);
		FrameLayout layoutRight = (FrameLayout) convertView.findViewById(R.id.layout_right);
		FrameLayout layoutMiddleUp = (FrameLayout) convertView.findViewById(R.id.layout_middle_up);
		FrameLayout layoutMiddleDown = (FrameLayout) convertView.findViewById(R.id.layout_middle_down);
		// The casts require the large tiles to sit in a RelativeLayout and the middle tiles in a
		// LinearLayout within the inflated layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutLeft.getLayoutParams();
		params.width = mBigWidth;
		params.height = mBigHeight;
		// Each large tile gets the gap on its inner side, so one large tile, one gap and one
		// middle column span about the screen width. For 720 px that is 357 + 6 + 357 = 720.
		params.rightMargin = mGapWidth;
		layoutLeft.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layoutRight.getLayoutParams();
		params1.width = mBigWidth;
		params1.height = mBigHeight;
		params1.leftMargin = mGapWidth;
		layoutRight.setLayoutParams(params1);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layoutMiddleUp.getLayoutParams();
		llp.width = mSmallWidth;
		llp.height = mSmallHeight;
		layoutMiddleUp.setLayoutParams(llp);
		LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) layoutMiddleDown.getLayoutParams();
		llp1.width = mSmallWidth;
		llp1.height = mSmallHeight;
		// Only the lower middle tile has a top margin, which separates the two stacked tiles by
		// one gap.
		llp1.topMargin = mGapWidth;
		layoutMiddleDown.setLayoutParams(llp1);
	}

	private void initGapWidth() {
		// For example, a 720 px screen gives gap 6, big tiles of 357 by 357, and small tiles of
		// 357 by 175. Two small tiles plus a gap come to 356, one pixel short of a big tile
		// because of integer rounding.
		mGapWidth = mScreenWidth / 120;
		mBigWidth = (mScreenWidth - mGapWidth) / 2;
		mBigHeight = mBigWidth;
		mSmallWidth = mBigWidth;
		mSmallHeight = (mBigHeight - mGapWidth) / 2;
	}
}
