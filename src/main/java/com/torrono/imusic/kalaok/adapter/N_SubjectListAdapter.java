/*
 * Binds MainBoardInfo entries to rows showing the work's name, the author's nickname, a round
 * author avatar and a video tag. A row tap goes to the externally supplied listener, which
 * receives the row's position as an Integer tag. An avatar tap goes to gotoUserSpace. That method
 * opens MainActivity with menu bundle 22 when the author is the signed-in user, and N_UZoneAct
 * with the author's id otherwise. Avatar loading is gated by m_isLoadImage. Every
 * notifyDataSetChanged resets the flag to true, so setLoadImage(false) lasts only until the next
 * data change.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.torrono.imusic.kalaok.activity.MainActivity;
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

public class N_SubjectListAdapter extends BaseAdapter {

	ArrayList<MainBoardInfo> mListData;
	LayoutInflater mInflater;
	AsyncLoadImage mLoad;
	AsyncLoadImage.CallBack mCallBack;
	Context mContext;
	View.OnClickListener mListener;

	/**
	 * When false, getView skips calling the image loader and leaves avatars transparent.
	 */
	boolean m_isLoadImage = true;

	public N_SubjectListAdapter(Context context,
			ArrayList<MainBoardInfo> worksList,
			AsyncLoadImage load, AsyncLoadImage.CallBack callback, View.OnClickListener listener) {
		mContext = context;
		mCallBack = callback;
		mLoad = load;
		initData(worksList);
		mInflater = LayoutInflater.from(context);
		mListener = listener;
	}

	private void initData(ArrayList<MainBoardInfo> worksList) {
		if (worksList == null) {
			mListData = new ArrayList<MainBoardInfo>();
		} else {
			mListData = worksList;
		}
	}

	/**
	 * Unlike addData, a null list here clears the rows instead of being ignored.
	 */
	public void setData(ArrayList<MainBoardInfo> worksList) {
		if (worksList == null) {
			mListData = new ArrayList<MainBoardInfo>();
		} else {
			mListData = worksList;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<MainBoardInfo> worksList) {
		if (worksList != null) {
			mListData.addAll(worksList);
			notifyDataSetChanged();
		}
	}
	public ArrayList<MainBoardInfo> getAllData()
	{
		return mListData;
	}

	/**
	 * There is no bounds check, so an invalid position throws from ArrayList.remove.
	 */
	public void removeOneData(int position) {
		mListData.remove(position);
		notifyDataSetChanged();
	}

	public void clearData() {
		mListData = new ArrayList<MainBoardInfo>();
		notifyDataSetChanged();
	}

	public void setLoadImage(boolean loadImage) {
		m_isLoadImage = loadImage;
	}
	@Override
	public void notifyDataSetChanged() {
		// Any data change turns image loading back on, overriding an earlier setLoadImage(false).
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public MainBoardInfo getItem(int position) {
		// A position past the end returns null instead of throwing, and getView then returns a
		// null view. A negative position still throws.
		return position >= mListData.size() ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MainBoardInfo info = getItem(position);

		if (null != info) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						MyReSources.getIdByName(mContext.getApplicationContext(),
								"layout", "ack_n_works_item_tag"),
						null);

				//set headView height
				ImageButton ib = (ImageButton)convertView.findViewById(R.id.ib_head);
				
				// The avatar is measured once, when the row is inflated, and made square from its
				// measured height. For example, a measured height of 48 px gives a 48 by 48
				// button.
				AppTools.measureView(ib);
				int headHeight = ib.getMeasuredHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
				lp.width = headHeight;
				lp.height = headHeight;
				ib.setLayoutParams(lp);
			}

			CommonUI.setTextViewString(convertView, R.id.tv_works_name,
					info.m_songname);
			CommonUI.setTextViewString(convertView, R.id.tv_singername,
					info.m_authorNickname);
			ImageButton ib = ((ImageButton) convertView
					.findViewById(R.id.ib_head));
			// The avatar is cleared first so a recycled row does not keep the previous author's
			// image.
			ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			ib.setTag(info.m_worksUrl);
			// A new listener is created on each bind so it captures this row's author id.
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoUserSpace((Activity)mContext, info.m_authorId);

				}
			});
			if(m_isLoadImage)
			{
				// The works URL is passed to the loader with the callback. When no bitmap is
				// returned yet, the avatar stays transparent.
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(
						info.m_authorLogo, 2), info.m_worksUrl, 0, 0, mCallBack);
				if (bitmap != null) {
					ib.setImageDrawable(new CircleDrawable(bitmap, mContext
							.getResources().getDimension(R.dimen.ack_small)));
				} 
			}
			View tv = (View)convertView.findViewById(R.id.tag_mv_06);
			tv.setVisibility(View.INVISIBLE);
			// The video tag is shown only when m_isVideo equals 1. Any other value leaves it
			// hidden.
			if (info.m_isVideo == 1) {
				tv.setVisibility(View.VISIBLE);
			}
			// The position tag lets the external row listener look up the item.
			convertView.setTag(position);
			convertView.setOnClickListener(mListener);
		}else
		{
			convertView = null;
		}
		return convertView;
	}
	private void gotoUserSpace(Activity activity,String userID) {
		// A null author id does nothing.
		if (userID == null) {
			return;
		}

		String myUserID = Home.getInstance(mContext).getHomeModel()
				.getUserId();
		if (myUserID != null && myUserID.equals(userID)) {
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", 22);
			// The menu bundle is stored on Home and also passed to appShowWindow.
			Home.getInstance(activity).setMenuBundle(bundle);
			Home.getInstance(mContext).getHomeView()
			.appShowWindow((Activity)mContext,
							MainActivity.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("key_user_id", userID);
			Home.getInstance(mContext).getHomeView()
					.appShowWindow((Activity)mContext,
							N_UZoneAct.class, bundle);
		}
	}
}
