/*
 * Lists ringtone entries (CrbtDiayUnit) for one of three tab types held in mType. Each row has a
 * play/pause control and a right-hand icon, and in type 3 only, a swipe menu with delete, ring and
 * crbt buttons. mCurUrl names the entry that is playing; getView compares it with each entry's
 * local path or remote URL to choose the pause or play icon, and the remove and clear methods drop
 * it when that entry goes away. The slide listener and getView share mOpenedPos and
 * mOpenedSlideView so that only one menu stays open. All clicks go to one listener, which reads
 * the entry or URL from each view's tag.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CrbtDiayUnit;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

/**
 * 铃声DIY界面中的各个Tab对应的适配器
 * 
 */
public class CrbtDiyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null after construction, because initData, setData and addData only ever assign
	 * non-null lists.
	 */
	private ArrayList<CrbtDiayUnit> mSources;
	private View.OnClickListener mClickListener;
	private LayoutInflater mInflater;
	/**
	 * Path or URL of the entry that is playing, or null; types 1 and 3 match it against the local
	 * path first, and type 2 against the remote URL.
	 */
	private String mCurUrl;
	private int mType;
	private int mOpenedPos = -1;
	private SlideView_02 mOpenedSlideView;

	public CrbtDiyAdapter(Context context, int type, ArrayList<CrbtDiayUnit> sources, View.OnClickListener clickListener) {
		mContext = context;
		mType = type;
		mClickListener = clickListener;
		mInflater = LayoutInflater.from(mContext);
		initData(sources);
	}
	
	private void initData(ArrayList<CrbtDiayUnit> sources) {
		if (sources == null) {
			mSources = new ArrayList<CrbtDiayUnit>();
		} else {
			mSources = sources;
		}
	}
	
	/**
	 * A null list is ignored and the current data is kept; otherwise the old list object is
	 * emptied and the caller's list is used by reference.
	 */
	public void setData(ArrayList<CrbtDiayUnit> sources) {
		if (sources != null) {
			if (mSources != null) {
				mSources.clear();
			}
			mSources = sources;
			mOpenedPos = -1;
			notifyDataSetChanged();
		}
	}
	
	public void addData(ArrayList<CrbtDiayUnit> sources) {
		if (sources != null) {
			if (mSources == null) {
				mSources = new ArrayList<CrbtDiayUnit>();
			}
			mSources.addAll(sources);
			notifyDataSetChanged();
		}
	}
	
	public void removeOneData(CrbtDiayUnit item) {
		if (item != null && mSources != null) {
			// The index is read before removal so the open-menu position can be reset if it
			// belonged to this entry; remove matches by equals, and pos is -1 when the item is
			// absent, in which case only the refresh runs.
			int pos = mSources.indexOf(item);
			mSources.remove(item);
			if (pos >= 0) {
				if (mOpenedPos == pos) {
					mOpenedPos = -1;
				}
				
				if (item != null && mCurUrl != null) {
					String url = null;
					// The key compared here depends on the tab type: local path for types 1 and 3,
					// remote URL for type 2; any other type gives null, which never equals
					// mCurUrl.
					if (mType == 1 || mType == 3) {
						url = item.getmLocalPath();
					} else if (mType == 2) {
						url = item.getmRemoteUrl();
					}
					if (mCurUrl.equals(url)) {
						mCurUrl = null;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * pos must be below the list size, because ArrayList.remove throws otherwise; a negative pos
	 * is ignored.
	 */
	public void removeOneData(int pos) {
		if (pos >= 0 && mSources != null) {
			CrbtDiayUnit item = mSources.remove(pos);
			if (mOpenedPos == pos) {
				mOpenedPos = -1;
			}
			
			if (item != null && mCurUrl != null) {
				String url = null;
				if (mType == 1 || mType == 3) {
					url = item.getmLocalPath();
				} else if (mType == 2) {
					url = item.getmRemoteUrl();
				}
				if (mCurUrl.equals(url)) {
					mCurUrl = null;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void clearData() {
		if (mSources != null) {
			mSources.clear();
			mOpenedPos = -1;
			mCurUrl = null;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the playing key without refreshing, so the play/pause icons change only after the next
	 * notify.
	 */
	public void setCurUrl(String url) {
		mCurUrl = url;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
	/**
	 * Returns -1 for a null or absent item; matching uses the item's equals.
	 */
	public int findPosition(CrbtDiayUnit item) {
		int pos = -1;
		if (item != null) {
			pos = mSources.indexOf(item);
		}
		return pos;
	}
	
	public SlideView_02 getOpenedView() {
		return mOpenedSlideView;
	}
	
	@Override
	public int getCount() {
		return mSources == null ? 0 : mSources.size();
	}

	@Override
	public CrbtDiayUnit getItem(int position) {
		return mSources != null && position >= 0 && position < mSources.size() ? mSources.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	SlideView_02.SlideListener slideListener = new SlideView_02.SlideListener() {
		@Override
		public void isOpen(Object tar) {
			// 是当前打开的关闭
			if (null != mOpenedSlideView && mOpenedSlideView != tar) {
				mOpenedSlideView.openMenu(false);
			}
			
			mOpenedSlideView = (SlideView_02) tar;
			// getView tags each row view with its position as an Integer, and this cast reads it
			// back.
			mOpenedPos = (Integer) mOpenedSlideView.getTag();
		}

		@Override
		public void isClose(Object tar) {
			if (mOpenedSlideView == tar) {
				mOpenedSlideView = null;
				mOpenedPos = -1;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CrbtDiayUnit info = getItem(position);
		if (info == null) {
			return null;
		}

		SlideView_02 slideView;
		if (convertView == null) {
			convertView = mInflater.inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_crbt_diy_item"), null);
			slideView = (SlideView_02) convertView;
			slideView.setSlideListener(slideListener);
		} else {
			slideView = (SlideView_02) convertView;
		}
		
		LinearLayout centerLayout = (LinearLayout) slideView.findViewById(R.id.layout_center); 
		ImageView delteView = (ImageView) slideView.findViewById(R.id.n_sideview_del); 
		TextView tvSongname = (TextView) slideView.findViewById(R.id.tv_songname);
		TextView tvSingername = (TextView) slideView.findViewById(R.id.tv_singername);
		
		ImageView ivControl = (ImageView) slideView.findViewById(R.id.iv_control);
		ImageView ivRight = (ImageView) slideView.findViewById(R.id.iv_right_1);
		ImageView ivRing = (ImageView) slideView.findViewById(R.id.n_sideview_ring);
		ImageView ivCrbt = (ImageView) slideView.findViewById(R.id.n_sideview_crbt);
		// Types 1 and 2 turn swiping off; type 3 turns it on and restores the tracked open row
		// when the recycled view is bound to that position.
		if(mType == 1 || mType == 2){
			ivRight.setImageResource(R.drawable.ack_set_crbt_diy);
			slideView.isSlideView(false);
		}else if(mType == 3){
			ivRight.setImageResource(R.drawable.ack_n_room_more_s);
			slideView.isSlideView(true);
			if(mOpenedPos == position){
				slideView.openMenuNow(true);
				mOpenedSlideView = slideView;
			}
			slideView.openMenuNow(false);
		}
        
		//设置播放/暂停图标
		if (mType == 1 || mType == 3) {
			if (mCurUrl != null) {
				if (!AppTools.isNull(info.getmLocalPath())) {
					if (mCurUrl.equals(info.getmLocalPath())) {
						ivControl.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
					} else {
						ivControl.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
					}
				} else {
					if (!AppTools.isNull(info.getmRemoteUrl())) {
						if (mCurUrl.equals(info.getmRemoteUrl())) {
							ivControl.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
						} else {
							ivControl.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
						}
					} else {
						ivControl.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
					}
				}
			} else {
				ivControl.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
			}
		} else if (mType == 2) {
			if (mCurUrl != null) {
				if (mCurUrl.equals(info.getmRemoteUrl())) {
					ivControl.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
				} else {
					ivControl.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
				}
			} else {
				ivControl.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
			}
		}
		
		tvSongname.setText(info.getmSongname());
		tvSingername.setText(info.getmSingername());
		
		centerLayout.setTag(info);
		// The play button's tag uses the same key chosen above, so the listener receives exactly
		// the value that mCurUrl is matched against.
		if (mType == 1 || mType == 3) {
			if (!AppTools.isNull(info.getmLocalPath())) {
				ivControl.setTag(info.getmLocalPath());
			} else {
				ivControl.setTag(info.getmRemoteUrl());
			}
		} else if (mType == 2) {
			ivControl.setTag(info.getmRemoteUrl());
		}
		delteView.setTag(info);
		ivRight.setTag(info);
		ivRing.setTag(info);
		ivCrbt.setTag(info);
		// slideListener reads this position tag when the row's menu opens.
		slideView.setTag(position);
		delteView.setOnClickListener(mClickListener);
		ivControl.setOnClickListener(mClickListener);
		ivRight.setOnClickListener(mClickListener);
		ivRing.setOnClickListener(mClickListener);
		ivCrbt.setOnClickListener(mClickListener);
		centerLayout.setOnClickListener(mClickListener);
		return convertView;
	}

}
