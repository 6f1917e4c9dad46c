/*
 * Feeds a ListView with works rows (MainBoardInfo): the song name with the author's sex icon,
 * flower and listen counts, and a round author avatar. The data methods swap, append to, trim or
 * empty the held list and call the overridden notifyDataSetChanged, which also re-enables avatar
 * loading. getView tags each row with its position and each avatar with its MainBoardInfo. onClick
 * sends row clicks to the works player with the work id, and avatar clicks to the author's zone,
 * or to the viewer's own zone when the author is the current user.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * 作品显示的adapter
 * 
 */
public class N_kalaxiuWorksAdapter extends BaseAdapter implements
		View.OnClickListener {
	ArrayList<MainBoardInfo> mBoardList;
	/**
	 * Read by getView before fetching avatars; cleared through setLoadImage and set back to true
	 * by every notifyDataSetChanged.
	 */
	boolean m_isLoadImage = true;
	Activity mContext;
	LayoutInflater mInflater;
	AsyncLoadImage mLoad;
	AsyncLoadImage.CallBack mCallback;

	public N_kalaxiuWorksAdapter(Activity context,
			ArrayList<MainBoardInfo> boardList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mLoad = load;
		this.mCallback = callback;
		initData(boardList);
	}

	/**
	 * Stores the passed list by reference, so addData grows the caller's list too; null is swapped
	 * for an empty list.
	 */
	private void initData(ArrayList<MainBoardInfo> worksList) {
		if (worksList == null) {
			this.mBoardList = new ArrayList<MainBoardInfo>();
		} else {
			this.mBoardList = worksList;
		}
	}

	/**
	 * set board list and force reset.
	 * 
	 * @param worksList
	 */
	public void setData(ArrayList<MainBoardInfo> worksList) {
		if (worksList == null) {
			mBoardList = new ArrayList<MainBoardInfo>();
		} else {
			mBoardList = worksList;
		}
		notifyDataSetChanged();
	}

	/**
	 * add board list and maintain the position of listView.
	 * 
	 * @param worksList
	 */
	public void addData(ArrayList<MainBoardInfo> worksList) {
		if (worksList != null) {
			// A null list is ignored without a redraw.
			mBoardList.addAll(worksList);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除指定位置的item
	 *
	 * @param position item位置
	 */
	public void removeOneData(int position) {
		// Throws IndexOutOfBoundsException from ArrayList when position is not in 0..getCount()-1.
		mBoardList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * remove all board works.
	 */
	public void clearData() {
		mBoardList = new ArrayList<MainBoardInfo>();
		notifyDataSetChanged();
	}

	/**
	 * 设置是否需要加载图片
	 * 
	 * @param loadImage
	 */
	public void setLoadImage(boolean loadImage) {
		m_isLoadImage = loadImage;
	}

	@Override
	public void notifyDataSetChanged() {
		// Because of this reset, setLoadImage(false) holds only until the next data change.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBoardList.size();
	}

	@Override
	public MainBoardInfo getItem(int position) {
		// Returns null for positions at or beyond the end, and getView and onClick both guard
		// against it.
		return position >= mBoardList.size() ? null : mBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainBoardInfo info = getItem(position);
		if (info == null) {
			return null;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(MyReSources.getIdByName(
					mContext.getApplicationContext(), "layout",
					"ack_n_works_item_board"), null);
			// resize image btn width and height
			ImageButton ib = (ImageButton) convertView
					.findViewById(R.id.ib_head);
			// Squares the avatar to its measured height once per inflated view, since recycled
			// views keep these params.
			AppTools.measureView(ib);
			int headHeight = ib.getMeasuredHeight();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
			lp.width = headHeight;
			lp.height = headHeight;
			ib.setLayoutParams(lp);
		}
		// flower
		CommonUI.setTextViewString(convertView, R.id.tv_flower,
				info.m_flowerCount + "");
		// listen
		CommonUI.setTextViewString(convertView, R.id.tv_listen,
				info.m_listenCount + "");

		// singer
		TextView singer = (TextView) convertView.findViewById(R.id.tv_singer);
		// The singer line shows the song name, with the author's sex as a trailing icon.
		singer.setText(info.m_songname);
		String isBoy = info.m_authorSex;
		// Reset first so a recycled row loses the previous work's icon; after lowercasing, a value
		// starting with m or f picks the icon, and anything else leaves none.
		singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (isBoy != null && !"".equals(isBoy)) {
			isBoy = isBoy.toLowerCase();
			if (isBoy.startsWith("m")) {
				singer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ack_new_sex_male, 0);
			} else if (isBoy.startsWith("f")) {
				singer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ack_new_sex_female, 0);
			}
		}
		// head
		ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib_head);
		// A transparent placeholder hides the previous avatar of a recycled view.
		ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		ib.setTag(info);
		ib.setOnClickListener(this);
		if (m_isLoadImage) {
			// Only a bitmap the loader returns immediately is drawn here; the row's info and the
			// callback go with the request.
			Bitmap bitmap = mLoad.load(
					AppTools.getTagImageUrl(info.m_authorLogo, 2), info, 0, 0,
					mCallback);
			if (bitmap != null) {
				ib.setImageDrawable(new CircleDrawable(bitmap, mContext
						.getResources().getDimension(R.dimen.ack_small)));
			}
		}

		// The Integer row tag versus the MainBoardInfo avatar tag lets onClick route a row click
		// to playback and an avatar click to the author's zone.
		convertView.setTag(position);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag instanceof Integer) {
			int position = (Integer) tag;
			MainBoardInfo info = getItem(position);
			if (info != null) {
				Bundle bundle = new Bundle();
				// The player receives the work id under key_works_id.
				bundle.putString("key_works_id", info.m_workId);
				Home.getInstance(mContext).startWorksPlayActivity(mContext,
						bundle);
			}
		} else if (tag != null && tag instanceof MainBoardInfo) {
			MainBoardInfo info = (MainBoardInfo) tag;
			gotoUserZone(info.m_authorId);
		}
	}

	private void gotoUserZone(String userID) {
		// Nothing happens when AppTools.isNull reports the author id; a match with the current
		// user's id opens the viewer's own zone, otherwise N_UZoneAct opens with key_user_id.
		if (!AppTools.isNull(userID)) {
			String myUserID = Home.getInstance(mContext).getHomeModel()
					.getUserId();
			if (myUserID != null && myUserID.equals(userID)) {
				AppTools.gotoMineZone(mContext);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				Home.getInstance(mContext).getHomeView()
						.appShowWindow(mContext, N_UZoneAct.class, bundle);
			}
		}
	}
}
