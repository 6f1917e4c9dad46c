/*
 * Binds N_WorksInfo entries to play-list rows using a ViewHolder. Each row shows the user name, a
 * formatted upload time, a grade name, a listen count, a flower count, a round avatar and an MV
 * tag. The avatar is sized once from the ack_small dimension. Avatar taps go to the supplied
 * listener, which finds the work through the N_WorksInfo set as the avatar's tag. getItem always
 * returns null and getItemId always returns 0, so the view tag is the only way to reach a row's
 * data.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_WorksPlayAdapter extends BaseAdapter {

	private ArrayList<N_WorksInfo> mWorksList;
	private Context mContext;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mClickListener;
	private AsyncLoadImage m_load;
	/**
	 * Avatar side in pixels, taken from the ack_small dimension and truncated to int; for example,
	 * 40.5 becomes 40.
	 */
	private int height;

	public N_WorksPlayAdapter(Context con, ArrayList<N_WorksInfo> list,
			AsyncLoadImage.CallBack back, View.OnClickListener listener) {
		mContext = con;
		mCallBack = back;
		mClickListener = listener;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(con);
		initData(list);
		height = (int) con.getResources().getDimension(R.dimen.ack_small);
	}

	/**
	 * Public, but it does not call notifyDataSetChanged, so a caller that replaces the list must
	 * refresh the view itself.
	 */
	public void initData(ArrayList<N_WorksInfo> list) {
		if (list == null) {
			mWorksList = new ArrayList<N_WorksInfo>();
		} else {
			mWorksList = list;
		}
	}

	@Override
	public int getCount() {
		return mWorksList == null ? 0 : mWorksList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; click handlers read the item from the avatar tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The holder and the avatar's click listener are set up only once per inflated view.
		// Recycled views reuse both through the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(),
							"layout",
							"ack_n_music_play_listitem"), null);
			holder = new ViewHolder();
			holder.mUerIcon = (ImageView) convertView
					.findViewById(R.id.n_musicp_item_icon);
			holder.mUerIcon.setOnClickListener(mClickListener);
			holder.mWorksName = (TextView) convertView
					.findViewById(R.id.n_musicp_item_wname);
			holder.mUploadTime = (TextView) convertView
					.findViewById(R.id.n_musicp_item_utime);
			holder.mLevel = (TextView) convertView
					.findViewById(R.id.n_musicp_item_level_01);
			holder.mListener = (TextView) convertView
					.findViewById(R.id.n_musicp_item_listener_01);
			holder.mExp = (TextView) convertView
					.findViewById(R.id.n_musicp_item_flower_01);
			holder.mTagMV = (ImageView) convertView
					.findViewById(R.id.tag_mv_02);
			// Forces the avatar to a square of the precomputed side length.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mUerIcon
					.getLayoutParams();
			params.width = height;
			params.height = height;
			holder.mUerIcon.setLayoutParams(params);
			convertView.setBackgroundResource(R.drawable.ack_n_menu_selector_w);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// There is no bounds check. A null element skips binding, so a recycled view keeps the old
		// row's content.
		N_WorksInfo info = mWorksList.get(position);
		if (info != null) {
			// The MV tag is shown only when if_mv equals 1.
			holder.mTagMV.setVisibility(View.INVISIBLE);
			if (info.if_mv == 1) {
				holder.mTagMV.setVisibility(View.VISIBLE);
			}
			holder.mWorksName.setText(info.mNickname);
			holder.mUploadTime.setText(CommonTools
					.dataFormat(info.mTimeStamp));
			// StringBuilder.append turns numbers into decimal text and a null value into "null".
			holder.mLevel.setText(new StringBuilder().append(info.mGradeName)
					.toString());
			holder.mListener.setText(new StringBuilder().append(
					info.mListenCount).toString());
			holder.mExp.setText(new StringBuilder()
					.append(info.mFlowerCount).toString());
			// The work object itself is passed to the loader alongside the callback.
			Bitmap bitmap = m_load.load(
					AppTools.getTagImageUrl(info.mAuthorLogo, 2), info, 0, 0,
					mCallBack);
			// The tag is reset on every bind so the avatar listener sees this row's work, not a
			// recycled one.
			holder.mUerIcon.setTag(info);
			if (bitmap != null) {
				holder.mUerIcon.setImageDrawable(new CircleDrawable(bitmap,
						mContext.getResources().getDimension(R.dimen.ack_small)));
			} else {
				// With no bitmap yet, the avatar is cleared so the previous row's image does not
				// linger.
				holder.mUerIcon.setImageDrawable(new ColorDrawable(
						Color.TRANSPARENT));
			}
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView mUerIcon;
		public TextView mWorksName;
		public TextView mUploadTime;
		public TextView mLevel;
		public TextView mListener;
		public TextView mExp;
		public ImageView mTagMV;
	}
}
