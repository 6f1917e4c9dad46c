/*
 * Lists recommended songs with the song name and singer on each row, with optional touch and
 * download-click listeners supplied by the caller. The listeners are attached in getView only when
 * they have been set. Each row is tagged with its media code, and the download icon is tagged with
 * its position, so the listeners can find the song from the view they receive. setListData and
 * addItem change the list without notifying the view, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class SingHomeRecommendAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<SongMediaInfo> m_lst;
	LayoutInflater m_layoutInflater;
	View.OnTouchListener m_onTouchListener = null;
	View.OnClickListener m_onDownClickListener = null;
	
	public SingHomeRecommendAdapter(Context context, ArrayList<SongMediaInfo> lst) {
		mContext = context;
		m_layoutInflater = LayoutInflater.from(context);
		m_lst = lst;
	}

	public void setListData(ArrayList<SongMediaInfo> lst){
		m_lst = lst;
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		m_onTouchListener = l;
	}

	public void setOnDownloadClickListener(View.OnClickListener l){
		m_onDownClickListener = l;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout",
					"ack_n_song_list_item"), null);
		}

		SongMediaInfo songItem = (SongMediaInfo)getItem(position);
		if(songItem != null) {
			
			// The listener is attached only when one was set, and the row is made long-clickable
			// along with it.
			if(m_onTouchListener != null) {
				convertView.setOnTouchListener(m_onTouchListener);
				convertView.setLongClickable(true);
			}
			
			if(m_onDownClickListener != null){
				CommonUI.setViewOnClick(convertView, R.id.iv_download, m_onDownClickListener);
			}
			
			TextView tv = (TextView)convertView.findViewById(R.id.ack_tv_song_name);
			// Selecting the TextView lets long song names scroll when the layout enables marquee
			// text.
			tv.setSelected(true);
			tv.setText(songItem.m_media_name);
			
			CommonUI.setTextViewString(convertView, R.id.tv_singer_name, songItem.m_singer_name);
			
			// The row tag is the media code, which is what a touch listener receives through the
			// row view.
			convertView.setTag(songItem.m_media_code);
			
			// The position stored on the download icon lets the download listener look up the song
			// with getItem.
			CommonUI.setViewTag(convertView, R.id.iv_download, position);	//add for download
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return m_lst == null ? 0 : m_lst.size();
	}

	@Override
	public SongMediaInfo getItem(int position) {
		// A null list gives null here, and getView skips filling the row in that case.
		return m_lst == null ? null : m_lst.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	public void addItem(SongMediaInfo item) {
		// The list is created on first use, so items can be added to an adapter that was built
		// with a null list.
		if (m_lst == null) {
			m_lst = new ArrayList<SongMediaInfo>();
		}

		m_lst.add(item);
	}
}
