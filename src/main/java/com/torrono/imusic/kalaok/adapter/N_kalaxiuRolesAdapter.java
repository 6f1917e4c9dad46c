/*
 * Binds UserBoardInfo entries to rows showing grade, fan count, nickname with a gender icon, and a
 * round avatar. Row taps (Integer position tag) and avatar taps (UserBoardInfo tag) both go to
 * onClick, which resolves the user and calls gotoUserZone. gotoUserZone sends the signed-in user
 * to AppTools.gotoMineZone and everyone else to N_UZoneAct with key_user_id. Avatar loading uses
 * the m_isLoadImage flag, and notifyDataSetChanged resets it to true, as in the other board
 * adapter.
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

public class N_kalaxiuRolesAdapter extends BaseAdapter implements View.OnClickListener {

	ArrayList<UserBoardInfo> mBoardList;
	LayoutInflater mInflater;
	AsyncLoadImage mLoad;
	AsyncLoadImage.CallBack mCallback;
	Activity mContext;

	/**
	 * Read by getView; notifyDataSetChanged resets it to true, so setLoadImage(false) lasts only
	 * until the next data change.
	 */
	boolean m_isLoadImage = true;

	public N_kalaxiuRolesAdapter(Activity context,
			ArrayList<UserBoardInfo> boardList,
			AsyncLoadImage load, AsyncLoadImage.CallBack callback) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mCallback = callback;
		initData(boardList);
	}

	private void initData(ArrayList<UserBoardInfo> worksList) {
		if (worksList == null) {
			mBoardList = new ArrayList<UserBoardInfo>();
		} else {
			mBoardList = worksList;
		}
	}

	/**
	 * A null list clears the rows; addData instead ignores null.
	 */
	public void setData(ArrayList<UserBoardInfo> worksList) {
		if (worksList == null) {
			mBoardList = new ArrayList<UserBoardInfo>();
		} else {
			mBoardList = worksList;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<UserBoardInfo> worksList) {
		if (worksList != null) {
			mBoardList.addAll(worksList);
			notifyDataSetChanged();
		}
	}

	/**
	 * There is no bounds check, so an invalid position throws.
	 */
	public void removeOneData(int position) {
		mBoardList.remove(position);
		notifyDataSetChanged();
	}

	public void clearData() {
		mBoardList = new ArrayList<UserBoardInfo>();
		notifyDataSetChanged();
	}

	public void setLoadImage(boolean loadImage) {
		m_isLoadImage = loadImage;
	}
	@Override
	public void notifyDataSetChanged() {
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBoardList.size();
	}

	@Override
	public UserBoardInfo getItem(int position) {
		// Past-the-end positions yield null, which getView turns into a null row view.
		return position >= mBoardList.size() ? null : mBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBoardInfo info = getItem(position);

		if (null == info) {
			convertView =null;
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(
						MyReSources.getIdByName(mContext.getApplicationContext(),
								"layout", "ack_n_role_item_board"),
						null);

				//set headView height
				ImageButton ib = (ImageButton)convertView.findViewById(R.id.ib_head);
				
				// Measured once per inflation and made square from its measured height.
				AppTools.measureView(ib);
				int headHeight = ib.getMeasuredHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
				lp.width = headHeight;
				lp.height = headHeight;
				ib.setLayoutParams(lp);
			}

			CommonUI.setTextViewString(convertView, R.id.tv_grade,
					info.gradeName);
			// Concatenating with an empty string turns the fan count into text.
			CommonUI.setTextViewString(convertView, R.id.tv_fans,
					""+info.userFans);
			TextView singer = (TextView) convertView.findViewById(R.id.tv_singer);
			singer.setText(info.nickName);
			String isBoy = info.userSex;
			// The drawables are cleared first so a recycled row does not keep the previous user's
			// gender icon.
			singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (isBoy != null && !"".equals(isBoy)) {
				// Only the first letter of the lowercased value counts. For example, "Male"
				// becomes "male" and gets the male icon, "F" gets the female icon, and "unknown"
				// gets none.
				isBoy = isBoy.toLowerCase();
				if (isBoy.startsWith("m")) {
					singer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ack_new_sex_male, 0);
				} else if (isBoy.startsWith("f")) {
					singer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ack_new_sex_female, 0);
				}
			}
			ImageButton ib = ((ImageButton) convertView
					.findViewById(R.id.ib_head));
			ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The avatar's tag holds the user itself, while the row's tag holds its position.
			// onClick accepts either.
			ib.setTag(info);
			ib.setOnClickListener(this);
			if(m_isLoadImage)
			{
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(
						info.userLogo, 2), info, 0, 0, mCallback);
				if (bitmap != null) {
					ib.setImageDrawable(new CircleDrawable(bitmap, mContext
							.getResources().getDimension(R.dimen.ack_small)));
				} 
			}

			convertView.setTag(position);
			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		UserBoardInfo info = null;
		if (tag != null && tag instanceof Integer) {
			// An out-of-range position gives null, and gotoUserZone ignores null.
			info = getItem((Integer) tag);
			gotoUserZone(info);
		} else if (tag != null && tag instanceof UserBoardInfo) {
			info = (UserBoardInfo) tag;
			gotoUserZone(info);
		}
	}
	private void gotoUserZone(UserBoardInfo info)
	{
		if (info != null) {
			String userID = info.userID;
			// A user without an id cannot be opened, so nothing happens.
			if (userID == null) {
				return;
			}

			String myUserID = Home.getInstance(mContext).getHomeModel()
					.getUserId();
			// The row's id is compared with the signed-in user's id. A match opens the user's own
			// zone instead of a public profile.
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
