/*
 * Shows a list of songs, one row each with the song name and singer, and handles two kinds of tap
 * in one click handler. A tap on the row opens another sing screen for the song's media code. A
 * tap on the download icon starts recording in N_WorksRecordAct once external storage is mounted.
 * The two are told apart by tag type: the row holds the media code as a String and the icon holds
 * the row position as an Integer.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class N_Mp3ListAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<SongMediaInfo> mSongList;

	private LayoutInflater m_layout_inflater;
	private Context mContext;

	public N_Mp3ListAdapter(Context context, ArrayList<SongMediaInfo> lst) {
		this.mContext = context;
		m_layout_inflater = LayoutInflater.from(context);
		// The list is stored as given, not copied. A null list gives a count of 0.
		this.mSongList = lst;
	}

	public void addList(ArrayList<SongMediaInfo> list) {
		if (list != null) {
			this.mSongList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mSongList == null ? 0 : mSongList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongList == null ? null : mSongList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = m_layout_inflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_song_list_item"), null);
			// Selected state is what a TextView needs in order to run a marquee.
			convertView.findViewById(R.id.ack_tv_song_name).setSelected(true);
		}
		return initConvertView(convertView, position);
	}

	private View initConvertView(View convertView, int position) {

		Object obj = getItem(position);
		if (obj == null) {
			// getItem returns null only when the list is null, so only then does the row view
			// become null.
			convertView = null;
		} else {
			SongMediaInfo info = (SongMediaInfo) obj;
			String mediaID = info.m_media_code;
			String songname = info.m_media_name;
			String singername = info.m_singer_name;

			// The row's tag is the media code String, which onClick takes to mean a tap on the
			// whole row.
			convertView.setTag(mediaID);

			// The icon's tag is the row position as an Integer, which onClick takes to mean a
			// download tap.
			CommonUI.setViewTag(convertView, R.id.iv_download, Integer.valueOf(position));

			TextView songnameT = (TextView) convertView.findViewById(R.id.ack_tv_song_name);
			songnameT.setSelected(true);
			songnameT.setText(songname);

			CommonUI.setTextViewString(convertView, R.id.tv_singer_name, singername);
			CommonUI.setupViewOnClick(convertView, R.id.iv_download, this);
			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.getTag() != null) {
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int position = (Integer) tag;
				SongMediaInfo song = (SongMediaInfo) getItem(position);
				entrySingDIY(song);
			} else {
				String mediaCode = (String) v.getTag();
				// A null or empty media code is ignored. The cast requires the adapter's context
				// to be an Activity.
				if (mediaCode != null && !"".equals(mediaCode)) {
					AppTools.gotoOtherSingAct((Activity) mContext, mediaCode);
				}
			}
		}
	}

	protected void entrySingDIY(SongMediaInfo song) {

		// Environment.MEDIA_MOUNTED is "mounted", so the first check matches it in any case and
		// the second matches it exactly. Each else branch shows a storage-card-not-ready or
		// storage-card-error toast.
		if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
			AppTools.showTost("您的存储卡还没有准备好");
		} else {
			Bundle bundle = new Bundle();
			// The record screen receives only the media code, under the key "media_code".
			bundle.putString("media_code", song.m_media_code);
			Intent intent = new Intent(mContext, N_WorksRecordAct.class);
			intent.putExtras(bundle);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mContext.startActivity(intent);
			} else {
				AppTools.showTost("SD卡异常,请检查SD卡");
			}
		}
	}
}
