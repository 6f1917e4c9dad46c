/*
 * Supplies the rows of a fixed ten-entry menu, each row a string and drawable pair taken from
 * parallel arrays at the same index. A caller marks one row as current with setResTag, which
 * redraws the list so that row gets the highlight colours, background and arrow. The public mWarn
 * array carries two counters that the caller fills in: the first turns on a warning icon on the
 * sixth row and the second a number badge on the eighth.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;

public class MenuListViewAdapter extends BaseAdapter {

	private Context mCon;
	/**
	 * Parallel to icon: index i of each array describes the same menu row, so both arrays must
	 * keep the same length and order.
	 */
	private int[] strs = new int[] { R.string.ack_menu_1, R.string.ack_menu_2, R.string.ack_menu_3,
			R.string.ack_menu_4, R.string.ack_menu_5, R.string.ack_menu_6, R.string.ack_menu_7,R.string.ack_menu_8,R.string.ack_menu_9,R.string.ack_menu_10 };
	private int[] icon = new int[] { R.drawable.ack_n_menu_1, R.drawable.ack_n_menu_2, R.drawable.ack_n_menu_3,
			R.drawable.ack_n_menu_4, R.drawable.ack_n_menu_5, R.drawable.ack_n_menu_6, R.drawable.ack_n_menu_7,R.drawable.ack_n_menu_8,R.drawable.ack_n_menu_9,R.drawable.ack_n_menu_10 };
	
	private int[] iconFous = new int[] { R.drawable.ack_n_menu_1_02, R.drawable.ack_n_menu_2_02, R.drawable.ack_n_menu_3_02,
			R.drawable.ack_n_menu_4_02, R.drawable.ack_n_menu_5_02, R.drawable.ack_n_menu_6_02, R.drawable.ack_n_menu_7_02,R.drawable.ack_n_menu_8_02,R.drawable.ack_n_menu_9_02,R.drawable.ack_n_menu_10_02 };
	
	/**
	 * Passed as the height of every row in getView.
	 */
	private int m_width;
	private int mResTag;
	
	public int[] mWarn = new int[2];

	public MenuListViewAdapter(Context context, int width) {
		this.mCon = context;
		
		this.m_width = width;
	}
	
	/**
	 * Expects one of the icon drawable ids, because getView compares it against icon[position]; a
	 * string id or any other value leaves no row highlighted.
	 */
	public void setResTag(int resTag) {
		mResTag = resTag;
		notifyDataSetChanged();
	}
	public int getResTag() {
		return mResTag;
	}

	/**
	 * The row count follows the icon array, so it is always ten.
	 */
	public int getCount() {
		return icon.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mVHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mCon).inflate(
					MyReSources.getIdByName(mCon.getApplicationContext(), "layout", "ack_n_menu_listview_item"),
					null);
			mVHolder = new ViewHolder();
			mVHolder.mIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			mVHolder.mName = (TextView) convertView.findViewById(R.id.menu_item_name);
			mVHolder.mText = (TextView) convertView.findViewById(R.id.menu_text);
			mVHolder.mWarn = (ImageView) convertView.findViewById(R.id.menu_warn);
			mVHolder.mGo = (ImageView) convertView.findViewById(R.id.menu_go);
			mVHolder.mDivider = (ImageView) convertView.findViewById(R.id.iv_menu_item_divider);
			convertView.setTag(mVHolder);
		} else {
			mVHolder = (ViewHolder) convertView.getTag();
		}
		
		// Layout params and padding are set on every call, not only on inflate, so recycled views
		// also get the row height.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, m_width);
		convertView.setLayoutParams(lp);
		convertView.setPadding(0, 0, 0, 0);
		int strTag = icon[position];
		
		// Both branches set each styled property, so a recycled view that was highlighted loses
		// its highlight when it is reused for another row.
		if (mResTag == strTag) {
			mVHolder.iconID = (icon[position]);
			mVHolder.mName.setTextColor(mCon.getResources().getColor(R.color.ack_deep_white));
			mVHolder.mDivider.setVisibility(View.INVISIBLE);
			mVHolder.mGo.setImageResource(R.drawable.ack_n_menu_go_02);
			convertView.setBackgroundResource(R.drawable.ack_n_menu_item_bg);
		} else {
			mVHolder.iconID = (icon[position]);
			mVHolder.mName.setTextColor(mCon.getResources().getColorStateList(R.color.ack_n_text_pink_color));
			mVHolder.mDivider.setVisibility(View.VISIBLE);
			mVHolder.mGo.setImageResource(R.drawable.ack_n_menu_go);
			convertView.setBackgroundColor(0);
		}

		mVHolder.mIcon.setImageResource(mVHolder.iconID);
		mVHolder.mName.setText(mCon.getResources().getString(strs[position]));
		// Badge and warning are hidden first because a recycled view may still show them from an
		// earlier row; the checks below turn them back on only where they apply.
		mVHolder.mText.setVisibility(View.GONE);
		mVHolder.mWarn.setVisibility(View.GONE);
		
		// Counts above nine collapse to a two-character label: an mWarn[1] of 4 shows 4, while 12
		// shows 9+.
		if (mVHolder.iconID == icon[7] && mWarn[1] > 0) {
			mVHolder.mText.setVisibility(View.VISIBLE);
			String str = "";
			if (mWarn[1] > 9) {
				str = "9+";
			} else {
				str = mWarn[1] + "";
			}
			mVHolder.mText.setText(str);
		}
		
		if (mVHolder.iconID == icon[5] && mWarn[0] > 0) {
			mVHolder.mWarn.setVisibility(View.VISIBLE);
		
		}
		
		
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mText;
		public ImageView mWarn;
		public ImageView mGo;
		public ImageView mDivider;
		public int iconID;
	}
}
