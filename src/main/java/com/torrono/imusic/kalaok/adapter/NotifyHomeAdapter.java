/*
 * Shows a list of notification messages, each row filled with the NotifyUnit's title, content and
 * timestamp text. The list given to the constructor is kept by reference, with null replaced by an
 * empty list, and no method here changes it afterwards.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

/**
 * @ClassName: NotifyHomeAdapter
 * @Description: list of notify messages
 */
public class NotifyHomeAdapter extends BaseAdapter {

	private Context mContext; // context
	LayoutInflater m_layout_inflater; // for inflater
	ArrayList<NotifyUnit> m_lst; // for data

	public NotifyHomeAdapter(Context context, ArrayList<NotifyUnit> lst) {
		mContext = context;
		setList(lst);
		m_layout_inflater = LayoutInflater.from(context);
	}

	/**
	 * Null becomes an empty list so getCount returns 0 rather than failing.
	 */
	private void setList(ArrayList<NotifyUnit> lst) {
		if (lst == null) {
			m_lst = new ArrayList<NotifyUnit>();
		} else {
			m_lst = lst;
		}
	}

	@Override
	public int getCount() {
		return m_lst.size();
	}

	@Override
	public NotifyUnit getItem(int position) {
		// There is no bounds check, so callers must pass a position below getCount().
		return m_lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates the row layout, looked up by name, only when no recycled view is offered;
			// recycled views are rebound below.
			convertView = m_layout_inflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_activity_notify_item"), null);
		}
		NotifyUnit unit = getItem(position);
		if (unit != null) {
			CommonUI.setTextViewString(convertView, R.id.tv_notify_title, unit.m_title);
			CommonUI.setTextViewString(convertView, R.id.tv_notify_content, unit.m_content);
			CommonUI.setTextViewString(convertView, R.id.tv_notify_time, unit.m_timestamp);

		}
		return convertView;
	}

}
