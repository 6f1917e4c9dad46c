/*
 * Browses local accompaniment files, showing folders with an enter arrow and files with a sing
 * button. Two lists that are read by the same position are kept: m_items gives the row count and a
 * null check, and m_path gives the file path that decides the icon and label. Pressing the sing
 * button on a file row opens the recording screen with that file's name and absolute path, but
 * only if external storage is mounted.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonTools;

import java.io.File;
import java.util.ArrayList;

public class SingLocalBanzouAdapter extends BaseAdapter {
	LayoutInflater m_inflater;
	/**
	 * Supplies the row count. An entry must be non-null for its row to be built.
	 */
	ArrayList<String> m_items;
	/**
	 * Read at the same positions as m_items, so it must be at least as long. addItems and
	 * clearItems change only m_items.
	 */
	ArrayList<String> m_path;
	Context m_context;

	public SingLocalBanzouAdapter(Context context, ArrayList<String> items, ArrayList<String> path) {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		this.setItems(items);
		this.setPaths(path);
	}

	/**
	 * A null argument becomes an empty list, so getCount never fails on null. setPaths does the
	 * same for m_path.
	 */
	public void setItems(ArrayList<String> son) {
		if (son == null)
			m_items = new ArrayList<String>();
		else
			m_items = son;
	}

	public void setPaths(ArrayList<String> son) {
		if (son == null)
			m_path = new ArrayList<String>();
		else
			m_path = son;
	}

	public void addItems(ArrayList<String> son) {
		if (son != null) {
			m_items.addAll(son);
			notifyDataSetChanged();
		}
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		String item = m_items.get(position);
		ViewHolder holder;
		if (item != null) {
			if (convertView == null) {
				convertView = m_inflater.inflate(MyReSources.getIdByName(m_context.getApplicationContext(), "layout",
						"ack_n_local_mp3_item"), null);
				holder = new ViewHolder();

				holder.m_item = (TextView) convertView.findViewById(R.id.tv_file_name);
				holder.m_tag = (ImageView) convertView.findViewById(R.id.iv_file_tag);
				holder.m_kk = (ImageView) convertView.findViewById(R.id.iv_file_kk);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// The shown label comes from the path's last segment, not from the m_items entry.
			File file = new File(m_path.get(position).toString());
			// These values are final so the click listener below can capture each row's own file.
			final String filename = file.getName();
			final String path = file.getAbsolutePath();
			// A folder gets the folder icon and the enter arrow, and no listener is attached here.
			if (file.isDirectory()) {
				holder.m_tag.setBackgroundResource(R.drawable.ack_local_file_dir);
				holder.m_kk.setBackgroundResource(R.drawable.ack_sing_singer_enter);
				holder.m_item.setText(filename);
			} else {
				holder.m_tag.setBackgroundResource(R.drawable.ack_local_file_mp3);
				holder.m_kk.setBackgroundResource(R.drawable.ack_n_sing);
				// A new listener is attached on every bind, so a reused view always launches the
				// file currently shown on that row.
				holder.m_kk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						SongMediaInfo songItem = new SongMediaInfo();
						// A fixed media code marks the song as a local file, and the extras carry
						// the display name, a fixed singer label and the full path under
						// single_filename.
						songItem.m_media_code = "000100000001";
						songItem.m_localSingleMediaUrl = filename;
						bundle.putString("media_code", songItem.m_media_code);
						bundle.putString("song_name", "" + CommonTools.getURLLastFilename(filename));
						bundle.putString("singer_name", "本地伴奏");
						bundle.putString("single_filename", path);
						Intent intent = new Intent(m_context, N_WorksRecordAct.class);
						intent.putExtras(bundle);

						// The recording screen is started only when external storage reports
						// MEDIA_MOUNTED. In any other state, a toast is shown and nothing is
						// launched.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							m_context.startActivity(intent);
						} else
							AppTools.showTost("SD卡异常,请检查SD卡");
					}
				});
				holder.m_item.setText(filename);
			}
			view = convertView;
		}

		return view;
	}

	private class ViewHolder {
		TextView m_item;
		ImageView m_tag;
		ImageView m_kk;
	}

}
