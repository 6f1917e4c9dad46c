/*
 * Backs a list of sung works, filling one row per N_WorksInfo with grade, flower and listen
 * counts, formatted time, nickname and a round author avatar. Row clicks go to the listener passed
 * in, with the row position as the view tag. Taps on the avatar are handled here: the work is read
 * back from the button's tag, and its mUserID decides whether the main activity opens on a menu
 * bundle or N_UZoneAct opens for that user. Avatar loading runs through the shared AsyncLoadImage
 * and can be paused with setLoadImage, but every notifyDataSetChanged turns it back on.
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
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * 作品列表 
 */
public class N_OtherSingAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Held by reference, because the constructor and setData keep the caller's list, so addData
	 * and removeOneData also change that list. It is never null, since a null input is replaced by
	 * an empty list.
	 */
	private ArrayList<N_WorksInfo> mWorksList;
	private Context mContext;
	private LayoutInflater mInflater;
	private AsyncLoadImage m_load;
	/**
	 * When false, getView skips avatar loading and leaves the avatar transparent.
	 * notifyDataSetChanged resets it to true.
	 */
	private boolean m_isLoadImage = true;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mListener;
	
	/**
	 * The context must be an Activity, because avatar clicks cast it to one before opening a
	 * window.
	 */
	public N_OtherSingAdapter(Context context,
			ArrayList<N_WorksInfo> worksList, View.OnClickListener onclickListener,AsyncLoadImage load,AsyncLoadImage.CallBack _callBack) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initData(worksList);
		m_load = load;
		mCallBack = _callBack;
		mListener = onclickListener;
	}
	
	private void initData(ArrayList<N_WorksInfo> worksList) {
		if (worksList == null) {
			mWorksList = new ArrayList<N_WorksInfo>();
		} else {
			mWorksList = worksList;
		}
	}
	public void setData(ArrayList<N_WorksInfo> worksList) {
		if (worksList == null) {
			mWorksList = new ArrayList<N_WorksInfo>();
		} else {
			mWorksList = worksList;
		}
		notifyDataSetChanged();
	}

	/**
	 * A null batch is ignored and triggers no refresh.
	 */
	public void addData(ArrayList<N_WorksInfo> worksList) {
		if (worksList != null) {
			mWorksList.addAll(worksList);
			notifyDataSetChanged();
		}
	}
	/**
	 * The position indexes mWorksList directly, so an index outside 0..size-1 makes ArrayList
	 * throw IndexOutOfBoundsException.
	 */
	public void removeOneData(int position) {
		mWorksList.remove(position);
		notifyDataSetChanged();
	}

	public void clearData() {
		mWorksList = new ArrayList<N_WorksInfo>();
		notifyDataSetChanged();
	}
	public void setLoadImage(boolean loadImage){
		m_isLoadImage = loadImage;
	}
	/**
	 * Overridden so that any data change re-enables image loading after setLoadImage(false),
	 * including changes from setData, addData, removeOneData and clearData.
	 */
	public void notifyDataSetChanged() {
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mWorksList.size();
	}

	/**
	 * Returns null for a position at or past the end instead of throwing; for example, position 5
	 * with 5 works gives null.
	 */
	public N_WorksInfo getItem(int position) {
		return position >= mWorksList.size() ? null : mWorksList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null;

		N_WorksInfo musicWorks = getItem(position);
		if(musicWorks == null)
			return item;
		
		// Only a freshly inflated row gets its grade, flower and listen views made visible and its
		// avatar button squared. The button is measured, then its width and height are both set to
		// its measured height. Recycled rows already carry these settings.
		if (convertView == null) {
			item = mInflater.inflate(
					MyReSources.getIdByName(
							mContext.getApplicationContext(), "layout",
							"ack_n_works_item"), null);
			CommonUI.setViewVisable(item, R.id.iv_grade, true);
			CommonUI.setViewVisable(item, R.id.tv_grade, true);
			CommonUI.setViewVisable(item, R.id.iv_flower, true);
			CommonUI.setViewVisable(item, R.id.tv_flower, true);
			CommonUI.setViewVisable(item, R.id.iv_listen, true);
			CommonUI.setViewVisable(item, R.id.tv_listen, true);
			
			ImageButton ib = (ImageButton)item.findViewById(R.id.ib_head);
			
			AppTools.measureView(ib);
			int headHeight = ib.getMeasuredHeight();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ib.getLayoutParams();
			lp.width = headHeight;
			lp.height = headHeight;
			ib.setLayoutParams(lp);
		} else {
			item = convertView;
		}
		CommonUI.setTextViewString(item, R.id.tv_grade, musicWorks.mGradeName);
		CommonUI.setTextViewString(item, R.id.tv_flower,
				String.valueOf(musicWorks.mFlowerCount));
		CommonUI.setTextViewString(item, R.id.tv_listen,
				String.valueOf(musicWorks.mListenCount));
		CommonUI.setTextViewString(item, R.id.tv_time,
				CommonTools.dataFormat(musicWorks.mTimeStamp));
		CommonUI.setTextViewString(item, R.id.tv_works_name,
				musicWorks.mNickname);
		
		ImageButton ib = (ImageButton)item.findViewById(R.id.ib_head);
		// Cleared first so a recycled row never shows the previous work's avatar, whether the new
		// one is still loading or loading is off.
		ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The work stored as the tag is what onClick reads back to find the user to open.
		ib.setTag(musicWorks);
		ib.setOnClickListener(this);
		
		if (m_isLoadImage) {
			// The loader receives the author logo URL, the work and the callback. Only a bitmap
			// returned at once is drawn here, cut round using the ack_small dimension.
			Bitmap bitmap = m_load
					.load(AppTools.getTagImageUrl(musicWorks.mAuthorLogo,2),
							musicWorks, 0, 0, mCallBack);
			if (bitmap != null) {				
				ib.setImageDrawable(new CircleDrawable(bitmap, mContext
						.getResources().getDimension(R.dimen.ack_small)));
			}
		}
		 
		// The row tag holds the position for the outer listener, while the avatar button keeps the
		// work object.
		item.setTag(position);
		item.setOnClickListener(mListener);
		return item;
	}

	@Override
	public void onClick(View v) {
		
		// Only tags holding an N_WorksInfo are acted on; other tags are ignored.
		Object obj = v.getTag();
		if(obj != null && obj instanceof N_WorksInfo){

			N_WorksInfo musicWorks = (N_WorksInfo)obj; 
			String userID = musicWorks.mUserID;
			gotoUserSpace((Activity)mContext, userID);
			
		}
		
	}
	
	/**
	 * A null userID does nothing. When it equals the logged-in user's id, a bundle with MENU_KEY
	 * 22 is stored as the home menu bundle and MainActivity is shown with it. Any other id opens
	 * N_UZoneAct with the id under key_user_id.
	 */
	private void gotoUserSpace(Activity act,String userID){
		
		if(userID != null)
		{
			String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
			if(myUserID != null && myUserID.equals(userID)){  //自己
				Bundle bundle = new Bundle();
				bundle.putInt("MENU_KEY", 22);  
				Home.getInstance(mContext).setMenuBundle(bundle);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext,MainActivity.class,bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext,N_UZoneAct.class,bundle);
			}
		}
	}
	
}
