/*
 * Feeds a ListView with ranked user rows (UserBoardInfo). Each row shows rank, grade, nickname
 * with a sex icon, a round avatar, and either experience or flower count, chosen by the flag given
 * at construction. The list is held by reference and is replaced, appended to, trimmed or emptied
 * through the data methods. Each of those calls the overridden notifyDataSetChanged, which redraws
 * the list and re-enables avatar loading. getView tags the row with its position and the avatar
 * with its UserBoardInfo, and onClick uses those tags to open that user's zone, or the viewer's
 * own zone when the ids match.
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
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * 酷啦啦人气版
 * 
 */
public class N_kalaxiuRolesHotAdapter extends BaseAdapter implements
		View.OnClickListener {
	private ArrayList<UserBoardInfo> mBoardList;
	/**
	 * Gates avatar fetching in getView; setLoadImage can turn it off, but any notifyDataSetChanged
	 * turns it back on.
	 */
	private boolean m_isLoadImage = true;
	private Activity mContext;
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallback;
	private int mFlag = 0; // 0：经验 1：鲜花

	public N_kalaxiuRolesHotAdapter(Activity context, int flag,
			ArrayList<UserBoardInfo> boardList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mLoad = load;
		this.mFlag = flag;
		this.mCallback = callback;
		initData(boardList);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later addData calls also grow the
	 * caller's list; null becomes an empty list so getCount never sees null.
	 */
	private void initData(ArrayList<UserBoardInfo> worksList) {
		if (worksList == null) {
			this.mBoardList = new ArrayList<UserBoardInfo>();
		} else {
			this.mBoardList = worksList;
		}
	}

	/**
	 * set board list and force reset.
	 * 
	 * @param worksList
	 */
	public void setData(ArrayList<UserBoardInfo> worksList) {
		if (worksList == null) {
			mBoardList = new ArrayList<UserBoardInfo>();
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
	public void addData(ArrayList<UserBoardInfo> worksList) {
		if (worksList != null) {
			// Appends onto the held list; a null argument is ignored and triggers no redraw.
			mBoardList.addAll(worksList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除指定位置的item
	 * 
	 * @param position
	 *            item位置
	 */
	public void removeOneData(int position) {
		// ArrayList.remove(int) throws IndexOutOfBoundsException when position is outside
		// 0..getCount()-1.
		mBoardList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * remove all board works.
	 */
	public void clearData() {
		mBoardList = new ArrayList<UserBoardInfo>();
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
		// Resetting here means setLoadImage(false) only lasts until the next data change through
		// setData, addData, removeOneData or clearData.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBoardList.size();
	}

	@Override
	public UserBoardInfo getItem(int position) {
		// Positions at or past the end yield null instead of throwing, and getView and onClick
		// both check for that null.
		return position >= mBoardList.size() ? null : mBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBoardInfo info = getItem(position);
		if (info == null) {
			return null;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(MyReSources.getIdByName(
					mContext.getApplicationContext(), "layout",
					"ack_n_role_item_hot"), null);
			// resize image btn width and height
			ImageButton ib = (ImageButton) convertView
					.findViewById(R.id.ib_head);
			// The avatar is made square from its measured height, so a 48px-tall button gets a
			// 48px width; this runs only at inflation because recycled views keep these layout
			// params.
			AppTools.measureView(ib);
			int headHeight = ib.getMeasuredHeight();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
			lp.width = headHeight;
			lp.height = headHeight;
			ib.setLayoutParams(lp);
		}
		// exp
		if (mFlag == 1) {
			CommonUI.setTextViewString(convertView, R.id.tv_exp_tag, "鲜花:");
			CommonUI.setTextViewString(convertView, R.id.tv_exp,
					info.flower_count + "");
		} else {
			CommonUI.setTextViewString(convertView, R.id.tv_exp_tag, "经验:");
			CommonUI.setTextViewString(convertView, R.id.tv_exp, info.userExp
					+ "");
		}
		// grade
		CommonUI.setTextViewString(convertView, R.id.tv_grade, info.gradeName);
		// rank
		CommonUI.setTextViewString(convertView, R.id.tv_rank, info.rankNO + "");
		// singer
		TextView singer = (TextView) convertView.findViewById(R.id.tv_singer);
		singer.setText(info.nickName);
		String isBoy = info.userSex;
		// Cleared first because a recycled row may still carry the previous user's icon; only a
		// userSex starting with m or f after lowercasing gets an icon, so "Male" shows the male
		// icon while "x" or an empty value shows none.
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
		// A transparent placeholder replaces whatever avatar the recycled view showed before,
		// until the loader answers.
		ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		ib.setTag(info);
		ib.setOnClickListener(this);
		if (m_isLoadImage) {
			// load is given the row's info and the shared callback; only a non-null bitmap
			// returned right away is drawn here, clipped round by CircleDrawable at the ack_small
			// dimension.
			Bitmap bitmap = mLoad.load(
					AppTools.getTagImageUrl(info.userLogo, 2), info, 0, 0,
					mCallback);
			if (bitmap != null) {
				ib.setImageDrawable(new CircleDrawable(bitmap, mContext
						.getResources().getDimension(R.dimen.ack_small)));
			}
		}

		// The row tag is an Integer and the avatar tag a UserBoardInfo, which is how onClick tells
		// the two clicks apart; both end up opening the same user zone.
		convertView.setTag(position);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag instanceof Integer) {
			int position = (Integer) tag;
			UserBoardInfo info = getItem(position);
			gotoUserZone(info);
		} else if (tag != null && tag instanceof UserBoardInfo) {
			UserBoardInfo info = (UserBoardInfo) tag;
			gotoUserZone(info);
		}
	}

	private void gotoUserZone(UserBoardInfo info) {
		if (info != null) {
			String userID = info.userID;
			if (userID != null) {
				String myUserID = Home.getInstance(mContext).getHomeModel()
						.getUserId();
				// Clicking one's own entry opens the viewer's own zone instead of N_UZoneAct; rows
				// without a userID do nothing.
				if (myUserID != null && myUserID.equals(userID)) {
					AppTools.gotoMineZone(mContext);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", info.userID);
					Home.getInstance(mContext).getHomeView()
							.appShowWindow(mContext, N_UZoneAct.class, bundle);
				}
			}
		}
	}
}
