/*
 * Shows a plain list of RecordListStorageUnit items, each row giving the song name and a formatted
 * time stamp, using a layout id the caller passes in. The list can only grow, through
 * addStorageList, which then refreshes the view.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class CrbtLeadAdapter extends BaseAdapter{
	LayoutInflater m_inflater;
	Context m_context;
	/**
	 * Layout resource inflated for each new row; getView looks up the song name and time text
	 * views inside it.
	 */
	int m_res;
	
	ArrayList<RecordListStorageUnit> m_recordStorageList;
	
	public CrbtLeadAdapter(Context context, int res, ArrayList<RecordListStorageUnit> recordStorageList){
		m_res = res;
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		
		setStorageList(recordStorageList);
	}
	
	private void setStorageList(ArrayList<RecordListStorageUnit> recordStorageList){
		// A null list becomes empty so that getCount and addStorageList never see null; otherwise
		// the caller's list is used by reference.
		if(recordStorageList==null) m_recordStorageList = new ArrayList<RecordListStorageUnit>();
		else m_recordStorageList = recordStorageList;
	}
	
	public void addStorageList(ArrayList<RecordListStorageUnit> recordStorageList){
		// Null or empty input is skipped, which avoids a refresh that would change nothing.
		if(recordStorageList!=null&&recordStorageList.size()!=0){
			m_recordStorageList.addAll(recordStorageList);
			notifyDataSetChanged();
		}
	}
	
	public int getCount(){
		return m_recordStorageList.size();
	}
	
	/**
	 * There is no bounds check here, so an out-of-range position throws from ArrayList.get.
	 */
	public Object getItem(int position){
		return m_recordStorageList.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		RecordListStorageUnit storageUnit = m_recordStorageList.get(position);
		// A null entry in the list yields a null row view instead of a blank row.
		if(storageUnit == null) return null;
		
		if(convertView == null) convertView = m_inflater.inflate(m_res, null);
		
		CommonUI.setTextViewString(convertView, R.id.tv_crbt_lead_item_workname, storageUnit.m_song_name);
		CommonUI.setTextViewString(convertView, R.id.tv_crbt_lead_item_tamp, CommonTools.dateFormat(storageUnit.m_time_stamp,null));
		
		return convertView;
	}
}
