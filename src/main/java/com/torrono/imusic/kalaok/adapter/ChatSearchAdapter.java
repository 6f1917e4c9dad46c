/*
 * Lists PersonAllInfo search results, with each row showing a nickname with a sex icon, a round
 * avatar and a grade name. The list lives in mAllInfos, which is never null after construction;
 * setData, addData and clearData edit it in place and then refresh. Avatar loading can be paused
 * with setIsLoadImage(false), but every notifyDataSetChanged turns it back on. Clicks on the
 * avatar and on the content layout all go to one listener, which reads the tags set in getView.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Chat搜索页面的ListView适配器
 * 
 */
public class ChatSearchAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallback;
	private ArrayList<PersonAllInfo> mAllInfos;
	private View.OnClickListener mClickListener;
	private boolean mIsLoadImage = true;

	public ChatSearchAdapter(Context context, ArrayList<PersonAllInfo> allInfos, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback, View.OnClickListener clickListener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mLoad = load;
		mCallback = callback;
		mClickListener = clickListener;
		initData(allInfos);
	}
	
	/**
	 * A null list becomes an empty one; otherwise the caller's list is used by reference, so
	 * setData and clearData also empty that caller-held list.
	 */
	private void initData(ArrayList<PersonAllInfo> allInfos) {
		if (allInfos == null) {
			mAllInfos = new ArrayList<PersonAllInfo>();
		} else {
			mAllInfos = allInfos;
		}
	}
	
	public void setData(ArrayList<PersonAllInfo> allInfos) {
		mAllInfos.clear();
		if (allInfos != null) {
			mAllInfos.addAll(allInfos);
		}
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<PersonAllInfo> allInfos) {
		if (allInfos != null) {
			mAllInfos.addAll(allInfos);
			notifyDataSetChanged();
		}
	}
	
	public void clearData() {
		mAllInfos.clear();
		notifyDataSetChanged();
	}
	
	public void setIsLoadImage(boolean isLoadImage) {
		mIsLoadImage = isLoadImage;
	}
	
	/**
	 * Re-enables image loading on every refresh, so a pause set through setIsLoadImage lasts only
	 * until the data next changes.
	 */
	@Override
	public void notifyDataSetChanged() {
		mIsLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAllInfos.size();
	}

	@Override
	public PersonAllInfo getItem(int position) {
		// Out-of-range positions return null instead of throwing; for example, position 4 in a
		// list of 3 gives null, and getView then returns null.
		return position >= 0 && position < mAllInfos.size() ? mAllInfos.get(position) : null; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PersonAllInfo info = getItem(position);		
		if (info == null) {
			return null;
		}
		
		// The head button is measured once per inflated row, and its width is set to its measured
		// height to keep it square; recycled rows keep this size.
		if (convertView == null) {
			convertView = mInflater.inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_search_person_item"),
					null);
			
			//头像宽高设为一致
			ImageButton ib = (ImageButton)convertView.findViewById(R.id.ib_head);
			AppTools.measureView(ib);
			int headHeight = ib.getMeasuredHeight();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
			lp.width = headHeight;
			lp.height = headHeight;
			ib.setLayoutParams(lp);
		}
		final TextView singerText = (TextView)convertView.findViewById(R.id.tv_singername);
	
		if(info.m_user_info!=null){
			singerText.setText(info.m_user_info.m_nick_name);
			String sex = info.m_user_info.m_sex;
			// Lower-casing makes the check ignore case, so "Male" and "m" both give the male icon,
			// while null or any value not starting with m gives the female icon.
			sex = sex == null ? null : sex.toLowerCase();
			if (sex != null && sex.startsWith("m")) {
				singerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
			} else {
				singerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
			}
			
			ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib_head);
			// The head is first cleared to a transparent drawable so a recycled row shows nothing
			// until its own bitmap is ready; while loading is paused it stays blank.
			ib.setImageDrawable(new ColorDrawable(0x00000000));
			ib.setTag(info);
			ib.setOnClickListener(mClickListener);
			if (mIsLoadImage) {
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_user_info.m_logo,
						2), info, 0, 0, mCallback);
				if (bitmap != null) {
					ib.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.ack_small)));
				}
			}		

			// Tags the user id, nickname and logo under separate keys for the click listener; the
			// null check lets a layout without this view still bind.
			RelativeLayout layoutContent = (RelativeLayout)convertView.findViewById(R.id.layout_content);
			if (layoutContent != null) {
				layoutContent.setTag(R.id.ack_usr_id_tag, info.m_user_info.m_user_id);
				layoutContent.setTag(R.id.ack_usr_name_tag, info.m_user_info.m_nick_name);
				layoutContent.setTag(R.id.ack_usr_logo_tag, info.m_user_info.m_logo);
				layoutContent.setOnClickListener(mClickListener);
			}
		}
		if(info.m_player_info!=null){
			CommonUI.setTextViewString(convertView, R.id.tv_grade, info.m_player_info.m_grade_name);
		}
		return convertView;
	}
}
