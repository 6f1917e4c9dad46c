/*
 * Shows a checkable list of friends for sharing, with an avatar, nickname, sex icon and check mark
 * on each row. Which rows are checked is tracked as a list of positions in m_choseIndex. Callers
 * change it through addCheck and removeCheck, and getView also adds to it when a friend's nickname
 * or name is in the preset name list. getView then writes the result into each item's m_isCheck,
 * so getShareFriendInfo returns items whose flags match what was last drawn. Avatars come from
 * AsyncLoadImage, with the caller's callback passed along.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.ShareFriendInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class ShareFriendsAdapter extends BaseAdapter {

	private ArrayList<ShareFriendInfo> m_friendsList;
	/**
	 * Holds row positions, not friend objects, so the positions only make sense for the current
	 * list contents.
	 */
	private ArrayList<Integer> m_choseIndex;
	/**
	 * Names to be checked in advance. A friend is matched against it by either m_nickname or
	 * m_name.
	 */
	private ArrayList<String> mNameList;
	private LayoutInflater m_inflater;
	private AsyncLoadImage.CallBack m_callback;
	private AsyncLoadImage m_load;
	private Context mCon;

	public ShareFriendsAdapter(Context context, int partsize, ArrayList<ShareFriendInfo> friendsList,
			ArrayList<String> name, AsyncLoadImage.CallBack callback) {

		mCon = context;
		m_callback = callback;
		m_inflater = LayoutInflater.from(context);
		mNameList = name;
		this.setFriendsList(friendsList);
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		m_choseIndex = new ArrayList<Integer>();
	}

	/**
	 * A null argument becomes an empty list, so getCount and addFriendsList never have to deal
	 * with a null list.
	 */
	protected void setFriendsList(ArrayList<ShareFriendInfo> son) {

		if (son == null)
			m_friendsList = new ArrayList<ShareFriendInfo>();
		else
			m_friendsList = son;
	}

	public void addFriendsList(ArrayList<ShareFriendInfo> son) {

		if (son != null) {
			m_friendsList.addAll(son);
			notifyDataSetChanged();
		}
	}

	public void clearFriendsList() {

		// The checked positions are cleared along with the list because they refer to rows of the
		// old list. mNameList is kept, so matching names are checked again once new friends are
		// added.
		m_friendsList = new ArrayList<ShareFriendInfo>();
		m_choseIndex.clear();
		notifyDataSetChanged();
	}

	public void addCheck(int index) {

		m_choseIndex.add(index);
	}

	public void removeCheck(int index) {

		// The cast makes Java call remove(Object), which removes the value index. Without it,
		// remove(int) would drop the element at that position. For example, removeCheck(3) on [5,
		// 3] leaves [5].
		m_choseIndex.remove((Integer) index);
	}

	public ArrayList<ShareFriendInfo> getShareFriendInfo() {

		return m_friendsList;
	}

	@Override
	public int getCount() {

		return m_friendsList.size();
	}

	@Override
	public Object getItem(int pos) {

		return m_friendsList.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = null;
		ShareFriendInfo item = m_friendsList.get(pos);
		ViewHolder holder;
		if (item != null) {
			if (convertView == null) {
				convertView = m_inflater.inflate(MyReSources.getIdByName(mCon.getApplicationContext(), "layout",
						"ack_n_share_friends_item"), null);
				holder = new ViewHolder();
				holder.m_headImage = (ImageView) convertView.findViewById(R.id.iv_space_friends_logo);
				holder.m_nickname = (TextView) convertView.findViewById(R.id.tv_friends_name);
				holder.m_checkBtn = (ImageView) convertView.findViewById(R.id.btn_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar request is made only when the friend has a logo URL. The image view is
			// tagged with the item, and the item is also passed to load along with the callback.
			String urlstring = item.m_userLogo;
			Bitmap pic = null;
			if (urlstring != null) {
				holder.m_headImage.setTag(item);
				pic = m_load.load(urlstring, item, 0, 0, m_callback);
			}
			// The avatar is replaced only when load returns a bitmap right away. The bitmap is
			// wrapped in a CircleDrawable sized by the ack_small dimension.
			if (pic != null)
				holder.m_headImage.setImageDrawable(new CircleDrawable(pic, mCon.getResources().getDimension(
						R.dimen.ack_small)));
			// A null sex clears the icon, "m" shows the male icon, and any other value, including
			// an empty string, shows the female icon.
			if (item.m_sex == null) {
				holder.m_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if ("m".equals(item.m_sex)) {
				holder.m_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
			} else {
				holder.m_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
			}

			boolean isContains = false;
			// An existing check takes priority. Otherwise, a match in mNameList records the
			// position, so the friend stays checked on later redraws.
			if (m_choseIndex.contains(pos)) {
				isContains = true;
			} else if (mNameList.contains(item.m_nickname) || mNameList.contains(item.m_name)) {
				isContains = true;
				m_choseIndex.add(pos);
			}

			// Writing m_isCheck here keeps the item's flag in line with the drawn check mark, for
			// readers of getShareFriendInfo.
			if (isContains) {
				item.m_isCheck = 1;
				holder.m_checkBtn.setBackgroundResource(R.drawable.ack_account_frame_tick);
			} else {
				item.m_isCheck = 0;
				holder.m_checkBtn.setBackgroundResource(R.drawable.ack_share_frame_nocheck);
			}
			holder.m_nickname.setText(item.m_nickname);
			view = convertView;
		}
		return view;
	}

	private class ViewHolder {
		TextView m_nickname;
		ImageView m_headImage;
		ImageView m_checkBtn;
	}
}
