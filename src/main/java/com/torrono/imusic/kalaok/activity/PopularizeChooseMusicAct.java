/*
 * Pages through the songs set for one promotion activity and zone, given by the "actCode" and
 * "zoneCode" extras, and opens the recording screen for a chosen song. initData requests page 1
 * with a progress view, and each reply handled in case 201 is parsed into mPopularizeMusicList.
 * Its songs are then appended to the list kept in mHoldPopularizeMusicList, which backs the
 * adapter. onScroll asks for the next page once the last row is visible and more pages remain. The
 * isEnd flag blocks repeat requests until a reply arrives.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.adapter.SingHomeRecommendAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * <br>类描述:活动指定作品选歌
 */
public class PopularizeChooseMusicAct extends PopularizeMainAct
{
	/**
	 * Rows asked for per page, sent as page_row.
	 */
	private static final int PAGE_ROW = 20;

	private LinearLayout mListviewFooter;
	/**
	 * The page parsed from the latest reply; parseMusicList replaces it on each case 201 response.
	 */
	private QuerySongListResponsePackage mPopularizeMusicList;
	/**
	 * All songs loaded so far; after each page its m_page_response is that of the newest page,
	 * because the holder is swapped to the new package.
	 */
	private QuerySongListResponsePackage mHoldPopularizeMusicList;
	private SingHomeRecommendAdapter adapter;

	private String actCode;
	private String zoneCode;

	/**
	 * The clicked view's tag must hold the row position as an Integer, which is used to fetch the
	 * song from the adapter.
	 */
	private View.OnClickListener onDownloadClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int position = (Integer) v.getTag();
			SongMediaInfo media_info = adapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("media_code", media_info.m_media_code);
			bundle.putString("from", PopularizeChooseMusicAct.class.getName());
			Intent intent = new Intent(mSelf, N_WorksRecordAct.class);
			intent.putExtras(bundle);
			// Recording is started only when external storage is mounted; otherwise a toast
			// reports the SD card problem.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				startActivity(intent);
			} else
			{
				AppTools.showTost("SD卡异常,请检查SD卡");
			}

		}
	};

	Handler m_handler_download;

	@Override
	protected void initData()
	{
		Intent intent = getIntent();
		actCode = intent.getStringExtra("actCode");
		zoneCode = intent.getStringExtra("zoneCode");
		// Page numbers start at 1 here; later pages come from onScroll, without the progress view.
		queryMusicList(1, true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Builds a PopularizeRequest for one page of this activity and zone, passing mSelf as the
	 * reply listener; showDialog is true only for the first page.
	 */
	private void queryMusicList(int pageCode, boolean showDialog)
	{
		if (showDialog)
		{
			CommonUI.showProgressView(mSelf);
		}
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = actCode;
		pr.zone_code = zoneCode;
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		Home.getInstance(this).getHomeInterface().queryPopuMusicList(mSelf, pr, mSelf);
	}

	@Override
	protected void addTitle()
	{
		super.addTitle();
		setTitleName(null, R.drawable.ack_popularize_title_music);
	}

	@Override
	protected void addTop()
	{

	}

	@Override
	protected void addCentre()
	{
		super.addCentre();
		// The footer is the loading row shown while the next page is fetched; refreshList removes
		// it once data is shown.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_listview_foot_waiting"), null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		mListView.addFooterView(mListviewFooter);
		mListView.setDivider(new ColorDrawable(0xffd2d2d2));
		mListView.setDividerHeight(1);
	}

	@Override
	protected void addBottom()
	{
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
	{
		switch (what)
		{
		// Song-info replies only report failure with a toast; a successful parse does nothing
		// more.
		case 16:
			QuerySongInfoResponsePackage value = new QuerySongInfoResponsePackage();
			int ret = JSONParser.parse(content, value);
			if (ret != 0 || value.result != 0)
			{
				AppTools.showTost(R.string.ack_network_load_fail);
				return;
			}
			break;
		case 201:
			CommonUI.hideProgressView();
			// isEnd is cleared before parsing, so a failed page still lets onScroll ask again.
			isEnd = false;
			ret = parseMusicList(content);
			if (ret == 0)
			{
				if (null != mHoldPopularizeMusicList)
				{
					for (SongMediaInfo info : mPopularizeMusicList.m_song_list)
					{
						mHoldPopularizeMusicList.m_song_list.add(info);
					}
					mPopularizeMusicList.m_song_list = mHoldPopularizeMusicList.m_song_list;
					mHoldPopularizeMusicList = mPopularizeMusicList;
				} else
				{
					mHoldPopularizeMusicList = mPopularizeMusicList;
				}
				refreshList(mHoldPopularizeMusicList.m_song_list);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The first call creates the adapter and attaches the download listener; later calls only swap
	 * in the list and notify. Both paths drop the loading footer.
	 */
	private void refreshList(ArrayList<SongMediaInfo> activity_song_list)
	{
		if (mListView.getAdapter() == null)
		{
			adapter = new SingHomeRecommendAdapter(mSelf, activity_song_list);
			adapter.setListData(activity_song_list);
			adapter.setOnDownloadClickListener(onDownloadClickListener);
			mListView.setAdapter(adapter);
			CommonUI.setAdapterViewAdapter(mSelf, R.id.lv_song, adapter);
		} else
		{
			adapter.setListData(activity_song_list);
			adapter.notifyDataSetChanged();
		}
		/* 移除加载view */
		setListViewFooterVisible(View.GONE);
	}

	/**
	 * Returns only 0 or -1: any parser error or non-zero result becomes -1 and shows the no-data
	 * toast.
	 */
	private int parseMusicList(String content)
	{
		mPopularizeMusicList = new QuerySongListResponsePackage();
		int error = JSONParser.parse(content, mPopularizeMusicList, true);
		if (error != 0 || mPopularizeMusicList.result != 0)
		{
			AppTools.showTost(R.string.ack_not_data);
			error = -1;
		}
		return error;
	}

	private boolean isEnd = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Both checks are needed because onScroll can fire before the first page has set an
		// adapter.
		if (mListView != null && mListView.getAdapter() != null)
		{
			// 判断滚动到底部
			if (firstVisibleItem + visibleItemCount >= totalItemCount)
			{
				/* 判断是否需要数据加载，当前页码是否小于总数页码 */
				if (mHoldPopularizeMusicList != null && mHoldPopularizeMusicList.m_page_response.m_page_code < mHoldPopularizeMusicList.m_page_response.m_page_count)
				{
					// Scroll callbacks repeat while the list sits at the bottom; isEnd stays true
					// until the case 201 reply, so only one request is in flight.
					if (isEnd)
						return;
					isEnd = true;
					setListViewFooterVisible(View.VISIBLE);
					// Next page is the held page number plus one, e.g. page 2 after page 1 of 5.
					int pageCode = mHoldPopularizeMusicList.m_page_response.m_page_code + 1;
					queryMusicList(pageCode, false);
				}
			}
		}
	}

	/**
	 * Acts only once an adapter is set. It adds the footer when none is present and removes it
	 * when exactly one is present; any other visibility value does nothing.
	 */
	private void setListViewFooterVisible(int visible)
	{
		if (mListView.getAdapter() != null && mListviewFooter != null)
			if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0)
			{
				mListView.addFooterView(mListviewFooter);
			} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1)
			{
				mListView.removeFooterView(mListviewFooter);
			}
	}

}
