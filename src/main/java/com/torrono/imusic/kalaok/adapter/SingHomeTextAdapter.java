/*
 * Shows a list of category names, one TextAndCode per row, inflated from a layout that is looked
 * up by name. Each row is tagged with its TextAndCode, so click handlers get the name and code
 * from the view itself. getCount treats a null list as empty, and getItem is only safe for
 * positions below that count.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.TextAndCode;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class SingHomeTextAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<TextAndCode> m_lst;
	LayoutInflater m_layout_inflater;
	View.OnTouchListener m_onTouchListener = null;
	
	public SingHomeTextAdapter(Context context, ArrayList<TextAndCode> lst) {
		mContext = context;
		m_layout_inflater = LayoutInflater.from(context);
		m_lst = lst;
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		m_onTouchListener = l;
	}

	@Override
	public int getCount() {
		return m_lst == null ? 0 : m_lst.size();
	}

	@Override
	public TextAndCode getItem(int position) {
		return m_lst.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_layout_inflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout",
					"ack_n_song_classify_item"), null);
		}

		TextAndCode val = getItem(position);
		if(val != null) {
			// The row tag is the whole TextAndCode object, so a handler can read its code as well
			// as its name.
			convertView.setTag(val);
			CommonUI.setTextViewString( convertView, R.id.tv_name, val.m_name);
		}
		return convertView;
	}
}
