/*
 * Forwards the row count and each row's view to a ZoneAdapterHelp, so the owner can change what it
 * returns and then call notifyDataSetChanged. Items aren't exposed: getItem is null and the id is
 * the position.
 */
package com.torrono.imusic.kalaok.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Zone list adapter whose rows come from the owning screen through ZoneAdapterHelp, which picks
 * them by the selected tab.
 */
public class N_ZoneAdapter extends BaseAdapter {

	public static interface ZoneAdapterHelp {
		public int getCount();

		public View getView(int position, View convertView);
	}

	private ZoneAdapterHelp mHelp;

	public N_ZoneAdapter(ZoneAdapterHelp help) {
		this.mHelp = help;
	}

	@Override
	public int getCount() {
		return mHelp.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mHelp.getView(position, convertView);
	}
}
