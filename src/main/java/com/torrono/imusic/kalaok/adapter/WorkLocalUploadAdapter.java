/*
 * Lists local files and folders for picking an upload. Names and paths are held in two lists
 * matched by index. Each row shows the icon, folder marker and name taken from the file at that
 * path. Rows reuse their views through a ViewHolder stored as the view tag.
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

import java.io.File;
import java.util.ArrayList;

public class WorkLocalUploadAdapter extends BaseAdapter {
	private Context mContext;

	LayoutInflater m_inflater;
	/**
	 * This list must hold an entry for every index in m_items, since getView reads the path at the
	 * same position.
	 */
	ArrayList<String> m_path; // 文件路径
	ArrayList<String> m_items; // 显示文件名

	public WorkLocalUploadAdapter(Context context, ArrayList<String> name,
			ArrayList<String> path) {
		mContext = context;
		m_inflater = LayoutInflater.from(context);
		setItems(name);
		setPaths(path);
	}

	public void setItems(ArrayList<String> items) {
		if (items == null) {
			m_items = new ArrayList<String>();
		} else {
			m_items = items;
		}
	}

	public void setPaths(ArrayList<String> paths) {
		if (paths == null) {
			m_path = new ArrayList<String>();
		} else {
			m_path = paths;
		}
	}

	/**
	 * Appends names only; the paths must be extended to match before the new rows are drawn.
	 */
	public void addItems(ArrayList<String> items) {
		if (items != null) {
			m_items.addAll(items);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the names with a fresh empty list, leaving the caller's list untouched and the
	 * paths as they were.
	 */
	public void clearItems() {
		m_items = new ArrayList<String>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		View view = null;
		// A null name entry yields no view for that row; otherwise the entry only gates the row,
		// and its text is not shown.
		String content = m_items.get(pos);
		if (content != null) {
			ViewHolder viewHolder;
			if (v == null) {
				v = m_inflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(),"layout","ack_n_local_mp3_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.m_item = (TextView) v.findViewById(R.id.tv_file_name);
				viewHolder.m_tag = (ImageView) v.findViewById(R.id.iv_file_tag);
				viewHolder.m_kk = (ImageView) v.findViewById(R.id.iv_file_kk);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// The shown name is the last part of the path. Directories get the folder icon and a
			// visible marker. Files get the mp3 icon, and the marker is removed from the layout.
			File file = new File(m_path.get(pos).toString());
			if (file.isDirectory()) {
				viewHolder.m_tag.setBackgroundResource(R.drawable.ack_local_file_dir);
				viewHolder.m_kk.setVisibility(View.VISIBLE);
				viewHolder.m_item.setText(file.getName());
			} else {
				viewHolder.m_tag.setBackgroundResource(R.drawable.ack_local_file_mp3);
				viewHolder.m_kk.setVisibility(View.GONE);
				viewHolder.m_item.setText(file.getName());
			}
			view = v;
		}
		return view;

	}

	private class ViewHolder {
		TextView m_item; // 文件名
		ImageView m_tag; // 文件或目录标识
		ImageView m_kk; // 目录时显示
	}

}
