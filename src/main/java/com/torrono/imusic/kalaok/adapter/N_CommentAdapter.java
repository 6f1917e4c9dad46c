/*
 * Backs a list of comments in which each row shows the time, the commenter's nick name, the text,
 * the reply count and a round avatar fetched through the shared AsyncLoadImage. The adapter holds
 * the list and is also the click listener for both the row and its avatar, telling them apart by
 * the view tag. A row click, tagged with an Integer position, opens the reply screen for that
 * comment. An avatar click, tagged with a CommentInfo, opens a user space. setData, addData,
 * removeOneData and clearData change the list and then refresh, which also turns image loading
 * back on; setLoadImage(false) keeps avatars blank only until the next refresh.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_CommentRelpayAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_CommentAdapter extends BaseAdapter implements OnClickListener {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<CommentInfo> mCommentList;
	AsyncLoadImage mLoad;
	/**
	 * When false, getView leaves every avatar transparent and never calls the loader; each
	 * notifyDataSetChanged sets it back to true.
	 */
	boolean m_isLoadImage = true;
	AsyncLoadImage.CallBack mCallBack;

	public N_CommentAdapter(Context context, ArrayList<CommentInfo> commentList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCallBack = callBack;
		mLoad = load;
		initData(commentList);
	}

	/**
	 * 初始化数据
	 * @param worksList
	 */
	private void initData(ArrayList<CommentInfo> worksList) {
		// A null list becomes an empty one so getCount and getItem never see null; a non-null list
		// is stored by reference, so the caller's later changes to it reach the adapter.
		if (worksList == null) {
			mCommentList = new ArrayList<CommentInfo>();
		} else {
			mCommentList = worksList;
		}
	}

	public void setData(ArrayList<CommentInfo> worksList) {
		if (worksList == null) {
			mCommentList = new ArrayList<CommentInfo>();
		} else {
			mCommentList = worksList;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<CommentInfo> worksList) {
		if (worksList != null) {
			// Appends into whatever list is held, which may be the caller's own list passed to the
			// constructor or setData.
			mCommentList.addAll(worksList);
			notifyDataSetChanged();
		}
	}

	public void removeOneData(int position) {
		// position must lie in 0..size-1, otherwise ArrayList.remove throws.
		mCommentList.remove(position);
		notifyDataSetChanged();
	}

	// 清空数据
	public void clearData() {
		mCommentList = new ArrayList<CommentInfo>();
		notifyDataSetChanged();
	}

	public void setLoadImage(boolean isLoadImage) {
		this.m_isLoadImage = isLoadImage;
	}

	@Override
	public void notifyDataSetChanged() {
		// Resetting here means any data change shows avatars again after setLoadImage(false).
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public CommentInfo getItem(int position) {
		// A position at or past the end yields null, which getView and onClick both test for.
		return position >= mCommentList.size() ? null : mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		CommentInfo commentInfo = getItem(position);
		if (null == commentInfo) {
			// With no item, no row view is built and null is returned.
			return view;
		}
		if (null == convertView) {
			// Only a freshly inflated row gets its avatar squared; recycled rows keep that size.
			convertView = mInflater.inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_commment_item"), null);
			// 设置头像
			ImageButton ibHead = (ImageButton) convertView.findViewById(R.id.ib_head);
			AppTools.measureView(ibHead);
			// 根据高度，调整一下长度，强制一下正方形
			int headHeight = ibHead.getMeasuredHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ibHead.getLayoutParams();
			// Width is forced to the measured height, so a measured height of 96 px gives a 96 x
			// 96 avatar.
			params.width = headHeight;
			params.height = headHeight;
			ibHead.setLayoutParams(params);
		}

		// 设置评论时间
		CommonUI.setTextViewString(convertView, R.id.tv_time, CommonTools.dateFormat(commentInfo.m_time_stamp, null));
		// 设置评论人昵称
		CommonUI.setTextViewString(convertView, R.id.tv_singer_name, commentInfo.m_comment_user_nick_name);
		// 设置评论内容
		CommonUI.setTextViewString(convertView, R.id.tv_content, commentInfo.m_comment_text);
		// 设置评论数目
		CommonUI.setTextViewString(convertView, R.id.tv_comment,
				commentInfo.m_reply_count + "");

		// 设置头像
		ImageButton ibHead = (ImageButton) convertView.findViewById(R.id.ib_head);
		// A transparent placeholder is set first so a recycled row does not keep the previous
		// comment's avatar when no bitmap is ready.
		Drawable drawable = new ColorDrawable(0x0);
		ibHead.setImageDrawable(drawable);
		// onClick reads this CommentInfo tag to tell an avatar tap from a row tap.
		ibHead.setTag(commentInfo);
		ibHead.setOnClickListener(this);
		if (m_isLoadImage) {
			// The logo URL goes through getTagImageUrl with 2, and the CommentInfo is passed along
			// with mCallBack; a null result leaves the placeholder showing.
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(commentInfo.m_comment_user_logo, 2), commentInfo,
					0, 0, mCallBack);
			if (null != bitmap) {
				drawable = new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.ack_small));
				ibHead.setImageDrawable(drawable);
			}
		}

		// An Integer tag marks the whole row; onClick maps it back through getItem.
		convertView.setTag(position);
		convertView.setOnClickListener(this);

		view = convertView;

		return view;
	}

	/**
	 * 点击条目进入评论详情，点击头像进入个人空间
	 */
	@Override
	public void onClick(View view) {
		Object obj = view.getTag();
		if (null != obj && obj instanceof Integer) {
			// 取整个item的点击事件，进入评论详情
			Integer position = (Integer) obj;

			CommentInfo comInfo = getItem(position);
			if (null != comInfo) {
				Intent intent = new Intent(mContext, N_CommentRelpayAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("key_comment_id", comInfo.m_comment_id);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}

		} else if (null != obj && obj instanceof CommentInfo) {
			// 取头像点击事件，进入个人空间
			CommentInfo info = (CommentInfo) obj;
			String userID = info.m_comment_user_id;
			// The constructor's context must be an Activity, or this cast throws.
			gotoUserSpace((Activity) mContext, userID);
		}
	}

	/**
	 * @param act
	 * @param userID
	 */
	private void gotoUserSpace(Activity act, String userID) {
		// A null id does nothing; the user's own id opens MainActivity with MENU_KEY 22, also
		// stored via setMenuBundle; any other id opens N_UZoneAct with key_user_id.
		if (null == userID) {
			return;
		}
		String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
		if (null != myUserID && myUserID.equals(userID)) {
			// 进入我的空间
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", 22);
			Home.getInstance(act).setMenuBundle(bundle);
			Home.getInstance(mContext).getHomeView()
					.appShowWindow((Activity) mContext, MainActivity.class, bundle);
		} else {
			// 进入别人空间
			Bundle bundle = new Bundle();
			bundle.putString("key_user_id", userID);
			Home.getInstance(mContext).getHomeView()
					.appShowWindow((Activity) mContext, N_UZoneAct.class, bundle);
		}
	}
}
