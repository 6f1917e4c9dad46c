/*
 * Backs the search suggestion list. Type 1 shows SearchKeyInfo suggestions and type 2 shows saved
 * history strings, capped at five rows. The type fixed at construction picks which of the two
 * lists is kept and read, and setData replaces that list. Every row inflates one layout, holds its
 * views in a ViewHolder and gets the caller's click listener.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SearchKeyInfo;

import java.util.ArrayList;

public class N_SearchKeyAdapter  extends BaseAdapter {
	
	private ArrayList<SearchKeyInfo> mSearchKeyInfos;
	private ArrayList<String> mHistory;
	
	private LayoutInflater mInflater;
	
	private int mType;
	
	private Context mContext;
	private View.OnClickListener mListener;
	
	/**
	 * Type should be 1 or 2; any other value leaves both lists unset, and getCount then returns 0.
	 * Element types are not checked, so infos must hold SearchKeyInfo for type 1 and String for
	 * type 2.
	 */
	public <T>N_SearchKeyAdapter(Context context, int type, ArrayList<T> infos, View.OnClickListener listener) {
		this.mContext = context;
		this.mType = type;
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
		
		initData(infos);
	}

	@SuppressWarnings("unchecked")
	private <T>void initData(ArrayList<T> infos) {
		if (1 == mType) {
			if (infos == null) {
				mSearchKeyInfos = new ArrayList<SearchKeyInfo>();
			} else {
				mSearchKeyInfos = (ArrayList<SearchKeyInfo>) infos;
			}
		} else if (2 == mType) {
			if (infos == null) {
				mHistory = new ArrayList<String>();
			} else {
				mHistory = (ArrayList<String>) infos;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T>void setData(ArrayList<T> infos) {
		if (1 == mType) {
			if (infos == null) {
				mSearchKeyInfos = new ArrayList<SearchKeyInfo>();
			} else {
				mSearchKeyInfos = (ArrayList<SearchKeyInfo>) infos;
			}
		} else if (2 == mType) {
			if (infos == null) {
				mHistory = new ArrayList<String>();
			} else {
				mHistory = (ArrayList<String>) infos;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int result = 0;
		if (1 == mType) {
			result = mSearchKeyInfos.size();
		} else if (2 == mType) {
			result = mHistory.size();
			// History shows at most its first five entries: eight saved gives 5 rows, three gives
			// 3.
			final int HISTORY_NUMBER = 5;
			if (result >= HISTORY_NUMBER) {
				result = HISTORY_NUMBER;
			}
		}
		return result;
	}
	
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (1 == mType) {
			if (position < mSearchKeyInfos.size()) {
				obj = mSearchKeyInfos.get(position);
			}
		} else if (2 == mType) {
			if (position < mHistory.size()) {
				obj = mHistory.get(position);
			}
		}
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is made once per inflated view and stored as its tag, so recycled views skip
		// findViewById.
		if (null == convertView) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_search_item"), null);
			
			holder.mTagImage = (ImageView) convertView.findViewById(R.id.iv_search_history);
			holder.mContextText = (TextView) convertView.findViewById(R.id.tv_search);
			
			convertView.setTag(holder);
			

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (1 == mType) {
			holder.mTagImage.setVisibility(View.GONE);
			
			SearchKeyInfo info = (SearchKeyInfo) getItem(position);
			// A missing item returns a null row instead of a blank one. For history, a string that
			// AppTools.isNull rejects does the same.
			if (null == info) {
				convertView = null;
				return convertView;
			} else {
				holder.mContextText.setText(info.mSearchContent);
			}
		} else if (2 == mType) {
			holder.mTagImage.setVisibility(View.VISIBLE);
			
			String str = (String) getItem(position);
			if (AppTools.isNull(str)) {
				convertView = null;
				return convertView;
			} else {
				holder.mContextText.setText(str);
			}
		}

		
		// The listener gets the row view, whose tag is the ViewHolder, so it can reach the shown
		// text through that holder.
		convertView.setOnClickListener(mListener);
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView mTagImage;
		public TextView mContextText;
		
	}
}
