/*
 * Lists search results as one text row per song, written as the media name, a hyphen and the
 * singer name. The adapter keeps the list it was given rather than a copy, so addList appends to
 * the caller's list and getAllData hands that same list back.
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

import java.util.ArrayList;

public class MvSearchAdapter extends BaseAdapter {

	ArrayList<SongMediaInfo> m_songList;
	LayoutInflater m_inflater;
	private Context mContext;
	

	public MvSearchAdapter(Context context, ArrayList<SongMediaInfo> list) {
		this.mContext = context;
		m_inflater = LayoutInflater.from(context);
		setList(list);
	}

	private void setList(ArrayList<SongMediaInfo> list) {
		// A null list becomes an empty one, so getCount and addList never meet a null field.
		if (null == list) {
			m_songList = new ArrayList<SongMediaInfo>();
		} else {
			m_songList = list;
		}
	}
	
	public void addList(ArrayList<SongMediaInfo> list) {
		// A null batch is ignored and triggers no redraw.
		if (null != list) {
			m_songList.addAll(list);		
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<SongMediaInfo> getAllData() {
		return m_songList;
	}

	public int getCount() {
		return m_songList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_activity_mv_search_item"), null);
			holder = new ViewHolder();
			holder.m_textView = (TextView) convertView
					.findViewById(R.id.tv_songname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SongMediaInfo data = m_songList.get(position);
		// A null entry leaves the recycled row showing whatever text it had before.
		if (data != null) {
			holder.m_textView.setText(data.m_media_name + "-" + data.m_singer_name);
		}

		return convertView;
	}

	class ViewHolder {
		TextView m_textView;
	}

	

}
