/*
 * Shows notifications below a fixed header row. Position 0 is always the same prebuilt view, whose
 * button carries the caller's listener, and positions 1 to n map to mNotifyList index position-1.
 * For this reason getCount adds one, and getItem and removeOneData subtract one. A convertView
 * whose tag is null, as the header's is, is never reused for a notification; a fresh item view is
 * inflated in its place.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class N_NotifyAdapter extends BaseAdapter{

	ArrayList<NotifyUnit> mNotifyList;
	LayoutInflater mInflater;
	View.OnClickListener mListener;
	Context mContext;
	LinearLayout mItem;
	/**
	 * Holds the header's height as it was read right after inflation in initFirstItem.
	 */
	int mItemHeight = 0;
	
	public N_NotifyAdapter(Context context, ArrayList<NotifyUnit> notifyList, View.OnClickListener listener){
		mContext = context;
		mListener = listener;
		mInflater = LayoutInflater.from(context);
		initData(notifyList);
		initFirstItem();
	}
	
	private void initData(ArrayList<NotifyUnit> notifyList){
		if (notifyList == null)
			mNotifyList = new ArrayList<NotifyUnit>();
		else
			mNotifyList = notifyList;
	}
	
	// 数据操作
	public void setData(ArrayList<NotifyUnit> notifyList) {
		// A null list is ignored and the current list is kept, unlike clearData, which replaces
		// the list.
		if(notifyList != null){
			mNotifyList = notifyList;
			notifyDataSetChanged();
		}
	}
	
	public void addData(ArrayList<NotifyUnit> notifyList) {
		if(notifyList != null){
			mNotifyList.addAll(notifyList);
			notifyDataSetChanged();
		}
	}
	
	public void removeOneData(int position){
		// Takes an adapter position, so position 3 removes the notification at index 2.
		if (position-1 < mNotifyList.size()){
			mNotifyList.remove(position-1);
			notifyDataSetChanged();
		}
	}

	public void clearData() {
		mNotifyList = new ArrayList<NotifyUnit>();
		notifyDataSetChanged();
	}
	
	/**
	 * 加载第一项
	 */
	protected void initFirstItem(){
		mItem = (LinearLayout)mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), 
				"layout", "ack_n_first_item"), null);
		
		TextView click = (TextView)mItem.findViewById(R.id.tv_item_btn);
		// The button's label is fixed here in code, and its clicks go to the same listener that
		// the caller passed in.
		click.setText("清除列表");
		click.setOnClickListener(mListener);
		
		mItem.setTag(null);
		mItemHeight = mItem.getHeight();
	}
	
	public int getItemHeight(){
		return mItemHeight;
	}
	
	@Override
	public int getCount() {
		return mNotifyList.size() + 1;
	}

	@Override
	public NotifyUnit getItem(int position) {
		// Position 0 is the header and positions beyond n are out of range; both give null.
		if (position <= mNotifyList.size() && position != 0)
			return mNotifyList.get(position-1);
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rvView = null;
		// The single header view built in initFirstItem is returned, not one inflated per call.
		if (position == 0){ // 第一项按钮布局
			rvView = mItem;
		}else{
			NotifyUnit unit = getItem(position);
			if (unit != null) {
				if(convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), 
							"layout", "ack_n_notify_item"), null);
				}
				
				CommonUI.setTextViewString(convertView, R.id.tv_type, unit.m_title);
				CommonUI.setTextViewString(convertView, R.id.tv_message, unit.m_content);
				// The timestamp is formatted by CommonTools.dateFormat with a null second
				// argument.
				CommonUI.setTextViewString(convertView, R.id.tv_time, CommonTools.dateFormat(unit.m_timestamp, null));
				
				rvView = convertView;
			}	
		}
		
		return rvView;
	}

}
