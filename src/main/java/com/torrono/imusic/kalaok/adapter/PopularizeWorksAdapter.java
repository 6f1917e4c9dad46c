/*
 * Binds PopularizeWorksInfo entries to list rows that show a round logo, a work name, a singer, a
 * vote count and a video marker. The rows sit in a PinnedHeaderListView whose pinned header covers
 * the top of the list. setHeadHeight supplies that header's height, which getView turns into top
 * padding on the first row. Tapping a logo opens the user zone for that work's user_id. The
 * activity passed in also serves as the image-load callback.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.PopularizeMainAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

public class PopularizeWorksAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper{

	private ArrayList<PopularizeWorksInfo> mList;
		private PopularizeMainAct mCon;
		private boolean mPollAble = true;
		private String actType = "vote";
		private int height; 
		private AsyncLoadImage.CallBack m_callback;
		private AsyncLoadImage m_load;
		public PopularizeWorksAdapter(PopularizeMainAct act, ArrayList<PopularizeWorksInfo> list)
	{
		mCon=act;
		m_callback = act;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(act);
		setData(list);
	}
		public void setData(ArrayList<PopularizeWorksInfo> list)
	{
	 // A null list becomes empty. The list is kept by reference and no redraw is requested.
	 if (list == null) {
		 mList = new ArrayList<PopularizeWorksInfo>();
	} else {
		mList=list;
	}
	}
		
		/**
		 * 设置是否直接参与评分
		 * @param isVote
		 * @param type
		 */
		public void setIsPollAble(int isVote, String type) {
			// Only an isVote of 0 allows polling. A blank type, or the literal text null, keeps
			// the previous actType, which starts as vote.
			if (isVote == 0 )mPollAble = true;
			else mPollAble = false;
			
			if (type== null || type.trim().equals("") || type.trim().equals("null")) {
				return;
			}
			actType = type.trim();
		}
		
		public void setHeadHeight(int height) {
			// A height of 0 becomes -50 so that the first row's top padding, height+50, comes out
			// as 0; a height of 120 gives 170.
			this.height = (height == 0 ? -50 : height);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		private View.OnClickListener iconClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reads the work that getView tagged on the icon; any other tag is ignored.
				if (v.getTag() != null && v.getTag() instanceof PopularizeWorksInfo) {
					PopularizeWorksInfo popuWorksInfo = (PopularizeWorksInfo) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", popuWorksInfo.user_id);
					Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_UZoneAct.class,bundle);
					
				}
				
			}
			
		};

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// The holder is built once per inflated row and read back from the tag on reuse, so
			// the poll count is made visible only at inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(mCon).inflate(MyReSources.getIdByName(mCon.getApplicationContext(), "layout", "ack_act_home_search_listview_item"), null);
				holder = new ViewHolder();
				holder.img_icon = (ImageView)convertView.findViewById(R.id.home_search_item_icon);
				holder.tv_poll = (TextView)convertView.findViewById(R.id.popularize_item_poll_num);
				holder.tv_poll.setVisibility(View.VISIBLE);
				holder.tv_SongName = (TextView)convertView.findViewById(R.id.home_search_item_text_01);
				holder.tv_Singer = (TextView)convertView.findViewById(R.id.home_search_item_text_02);
				holder.mMVTag=(ImageView)convertView.findViewById(R.id.tag_mv_05);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			PopularizeWorksInfo worksInfo = mList.get(position);
		
			// The logo URL is built with size argument 2, and the work itself is the load key.
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(worksInfo.logo,2), worksInfo, 0, 0, m_callback);
			
            holder.img_icon.setTag(worksInfo);
             holder.img_icon.setOnClickListener(iconClickListener);
			// Without a bitmap the icon is cleared so a recycled row drops the previous logo.
			if (bitmap != null) {
				holder.img_icon.setImageDrawable(new CircleDrawable(bitmap,mCon.getResources().getDimension(R.dimen.ack_small)));
			} else 
				holder.img_icon.setImageDrawable(null);
			
			holder.tv_SongName.setText(worksInfo.works_name);
			holder.tv_Singer.setText(worksInfo.name);
			holder.tv_poll.setText(worksInfo.vote_count + "票");
			
			// Hidden first on every bind so a recycled row does not keep the marker.
			holder.mMVTag.setVisibility(View.INVISIBLE);
			if (worksInfo.m_isVideo == 1) {
				holder.mMVTag.setVisibility(View.VISIBLE);
			}
			// Other rows reset their top padding to the bottom padding, undoing the first row's
			// offset when that view is recycled.
			if (position == 0) {
				convertView.setPadding(convertView.getPaddingLeft(), height+50, convertView.getPaddingRight(), convertView.getPaddingBottom());
			} else {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingBottom(), convertView.getPaddingRight(), convertView.getPaddingBottom());
			}
			return convertView;
		}

		public class ViewHolder{
			public int position;
			public ImageView img_icon;
			public TextView tv_SongName;
			public TextView tv_Singer;
			public TextView tv_poll;
			public ImageView mMVTag;
		}
		
		
		@Override
		public int getPinnedHeaderState(int position) {
			// Returns 2 for the first row and 0 for every other row.
			if (position == 0) {
				return 2;
			} else {
				return 0;
			}
		}
		@Override
		public void configurePinnedHeader(HeadView header, int position) {

		}
		@Override
		public void onSizeChanged() {
			
		}

}
