/*
 * Backs a list of chat conversations, one ChatUsrInfo per row, where each row is a swipeable
 * SlideView_02 with a delete view. getView inflates or recycles a row through ViewHolder and fills
 * in the name, unread count, time, last message, warning icon and avatar. It also tags the
 * clickable views so the single shared click listener can tell rows apart. The anonymous
 * slideListener keeps at most one row's menu open, tracking it in mOpenedSlideView and mOpenedPos,
 * and setData resets that position whenever the list is replaced. Avatars come from
 * AsyncLoadImage, which receives the caller's callback for bitmaps that are not ready on the first
 * call.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener mClickListener;
	private AsyncLoadImage mLoadImg;
	private AsyncLoadImage.CallBack mCallBack;
	
	/**
	 * Position whose slide menu is open, or -1 for none; it is set from ViewHolder.pos when a menu
	 * opens and compared with the bound position in getView.
	 */
	private int mOpenedPos = -1;
	private SlideView_02 mOpenedSlideView;
	private List<ChatUsrInfo> data = new ArrayList<ChatUsrInfo>();
	
	public ChatRecordAdapter(Context context, View.OnClickListener listener, AsyncLoadImage.CallBack callBack) {
		mContext = context;
		mClickListener = listener;
		mInflater = LayoutInflater.from(mContext);
		mLoadImg = new AsyncLoadImage(mContext);
		mCallBack = callBack;
	}
	
	/**
	 * Empties the previous list object before taking the caller's list by reference, so later
	 * edits to that list appear after the next notify; the open position is dropped because it may
	 * not exist in the new data.
	 */
	public void setData(List<ChatUsrInfo> data) {
		if (this.data != null) {
			this.data.clear();
		}
		this.data = data;
		mOpenedPos = -1;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public SlideView_02 getOpenedView() {
		return mOpenedSlideView;
	}

	/**
	 * Receives open and close events from every row's SlideView_02; getView registers it once for
	 * each newly inflated row.
	 */
	SlideView_02.SlideListener slideListener = new SlideView_02.SlideListener() {
		@Override
		public void isOpen(Object tar) {
			// 是当前打开的关闭
			if (null != mOpenedSlideView && mOpenedSlideView != tar) {
				mOpenedSlideView.openMenu(false);
			}
			
			// The row's tag is its ViewHolder, set in getView, so pos gives the adapter position
			// of the row that just opened.
			mOpenedSlideView = (SlideView_02) tar;
			mOpenedPos = ((ViewHolder)mOpenedSlideView.getTag()).pos;
		}

		@Override
		public void isClose(Object tar) {
			// Only a close from the tracked row clears the state; a close from another row, such
			// as the one closed in isOpen, leaves it untouched.
			if (mOpenedSlideView == tar) {
				mOpenedSlideView = null;
				mOpenedPos = -1;
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SlideView_02 slideView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
				MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_item_chat_record"), null);
			slideView = (SlideView_02) convertView;
			slideView.setSlideListener(slideListener);
			holder.mChatItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_item_layout);
			holder.mUsrIconIv = (ImageView) convertView.findViewById(R.id.iv_chat_usr_icon);
			holder.mNotReadTv = (TextView) convertView.findViewById(R.id.tv_not_read_num);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_chat_person_name);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_chat_record_time);
			holder.mWarningIv = (ImageView) convertView.findViewById(R.id.iv_chat_warning_icon);
			holder.mLastMsgTv = (TextView) convertView.findViewById(R.id.tv_chat_last_record);
			holder.mDelView = convertView.findViewById(R.id.n_sideview_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			slideView = (SlideView_02) convertView;
		}
		holder.pos = position;
		// A recycled view bound to the open position becomes the tracked view again, because the
		// earlier view object may now be showing a different row.
		if (mOpenedPos == position){
			slideView.openMenuNow(true);
			mOpenedSlideView = slideView;
		}
		slideView.openMenuNow(false);
		ChatUsrInfo info = data.get(position);
		// A count of 0 or less hides the badge; a count of 3 shows the text 3.
		if(info.getmNotReadNum() > 0){
			holder.mNotReadTv.setVisibility(View.VISIBLE);
			holder.mNotReadTv.setText(new StringBuilder(String.valueOf(info.getmNotReadNum())).toString());
		}else{
			holder.mNotReadTv.setVisibility(View.GONE);
		}
		holder.mNameTv.setText(info.getmUsrName());
		holder.mTimeTv.setText(CommonTools.dateFormatChat(info.getmLastMsgDate(), 
				info.getmLastMsgDate(), 1));
		// Type 0 shows its content as plain text; any other type shows a fixed voice label instead
		// of the content.
		if(info.getmLastMsgType()==0){
			holder.mLastMsgTv.setText(info.getmLastMsgContent());
		}else{
			holder.mLastMsgTv.setText("[语音]");
		}
		// Only status 2 hides the warning icon; every other status shows it.
		if(info.getmLastMsgStatus()==2){
			holder.mWarningIv.setVisibility(View.GONE);
		}else{
			holder.mWarningIv.setVisibility(View.VISIBLE);
		}
		holder.mUsrIconIv.setTag(info);
		// The image is cleared whenever no bitmap is ready, so a recycled row never keeps another
		// user's avatar; load receives info and mCallBack, and the icon is tagged with that same
		// info object.
		if(info.getmUsrLogo()!=null){
			Bitmap bm = mLoadImg.load(AppTools.getTagImageUrl(info.getmUsrLogo(), 2),
					info, 0, 0, mCallBack); 
			if (bm != null) {
				holder.mUsrIconIv.setImageDrawable(new CircleDrawable(bm,
						mContext.getResources().getDimension(R.dimen.ack_small)));
			}else{
				holder.mUsrIconIv.setImageDrawable(null);
			}
		}else{
			holder.mUsrIconIv.setImageDrawable(null);
		}
		// The delete view carries the user id, the row layout carries id, name and logo under
		// separate tag keys, and the icon carries the whole info, so the shared listener can act
		// on whichever view was clicked.
		holder.mDelView.setTag(info.getmUsrId());
		holder.mChatItemLayout.setTag(R.id.ack_usr_id_tag, info.getmUsrId());
		holder.mChatItemLayout.setTag(R.id.ack_usr_name_tag, info.getmUsrName());
		holder.mChatItemLayout.setTag(R.id.ack_usr_logo_tag, info.getmUsrLogo());
		holder.mDelView.setOnClickListener(mClickListener);
		holder.mChatItemLayout.setOnClickListener(mClickListener);
		holder.mUsrIconIv.setOnClickListener(mClickListener);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout mChatItemLayout;
		ImageView mUsrIconIv;
		TextView mNotReadTv;
		TextView mNameTv;
		TextView mTimeTv;
		TextView mLastMsgTv;
		View mDelView;
		ImageView mWarningIv;
		int pos;
	}

}
