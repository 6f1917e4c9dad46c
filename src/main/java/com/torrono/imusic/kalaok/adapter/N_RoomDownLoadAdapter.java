/*
 * Backs the downloaded-songs list, where position 0 is one fixed header row and positions 1..n
 * show mList entries 0..n-1, so getCount is the list size plus one. The header is inflated once in
 * the constructor, and its button opens N_LocalMp3Act. Each song row is a SlideView that wraps the
 * song layout with a delete holder shown by sliding. All taps come back to onClick, which tells
 * them apart by view id. Delete drops the download record and the row, the download icon starts
 * recording for that media code, and any other view tagged with a position opens the others-sang
 * screen for that song.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_LocalMp3Act;
import com.torrono.imusic.kalaok.activity.N_WorksRecordAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

public class N_RoomDownLoadAdapter extends BaseAdapter implements
		View.OnClickListener {
	
	private Context mContext;
	/**
	 * Kept by reference and never null after the constructor. setData ignores null, which leaves
	 * the old list in place.
	 */
	private ArrayList<SongMediaInfo> mList;
	private LayoutInflater mInflater;
	private SlideView.OnSlideListener mSlideListener;
	
	/**
	 * The single header view, returned for position 0 on every call. Its null tag keeps getView
	 * from reusing it as a song row.
	 */
	private LinearLayout mItem;
	private int mItemHeight;

	/**
	 * The context must be an Activity, because header and row clicks cast it to one.
	 */
	public N_RoomDownLoadAdapter(Context c,
			ArrayList<SongMediaInfo> tagNewSongList, SlideView.OnSlideListener slideL) {
		super();
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
		this.mSlideListener = slideL;
		initData(tagNewSongList);
		initFirstItem();
	}

	protected void initData(ArrayList<SongMediaInfo> songList) {
		if (songList == null) {
			this.mList = new ArrayList<SongMediaInfo>();
		} else {
			this.mList = songList;
		}
	}

	protected void setData(ArrayList<SongMediaInfo> songList) {

		if (songList != null) {
			this.mList = songList;
			notifyDataSetChanged();
		}
	}

	protected void clearData() {
		this.mList = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}
	
	protected void initFirstItem() {
		mItem = (LinearLayout) mInflater.inflate(MyReSources.getIdByName(mContext
				.getApplicationContext(), "layout", "ack_n_first_item"), null);
		TextView click = (TextView) mItem.findViewById(R.id.tv_item_btn);
		click.setOnClickListener(this);
		mItem.setTag(null);
		mItemHeight = mItem.getHeight();
	}
	
	public int getItemHeight() {
		return mItemHeight;
	}
	
	/**
	 * Takes a list position, not a list index, so position 3 removes mList entry 2. Position 0
	 * would give index -1 and throw.
	 */
	protected void removeOneData(int position) {
		mList.remove(position - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size() + 1;
	}

	@Override
	public SongMediaInfo getItem(int position) {
		// With 3 songs, getCount is 4, position 0 gives null for the header, and position 2 gives
		// mList.get(1).
		return position == 0 ? null : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position == 0)
			return mItem;
		
		SongMediaInfo songMediaInfo = getItem(position);
		if (songMediaInfo == null)
			return null;
		
		SlideView slideView;
		// A convertView with a null tag may be the header, whose tag is null, so a new SlideView
		// is built rather than reusing it as a song row.
		if (convertView == null || convertView.getTag() == null) {
			slideView = new SlideView(mContext);
			convertView = mInflater.inflate(MyReSources
					.getIdByName(mContext.getApplicationContext(), "layout",
							"ack_n_song_list_item"), null);
			View holder = mInflater
					.inflate(
							MyReSources.getIdByName(
									mContext.getApplicationContext(), "layout",
									"ack_n_room_delete_item"), null);
			
			// 动态设置holder布局宽高
			LinearLayout mSinger = (LinearLayout) convertView.findViewById(R.id.layout_song_singer_name);
			// The singer area is measured so the delete holder becomes a square of that height.
			// The same value sets how far the row slides and the height of its content.
			AppTools.measureView(mSinger);
			int headHeight = mSinger.getMeasuredHeight();
			android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(headHeight, headHeight);
			holder.setLayoutParams(lp);
			
			slideView.setContentView(convertView);
			slideView.setHolderView(holder);
			slideView.setHolderWidth(headHeight);
			slideView.setContentViewHeight(headHeight);
			slideView.setIsSlide(true);
		} else {
			slideView = (SlideView) convertView;
		}
		
		// Listeners and tags are set on every call, recycled or not, so the delete button carries
		// this row's current position and the download icon carries its media code.
		View view = (View) slideView.findViewById(R.id.n_delete);
		view.setTag(position);
		view.setOnClickListener(this);
		
		view = slideView.findViewById(R.id.iv_download);
		view.setTag(songMediaInfo.m_media_code);
		view.setOnClickListener(this);
		
		CommonUI.setTextViewString(convertView, R.id.ack_tv_song_name, songMediaInfo.m_media_name);
		CommonUI.setTextViewString(convertView, R.id.tv_singer_name, songMediaInfo.m_singer_name);
		
		// The song itself becomes the SlideView's tag. A non-null tag is also what lets this view
		// be reused by the branch above.
		slideView.setTag(songMediaInfo);
		slideView.setOnSlideListener(mSlideListener);
		return slideView;
	}

	@Override
	public void onClick(View v) {

		// The tag's type is checked per branch: Integer for delete and for other rows, String for
		// the download icon.
		Object obj = v.getTag();
		if (v.getId() == R.id.tv_item_btn) {
			Home.getInstance(mContext).getHomeView()
					.appShowWindow(((Activity) mContext), N_LocalMp3Act.class);
		} else if (v.getId() == R.id.n_delete) {
			// Removal runs in this order: the download record is dropped by media code, then the
			// row is removed, then the slide listener gets onSlide(null, 0).
			if (obj != null && obj instanceof Integer) {
				
				int position = (Integer) v.getTag();
				
				SongMediaInfo delSong = getItem(position);
				String mediaCode = delSong.m_media_code;
				
				DownLoadManager downloader = DownLoadManager.getInstance(mContext);
				downloader.removeOneDownloadInfo(mediaCode);
				
				removeOneData(position);

				if (mSlideListener != null) {
					mSlideListener.onSlide(null, 0);
				}
			}
		} else if (v.getId() == R.id.iv_download){
			
			if (obj != null && obj instanceof String){
				entrySingDIY((String)obj);
			}
		}
		else {
			// Any other clicked view with a position tag opens the screen of others who sang this
			// song. A null song does nothing.
			if (obj != null && obj instanceof Integer) {
				int position = (Integer) v.getTag();

				SongMediaInfo songMediaInfo = getItem(position);
				if (songMediaInfo != null) {
					/* 去他人唱过 */
					AppTools.gotoOtherSingAct((Activity) mContext,
							songMediaInfo.m_media_code);
				}
			}
		}
	}
	
	/**
	 * External storage must be mounted; otherwise a toast is shown and N_WorksRecordAct is not
	 * started. The media code travels in the intent extras under media_code.
	 */
	private void entrySingDIY(String mediaCode) {
		if (!Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			AppTools.showTost("您的存储卡还没有准备好");
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("media_code", mediaCode);
		Intent i = new Intent(mContext, N_WorksRecordAct.class);
		i.putExtras(bundle);// 将bundle绑定到intent中去
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mContext.startActivity(i);
		} else
			AppTools.showTost("SD卡异常,请检查SD卡");
	}

}
