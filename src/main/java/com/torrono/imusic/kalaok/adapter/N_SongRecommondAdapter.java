/*
 * Backs a list of songs, each row showing the song name, the singer and a sing button. A tap on
 * the row sends the song's media code to AppTools.gotoOtherSingAct. A tap on the button logs an
 * "mp3_sing" action with the song's one-based position, then opens N_WorksRecordAct if external
 * storage is mounted. The adapter is also the pinned-header helper and scroll listener: on each
 * scroll it passes the first visible item to a PinnedHeaderListView.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

public class N_SongRecommondAdapter extends BaseAdapter implements View.OnClickListener, PinnedHeaderListView.PinnedHeaderHelper, AbsListView.OnScrollListener {
	Activity mContext;
	LayoutInflater m_layoutInflater;
	ArrayList<SongMediaInfo> m_lst;
	
	public N_SongRecommondAdapter(Activity stage,ArrayList<SongMediaInfo> lst) {
		this.mContext = stage;
		m_layoutInflater = LayoutInflater.from(stage);
		initData(lst);
	}
	
	private void initData(ArrayList<SongMediaInfo> lst)
	{
		// A null list becomes an empty one so getCount never dereferences null. Otherwise the
		// caller's list is held by reference and is not copied.
		if(lst == null)
		{
			m_lst = new ArrayList<SongMediaInfo>();	
		}
		else
		{
			m_lst = lst;
		}
	}
	
	public void addData(ArrayList<SongMediaInfo> lst)
	{
		if(lst!=null)
		{
			// Appends into the held list, which may be the list the caller passed in.
			m_lst.addAll(lst);
			notifyDataSetChanged();
		}
	}
	
	public void setData(ArrayList<SongMediaInfo> lst)
	{
		// A null argument is ignored and the current rows stay; clearData is the way to empty the
		// list.
		if(lst != null)
		{
			m_lst = lst;
			notifyDataSetChanged();
		}
	}

	public void clearData() {
		m_lst = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}
	
	/**
	 * The height argument is unused; the call only triggers a refresh.
	 */
	public void setHeadHeight(int height)
	{
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_lst.size();
	}
	
	@Override
	public SongMediaInfo getItem(int position) {
		// There is no bounds check, so a position outside the list throws
		// IndexOutOfBoundsException.
		return m_lst.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongMediaInfo songInfo = getItem(position);
		// A null element yields a null row view.
		if (null != songInfo) {
			if(convertView == null)
			{
				convertView = m_layoutInflater.inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(),
								"layout", "ack_n_song_list_item"), null);
			}		
			
			ImageView singBtn = (ImageView) convertView
					.findViewById(R.id.iv_download);
			// The button's tag holds the song itself and the row's tag holds an Integer position.
			// onClick tells the two kinds of tap apart by the tag's type.
			singBtn.setTag(songInfo);
			singBtn.setOnClickListener(this);
			
			// The tags are set on every bind because recycled views still carry the previous row's
			// values.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
			
			CommonUI.setTextViewString(convertView, R.id.ack_tv_song_name,
					songInfo.m_media_name);
			CommonUI.setTextViewString(convertView, R.id.tv_singer_name,
					songInfo.m_singer_name);
		}else
			convertView =null;
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
		Object obj = v.getTag();
		if(obj instanceof Integer)
		{
			int position = (Integer) obj;
			SongMediaInfo info = getItem(position);
			if(info!=null)
				AppTools.gotoOtherSingAct(mContext, info.m_media_code);
			
		}else 
		{
			// Any non-Integer tag is assumed to be the song set on the sing button.
			SongMediaInfo info = (SongMediaInfo)v.getTag();
			if(info==null)
			{
				return;
			}
			// indexOf is zero-based, so the first song is reported as 1. A song no longer in the
			// list gives -1 + 1 = 0.
			Home.getInstance(mContext).startAction("mp3_sing", 
		    		m_lst.indexOf(info)+1,info.m_media_code,
		        	info.m_media_name+ "<>" +info.m_singer_name
		            );
			entrySingDIY(info);
		}
		
		
	}
	
	protected void entrySingDIY(SongMediaInfo song) {
		
		
		// 检测存储卡 
    	String status = Environment.getExternalStorageState();
    	// When storage is not mounted, a message is shown and nothing is launched.
    	if(!status.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
    	{
    		AppTools.showTost("您的存储卡还没有准备好");
    		return;
    	}
    	
		Bundle bundle = new Bundle();
		bundle.putString("media_code", song.m_media_code);
		Intent intent = new Intent(mContext, N_WorksRecordAct.class);
		intent.putExtras(bundle);
		
		 // The storage state is read again just before launching. If it changed after the first
		 // check, a different message is shown.
		 if (Environment.getExternalStorageState().equals(
		  Environment.MEDIA_MOUNTED)) {
			 mContext.startActivity(intent);
		
		} else {
		AppTools.showTost("SD卡异常,请检查SD卡");
		}	
		
	}
	@Override
	public int getPinnedHeaderState(int position) {
		// Only row 0 reports state 1; every other row reports 3.
		if (position == 0)
			return 1;
		else
			return 3;
	}
	
	@Override
	public void configurePinnedHeader(HeadView headView, int position) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets its header updated; any other list is ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view)
					.configureHeaderView(firstVisibleItem);
		}
	}
	
	@Override
	public void onSizeChanged() {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
	}
}
