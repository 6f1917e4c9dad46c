/*
 * Backs the list of replies to one comment and builds rows the same way as the comment list, with
 * a few differences. It inflates the same item layout but hides its reply-count block. It prefixes
 * a reply's text with the nick name of the user being answered. Row clicks go to the listener
 * supplied by the caller. The adapter itself only handles avatar taps, which open the replier's
 * own space or another user's space. List changes refresh the view and re-enable avatar loading,
 * as setLoadImage(false) lasts only until the next refresh.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_CommentReplyAdapter extends BaseAdapter implements OnClickListener {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<ReplyCommentInfo> mCommentList;
	AsyncLoadImage mLoad;
	/**
	 * When false, getView leaves avatars transparent and skips the loader; notifyDataSetChanged
	 * sets it back to true.
	 */
	boolean m_isLoadImage = true;
	AsyncLoadImage.CallBack mCallBack;
	/**
	 * Receives row clicks; each row view is tagged with its Integer position for it to read.
	 */
	OnClickListener mListener;

	public N_CommentReplyAdapter(Context context, ArrayList<ReplyCommentInfo> commentList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack, OnClickListener listener) {
		mContext = context;
		mListener = listener;
		mInflater = LayoutInflater.from(context);
		mCallBack = callBack;
		mLoad = load;
		initData(commentList);
	}

	/**
	 * 初始化数据
	 * @param worksList
	 */
	private void initData(ArrayList<ReplyCommentInfo> worksList) {
		// A null list becomes an empty one; otherwise the caller's list is held by reference, not
		// copied.
		if (worksList == null) {
			mCommentList = new ArrayList<ReplyCommentInfo>();
		} else {
			mCommentList = worksList;
		}
	}

	public void setData(ArrayList<ReplyCommentInfo> worksList) {
		if (worksList == null) {
			mCommentList = new ArrayList<ReplyCommentInfo>();
		} else {
			mCommentList = worksList;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<ReplyCommentInfo> worksList) {
		if (worksList != null) {
			// Appends into the held list, which may be the caller's own list.
			mCommentList.addAll(worksList);
			notifyDataSetChanged();
		}
	}

	public void removeOneData(int position) {
		// position must be within 0..size-1, otherwise ArrayList.remove throws.
		mCommentList.remove(position);
		notifyDataSetChanged();
	}

	// 清空数据
	public void clearData() {
		mCommentList = new ArrayList<ReplyCommentInfo>();
		notifyDataSetChanged();
	}

	public void setLoadImage(boolean isLoadImage) {
		this.m_isLoadImage = isLoadImage;
	}

	@Override
	public void notifyDataSetChanged() {
		// Turns loading back on so any data change shows avatars again.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public ReplyCommentInfo getItem(int position) {
		// A position at or past the end returns null, and getView then returns a null view.
		return position >= mCommentList.size() ? null : mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		ReplyCommentInfo replyCommentInfo = getItem(position);
		if (null == replyCommentInfo) {
			return view;
		}
		if (null == convertView) {
			// Set-up below runs only for new rows; recycled rows keep the square avatar and the
			// hidden count block.
			convertView = mInflater.inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_commment_item"), null);
			// 设置头像
			ImageButton ibHead = (ImageButton) convertView.findViewById(R.id.ib_head);
			AppTools.measureView(ibHead);
			// 根据高度，调整一下长度，强制一下正方形
			int headHeight = ibHead.getMeasuredHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ibHead.getLayoutParams();
			params.width = headHeight;
			params.height = headHeight;
			ibHead.setLayoutParams(params);

			LinearLayout count_layout = (LinearLayout) convertView.findViewById(R.id.layout_comment_count);
			// INVISIBLE rather than GONE keeps the block's space, so the row layout matches the
			// comment list.
			count_layout.setVisibility(View.INVISIBLE);
		}

		// 设置评论时间
		CommonUI.setTextViewString(convertView, R.id.tv_time, CommonTools.dateFormat(replyCommentInfo.m_time_stamp, null));
		// 设置评论人昵称
		CommonUI.setTextViewString(convertView, R.id.tv_singer_name, replyCommentInfo.m_reply_user_nick_name);
		// 设置评论内容或者评论回复
		String replyTargetNickName = replyCommentInfo.m_reply_target_nickname;
		String commentText = "";
		// An empty target, by AppTools.isNull, or the literal "null" in any case shows the bare
		// text; otherwise target "X" and text "ok" give "回复X:  ok".
		if (AppTools.isNull(replyTargetNickName) || "null".equalsIgnoreCase(replyTargetNickName)) {
			commentText = replyCommentInfo.m_reply_text;

			CommonUI.setTextViewString(convertView, R.id.tv_content, commentText);
		} else {
			commentText = "回复" + replyCommentInfo.m_reply_target_nickname + ":  " + replyCommentInfo.m_reply_text;

			CommonUI.setTextViewString(convertView, R.id.tv_content, commentText);
		}

		// 设置头像
		ImageButton ibHead = (ImageButton) convertView.findViewById(R.id.ib_head);
		// A transparent placeholder clears any avatar left from a recycled row when no bitmap is
		// returned.
		Drawable drawable = new ColorDrawable(0x0);
		ibHead.setImageDrawable(drawable);
		// onClick relies on this ReplyCommentInfo tag to find whose space to open.
		ibHead.setTag(replyCommentInfo);
		ibHead.setOnClickListener(this);
		if (m_isLoadImage) {
			// A null bitmap leaves the placeholder; mCallBack and the item are handed to the
			// loader with the logo URL from getTagImageUrl with 2.
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(replyCommentInfo.m_reply_user_logo, 2), replyCommentInfo,
					0, 0, mCallBack);
			if (null != bitmap) {
				drawable = new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.ack_small));
				ibHead.setImageDrawable(drawable);
			}
		}

		convertView.setTag(position);
		// Row taps bypass this adapter's onClick and go to the caller's listener.
		convertView.setOnClickListener(mListener);

		view = convertView;

		return view;
	}

	/**
	 * 点击头像，进入个人空间
	 */
	@Override
	public void onClick(View view) {
		Object obj = view.getTag();
		// Only avatar taps carry a ReplyCommentInfo tag, so row tags are ignored here.
		if (null != obj && obj instanceof ReplyCommentInfo) {
			// 取头像点击事件，进入个人空间
			ReplyCommentInfo info = (ReplyCommentInfo) obj;
			String userID = info.m_reply_user_id;
			// The constructor's context must be an Activity for this cast.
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
