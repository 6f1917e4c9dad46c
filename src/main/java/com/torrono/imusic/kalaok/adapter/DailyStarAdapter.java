/*
 * Feeds a pinned-header list with rows built from the board_list of a DailyStarInfo, using one of
 * two layouts chosen by the public isNewStar flag. In new-star mode, row 0 is filled as the
 * featured entry by initDailyStar and later rows as works by initWorks; otherwise every row goes
 * through initOldStar. Each filler looks up its views by id, hides the video tag, then fills text
 * and the author icon from the MainBoardInfo at that index, loading icons through the shared
 * AsyncLoadImage. Rows only get content after setDailyStarInfo; with no info or no list the count
 * is zero.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.DailyStarAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.DailyStarInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.DailyStarListViewItem;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

public class DailyStarAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper
{
	private DailyStarInfo mDailyStarInfo;
	private DailyStarAct mCon;

	private int mScreenWidth;
	private AsyncLoadImage m_load;
	/**
	 * Read on every getView call, both to pick the item layout and to pick the filler, so the two
	 * always match for a given row.
	 */
	public boolean isNewStar = true;
	/**
	 * Top padding given to row 0 only.
	 */
	private int mHeight;

	public DailyStarAdapter(DailyStarAct context, int height, int width)
	{
		mHeight = height;
		mCon = context;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		mScreenWidth = width;
	}

	public void setDailyStarInfo(DailyStarInfo d)
	{
		mDailyStarInfo = d;
	}

	@Override
	public int getCount()
	{
		return mDailyStarInfo == null || mDailyStarInfo.board_list == null ? 0 : mDailyStarInfo.board_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getPinnedHeaderState(int position)
	{
		return position == 0 ? 2 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DailyStarListViewItem item = null;
		if (convertView == null) {
			item = new DailyStarListViewItem(mCon);
		} else {
			// A recycled row is reached through its convert view's tag, which is expected to hold
			// the DailyStarListViewItem that built it.
			item = (DailyStarListViewItem) convertView.getTag();
		}

		// The layout returned here must contain the ids the chosen filler below looks up, since
		// each filler finds its views by id without null checks.
		View lo = item.getView(position, isNewStar);

		if (isNewStar)
		{
			if (position == 0)
			{
				initDailyStar(lo);
			} else
			{
				initWorks(lo, position);
			}
		} else
		{
			initOldStar(lo, position);
		}

		// Row 0 gets mHeight as top padding; other rows copy their bottom padding into the top,
		// which also undoes the offset when a former row 0 view is recycled.
		if (position == 0)
		{
			lo.setPadding(lo.getPaddingLeft(), mHeight, lo.getPaddingRight(), lo.getPaddingBottom());
		} else
		{
			lo.setPadding(lo.getPaddingLeft(), lo.getPaddingBottom(), lo.getPaddingRight(), lo.getPaddingBottom());
		}
		return lo;
	}

	private void initDailyStar(View loDailyStar)
	{
		ImageView mMVTag = (ImageView) loDailyStar.findViewById(R.id.tag_mv_03);
		// The video tag starts hidden and is shown only when m_isVideo is 1, so a recycled row
		// never keeps the tag of a previous entry.
		mMVTag.setVisibility(View.INVISIBLE);

		TextView userName = (TextView) loDailyStar.findViewById(R.id.daily_star_user_name);
		TextView playedTimes = (TextView) loDailyStar.findViewById(R.id.daily_star_listened_times);
		TextView flowerNums = (TextView) loDailyStar.findViewById(R.id.daily_star_flowers);
		TextView worksName = (TextView) loDailyStar.findViewById(R.id.daily_star_works_name);
		ImageView userIcon = (ImageView) loDailyStar.findViewById(R.id.daily_star_user_icon);

		if (mDailyStarInfo != null && mDailyStarInfo.board_list != null)
		{
			// The featured entry is taken from index 0 of board_list, regardless of the position
			// passed to getView.
			MainBoardInfo d = mDailyStarInfo.board_list.get(0);

			userName.setText(d.m_authorNickname);
			playedTimes.setText(d.m_listenCount + "");
			flowerNums.setText(d.m_flowerCount + "");
			worksName.setText(d.m_songname);

			if (d.m_isVideo == 1)
			{
				mMVTag.setVisibility(View.VISIBLE);
			}

			// When load returns null, a transparent drawable replaces whatever image a recycled
			// row was showing.
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(d.m_authorLogo, 0), d, 0, 0, mCon);
			userIcon.setTag(d);
			if (bitmap != null)
			{
				userIcon.setImageBitmap(bitmap);
			} else
			{
				userIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

			// Any value starting with "f" gets the female marker; every other value, including an
			// empty one, gets the male marker.
			if (d.m_authorSex.startsWith("f"))
			{
				userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
			} else
			{
				userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);

			}
		}
	}

	private void initWorks(View loWorks, int position)
	{
		ImageView mMVTag = (ImageView) loWorks.findViewById(R.id.tag_mv_02);
		mMVTag.setVisibility(View.INVISIBLE);
		TextView worksName;
		TextView uploadTime;// 上传时间
		TextView listened;// 播放次数
		TextView flowers;// 赞花数
		ImageView mUserIcon;

		worksName = (TextView) loWorks.findViewById(R.id.n_musicp_item_wname);
		uploadTime = (TextView) loWorks.findViewById(R.id.n_musicp_item_utime);// upload time
		mUserIcon = (ImageView) loWorks.findViewById(R.id.n_musicp_item_icon);
		View focus = loWorks.findViewById(R.id.n_musicp_item_level_01);
		focus.setVisibility(View.GONE);

		listened = (TextView) loWorks.findViewById(R.id.n_musicp_item_listener_01);
		flowers = (TextView) loWorks.findViewById(R.id.n_musicp_item_flower_01);
		// Taps on the icon go to the activity, which can read the row's MainBoardInfo from the tag
		// set below.
		mUserIcon.setOnClickListener(mCon);
		// Index guard: with 5 entries, positions 0 to 4 are filled and any other position leaves
		// the views as inflated or recycled.
		if (mDailyStarInfo != null && mDailyStarInfo.board_list != null && position <= mDailyStarInfo.board_list.size() - 1)
		{
			MainBoardInfo d = mDailyStarInfo.board_list.get(position);
			worksName.setText(d.m_songname);
			// Only the text before the first space is shown, e.g. "A B" becomes "A"; a stamp
			// without a space is shown whole.
			uploadTime.setText(d.time_stamp.split(" ")[0]);
			listened.setText(d.m_listenCount + "");
			flowers.setText(d.m_flowerCount + "");

			if (d.m_isVideo == 1)
			{
				mMVTag.setVisibility(View.VISIBLE);
			}

			Bitmap icon = m_load.load(AppTools.getTagImageUrl(d.m_authorLogo, 2), d, 0, 0, mCon);
			mUserIcon.setTag(d);
			if (icon != null)
			{
				// The bitmap is wrapped in a CircleDrawable whose size comes from the ack_small
				// dimension.
				mUserIcon.setImageDrawable(new CircleDrawable(icon, mCon.getResources().getDimension(R.dimen.ack_small)));
			}
		}
	}

	private void initOldStar(View loOld, int position)
	{
		ImageView mMVTag = (ImageView) loOld.findViewById(R.id.tag_mv);
		mMVTag.setVisibility(View.INVISIBLE);
		TextView worksName;
		TextView upLoadTime;// 上传时间
		TextView userName;
		TextView playedTimes;// 播放次数
		TextView flowerNums;// 赞花数
		ImageView userIcon;

		View lv = loOld.findViewById(R.id.n_level);
		lv.setVisibility(View.GONE);

		userName = (TextView) loOld.findViewById(R.id.n_user_name);
		playedTimes = (TextView) loOld.findViewById(R.id.n_listened);
		flowerNums = (TextView) loOld.findViewById(R.id.n_flowers);
		worksName = (TextView) loOld.findViewById(R.id.n_works_name);
		upLoadTime = (TextView) loOld.findViewById(R.id.n_upload_time);
		userIcon = (ImageView) loOld.findViewById(R.id.n_user_icon);
		userIcon.setOnClickListener(mCon);

		if (mDailyStarInfo != null && mDailyStarInfo.board_list != null && position <= mDailyStarInfo.board_list.size() - 1)
		{
			MainBoardInfo d = mDailyStarInfo.board_list.get(position);
			userName.setText(d.m_authorNickname);
			playedTimes.setText(d.m_listenCount + "");
			flowerNums.setText(d.m_flowerCount + "");
			worksName.setText(d.m_songname);
			// The full time_stamp is shown here, unlike initWorks, which cuts it at the first
			// space.
			upLoadTime.setText(d.time_stamp);

			if (d.m_isVideo == 1)
			{
				mMVTag.setVisibility(View.VISIBLE);
			}

			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(d.m_authorLogo, 2), d, 0, 0, mCon);
			userIcon.setTag(d);
			if (bitmap != null)
			{
				userIcon.setImageDrawable(new CircleDrawable(bitmap, mCon.getResources().getDimension(R.dimen.ack_small)));
			} else
			{
				userIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}

	/**
	 * Both header hooks are empty, so the pinned header is left as it is when rows scroll.
	 */
	@Override
	public void configurePinnedHeader(HeadView v, int position)
	{

	}

	@Override
	public void onSizeChanged()
	{
	}

}
