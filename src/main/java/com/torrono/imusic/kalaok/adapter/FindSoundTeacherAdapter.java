/*
 * Backs a pinned-header list that shows one of two lists from a QueryFindSoundTeacher result:
 * voted works by default, or teacher remarks once isTeacher(true) is set. getView reuses a
 * ViewHolder, hides every mode-specific view, then lets setWorksData or setTeacherData reveal and
 * fill the ones its mode needs. The host activity is the click listener for vote buttons and play
 * labels and reads the row from the ViewHolder stored as their tag; it is also the image-load
 * callback. Voting, header padding and the playing row are set from outside, and of these only
 * setHeadHeight triggers a redraw itself.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.PopularizeMainAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.QueryFindSoundTeacher;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.FindSoundTeacherRemarkInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

public class FindSoundTeacherAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper
{
	private PopularizeMainAct mCon;
	private QueryFindSoundTeacher mQPopularizeWorks;
	private AsyncLoadImage.CallBack m_callback;
	private AsyncLoadImage m_load;
	/**
	 * When false, vote buttons are hidden and carry no click listener.
	 */
	private boolean mPollAble = true;
	/**
	 * Starts as "vote" and is replaced only by a non-blank value other than the literal text
	 * "null".
	 */
	private String actType = "vote";

	private int height;
	private boolean isTeacher = false;
	/**
	 * -1 marks no playing row, since positions start at 0.
	 */
	private int playingPosition = -1;

	public FindSoundTeacherAdapter(PopularizeMainAct context, QueryFindSoundTeacher pWorks)
	{
		mCon = context;
		m_callback = context;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		setData(pWorks);
	}

	public void setData(QueryFindSoundTeacher pWorks)
	{
		mQPopularizeWorks = pWorks;
	}

	public void setIsPollAble(int is_vote, String actType)
	{
		// An is_vote of 0 enables voting; any other value, e.g. 1, disables it.
		if (is_vote == 0)
			mPollAble = true;
		else
			mPollAble = false;
		if (actType != null && !actType.trim().equals("") && !actType.trim().equals("null"))
			this.actType = actType.trim();
	}

	public void isTeacher(boolean isTeacher)
	{
		this.isTeacher = isTeacher;
	}

	public void setHeadHeight(int height)
	{
		this.height = height;
		// The refresh is needed because row 0 reads this height as its top padding in getView.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		if (mQPopularizeWorks != null)
		{
			// The count follows the mode: with 3 remarks and 10 works, isTeacher true gives 3 rows
			// and false gives 10.
			if(isTeacher) {
				return mQPopularizeWorks.teacher_remark_list == null ? 0 : mQPopularizeWorks.teacher_remark_list.size();
			}else {
				return mQPopularizeWorks.mWorksInfo == null ? 0 : mQPopularizeWorks.mWorksInfo.size();
			}
		} else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position)
	{
		// Uses the same mode switch as getCount, so positions refer to the list currently shown.
		return mQPopularizeWorks == null ? null : isTeacher ? mQPopularizeWorks.teacher_remark_list.get(position) : mQPopularizeWorks.mWorksInfo.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mCon).inflate(MyReSources.getIdByName(mCon.getApplicationContext(), "layout", "ack_act_home_search_listview_item"), null);
			holder = new ViewHolder();
			holder.img_icon = (ImageView) convertView.findViewById(R.id.home_search_item_icon);
			holder.tv_poll = (TextView) convertView.findViewById(R.id.popularize_item_poll_num);
			holder.tv_SongName = (TextView) convertView.findViewById(R.id.home_search_item_text_01);
			holder.tv_Singer = (TextView) convertView.findViewById(R.id.home_search_item_text_02);
			holder.btn_poll = (Button) convertView.findViewById(R.id.popularize_item_poll_btn);
			holder.teacher = (TextView) convertView.findViewById(R.id.find_sound_play_sound);
			holder.mMVTag = (ImageView) convertView.findViewById(R.id.tag_mv_05);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Views from both modes are hidden first, because a recycled row may come from the other
		// mode or from a video entry.
		holder.tv_poll.setVisibility(View.GONE);
		holder.teacher.setVisibility(View.GONE);
		holder.btn_poll.setVisibility(View.GONE);
		holder.mMVTag.setVisibility(View.INVISIBLE);
		if(isTeacher){
			setTeacherData(holder, position);
		}else{
			setWorksData(holder, position);
		}

		if (position == 0)
		{
			// Row 0 takes the header height as top padding; other rows copy their bottom padding
			// into the top, undoing the offset on a recycled former row 0.
			convertView.setPadding(convertView.getPaddingLeft(), height, convertView.getPaddingRight(), convertView.getPaddingBottom());
		} else
		{
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingBottom(), convertView.getPaddingRight(), convertView.getPaddingBottom());
		}
		return convertView;
	}

	private void setWorksData(ViewHolder holder, int position) {
		ArrayList<PopularizeWorksInfo> mWorksList = mQPopularizeWorks.mWorksInfo;
		holder.tv_poll.setVisibility(View.VISIBLE);


		// Storing the holder with its position as the tag lets the activity's click handler find
		// which row's button was pressed.
		holder.btn_poll.setTag(holder);
		holder.position = position;
		holder.btn_poll.setOnClickListener(mCon);
		holder.btn_poll.setVisibility(View.VISIBLE);
		// With voting off, the listener is also cleared so a recycled button cannot trigger a
		// vote.
		if (!mPollAble)
		{
			holder.btn_poll.setVisibility(View.GONE);
			holder.btn_poll.setOnClickListener(null);
		}

		PopularizeWorksInfo mWorksData = mWorksList.get(position);
		// Works icons go through getTagImageUrl, while teacher logos are loaded from their raw
		// URL.
		Bitmap icon = m_load.load(AppTools.getTagImageUrl(mWorksData.logo, 2), mWorksData, 0, 0, m_callback);
		holder.img_icon.setTag(mWorksData);
		holder.img_icon.setOnClickListener(iconClickListener);
		// Without a bitmap, a default icon is set so a recycled row drops its previous icon.
		if (icon != null)
			holder.img_icon.setImageDrawable(new CircleDrawable(icon, mCon.getResources().getDimension(R.dimen.ack_small)));
		else
			holder.img_icon.setImageResource(R.drawable.ack_home_listview_item_icon_s);
		holder.tv_SongName.setText(mWorksData.works_name);
		holder.tv_Singer.setText(mWorksData.name);
		// The vote count is followed by a fixed unit character.
		holder.tv_poll.setText(mWorksData.vote_count + "票");
		if (mWorksData.m_isVideo == 1)
		{
			holder.mMVTag.setVisibility(View.VISIBLE);
		}
	}

	private void setTeacherData(ViewHolder holder, int position) {
		ArrayList<FindSoundTeacherRemarkInfo> mWorksList = mQPopularizeWorks.teacher_remark_list;

		holder.teacher.setVisibility(View.VISIBLE);
		holder.teacher.setTag(holder);
		holder.position = position;
		holder.teacher.setOnClickListener(mCon);
		FindSoundTeacherRemarkInfo mWorksData = mWorksList.get(position);

		Bitmap icon = m_load.load(mWorksData.teacher_logo, mWorksData, 0, 0, m_callback);
		holder.img_icon.setTag(mWorksData);
		if (icon != null)
			holder.img_icon.setImageBitmap(icon);
		else
			holder.img_icon.setImageResource(R.drawable.ack_home_listview_item_icon_s);
		// The title combines the remark's name and works_name; the second line shows the grade.
		holder.tv_SongName.setText("给" + mWorksData.name + "《" + mWorksData.works_name + "》");
		holder.tv_Singer.setText("打" + mWorksData.grade + "分");
		holder.teacher.setText(mWorksData.minute_time + "''");

		// The play icon is set first so a recycled row loses a stop icon, then only the row
		// matching playingPosition shows stop.
		holder.teacher.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_find_sound_item_btn_play, 0);
		if(position == playingPosition) {
			holder.teacher.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_find_sound_item_btn_stop, 0);
		}
	}

	public class ViewHolder
	{
		public ImageView img_icon;
		public TextView tv_SongName;
		public TextView tv_Singer;
		public TextView tv_poll;
		public Button btn_poll;
		public TextView teacher;
		public int position;
		public ImageView mMVTag;
	}

	private View.OnClickListener iconClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only works entries open a user zone; in teacher mode the icon may keep this listener
			// from a recycled works row, but its remark tag fails the check and the tap does
			// nothing.
			if (v.getTag() != null && v.getTag() instanceof PopularizeWorksInfo)
			{
				PopularizeWorksInfo info = (PopularizeWorksInfo) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", info.user_id);

				// The user zone window is opened with the entry's user_id under "key_user_id".
				Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_UZoneAct.class, bundle);
			}
		}
	};

	@Override
	public int getPinnedHeaderState(int position)
	{
		return position == 0 ? 2 : 0;
	}

	@Override
	public void configurePinnedHeader(HeadView v, int position)
	{

	}

	@Override
	public void onSizeChanged()
	{

	}

	/**
	 * 设置正在播放第几个音乐
	 * @param position
	 * 			第几个音乐
	 */
	public void setPlayingPos(int position){
		// Does not notify the adapter, so the play and stop icons change only after the caller
		// refreshes the list.
		playingPosition =position;
	}

	/**
	 * 获取正在播放第几个音乐
	 * @return
	 * 			index
	 */
	public int getPlayingPos(){
		return playingPosition;
	}
}
