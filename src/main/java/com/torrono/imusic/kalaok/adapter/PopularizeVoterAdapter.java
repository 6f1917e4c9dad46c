/*
 * Binds a list of VoterInfo to rows that show a round avatar, a name, a vote count and a vote
 * button, and moves voters up the list as they gain votes. The list is held by reference and
 * changed through addData, clearData and setData. getView reads it and tags each vote button with
 * its row's ViewHolder, so the shared click listener can tell which position was tapped.
 * addVoterVotes raises one entry's votes and then, through changPosition, swaps it upward past
 * entries with fewer votes.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.VoterInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class PopularizeVoterAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VoterInfo> mVoterList;	
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mClickListener;

	public PopularizeVoterAdapter(Context context, ArrayList<VoterInfo> voterList, AsyncLoadImage load, AsyncLoadImage.CallBack callBack, View.OnClickListener clickListener) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mLoad = load;
		this.mCallBack = callBack;
		this.mClickListener = clickListener;
		initData(voterList);
	}

	private void initData(ArrayList<VoterInfo> voterList) {
		if (voterList == null) {
			mVoterList = new ArrayList<VoterInfo>();
		} else {
			mVoterList = voterList;
		}
	}

	public void addData(ArrayList<VoterInfo> voters) {
		// Null or empty input is ignored and nothing is redrawn.
		if(voters==null || mVoterList ==null || voters.size()<=0){
			return;
		}
		mVoterList.addAll(voters);
		this.notifyDataSetChanged();
	}

	public void clearData() {
		if(mVoterList!=null)
			mVoterList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the list without notifying, and a null argument keeps the current list. The old
	 * list is emptied before the reference is swapped.
	 */
	public void setData(ArrayList<VoterInfo> voters) {
		if(voters==null){
			return;
		}
		if (mVoterList != null)
			mVoterList.clear();		
		mVoterList = voters;
	}
	
	public ArrayList<VoterInfo> getData() {
		return mVoterList;
	}
	
	/**
	 * Walks up from the changed entry until it meets one with at least the new total, or passes
	 * the top (getItem returns null below 0). It then swaps the entry with the topmost one that
	 * had fewer votes. For example, with votes 10, 5, 3 and +6 at position 2, the total is 9.
	 * Index 1 has 5, so sorting is needed; index 0 has 10, so the walk stops, and positions 1 and
	 * 2 swap to give 10, 9, 5.
	 */
	public void addVoterVotes(int position, int addVotes){
		VoterInfo curVoter = getItem(position);
		// An out-of-range position leaves everything unchanged because getItem returns null.
		if(curVoter!=null){
			int curVotes = curVoter.getmVote()+addVotes;
			curVoter.setmVote(curVotes);
			boolean findLuger = false, needSort=false;
			int index = position, startIndex=position;
			// Walk upwards until an entry with at least as many votes is found
			while(!findLuger){
				index--;
				curVoter = getItem(index);				
				if(curVoter==null){
					findLuger = true;
					continue;
				}
				if(curVoter.getmVote()<curVotes){
					needSort = true;
					continue;
				}
				findLuger = true;
			}
			if(findLuger && needSort){
				changPosition(index+1, startIndex);				
			}
		}
	}

	/**
	 * Swaps two entries in place. Each remove is followed by an add at the same index, so the size
	 * and all other entries stay put. Out-of-range or equal positions do nothing.
	 */
	private void changPosition(int srcPosition, int dstPosition){
		if(mVoterList == null)
			return;
		int size = mVoterList.size();
		if(srcPosition>=0 && srcPosition<size 
			&& dstPosition>=0 && dstPosition<size 
			&& srcPosition!=dstPosition){
			VoterInfo srcInfo = mVoterList.get(srcPosition);
			VoterInfo disInfo = mVoterList.get(dstPosition);
			mVoterList.remove(srcPosition);
			mVoterList.add(srcPosition, disInfo);
			mVoterList.remove(dstPosition);
			mVoterList.add(dstPosition, srcInfo);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mVoterList!=null? mVoterList.size(): 0;
	}

	@Override
	public VoterInfo getItem(int position) {
		// Out-of-range positions give null instead of throwing, which is how addVoterVotes ends
		// its upward walk.
		return mVoterList!=null && position>=0 && position<mVoterList.size() ? mVoterList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoterInfo voter = getItem(position);
		if(voter==null)
			return null;
		
		ViewHolder viewHolder= null;
		if(convertView==null){
			convertView = mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_popularize_voter_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.mIvHeaderView = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			viewHolder.mBtnVote = (Button) convertView.findViewById(R.id.btn_vote);
			viewHolder.mTvVotes = (TextView) convertView.findViewById(R.id.tv_votes);
			viewHolder.mVoterName = (TextView) convertView.findViewById(R.id.tv_item_name);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is tagged with the phone ID, the same key passed to load. The drawable is
		// cleared first so a recycled row never shows another voter's avatar.
		viewHolder.mIvHeaderView.setTag(voter.getmPhoneID());
		viewHolder.position = position;
		viewHolder.mIvHeaderView.setImageDrawable(new ColorDrawable(0));
		Bitmap bitmap = mLoad.load(voter.getmPlayerPicture(), voter.getmPhoneID(),0,0,mCallBack);
		if(bitmap!=null){
			// The bitmap is drawn as a circle sized from the ack_small dimension.
			CircleDrawable circleDraw = new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.ack_small));
			viewHolder.mIvHeaderView.setImageDrawable(circleDraw);			
		}
		// The ViewHolder, holding its current position, is the tag the click listener receives.
		viewHolder.mBtnVote.setTag(viewHolder);
		viewHolder.mBtnVote.setOnClickListener(mClickListener);
		viewHolder.mTvVotes.setText(voter.getmVote()+"票");
		viewHolder.mVoterName.setText(voter.getmPlayerName());
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView mIvHeaderView;
		public Button mBtnVote;
		public TextView mTvVotes;
		public TextView mVoterName;
		public int position;
	}
}
