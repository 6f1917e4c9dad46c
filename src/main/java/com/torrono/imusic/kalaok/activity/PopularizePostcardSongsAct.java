/*
 * Lists songs in one ListView for the user to pick. Recommended works carried in the launching
 * intent's ChristmasInfo come first, followed by the user's uploaded works, fetched page by page
 * through queryChristmasWorks. Scrolling to the end asks for the next page and shows a waiting
 * footer while the request runs; each reply is merged into mUserWorks before the adapter
 * refreshes. Tapping a song returns its name, singer, id and media URL to the caller as a
 * RESULT_OK intent and closes the activity. The tab bar and the bottom area stay empty.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryWorksDetailListResponsePackage;
import com.torrono.imusic.kalaok.model.ChristmasInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

public class PopularizePostcardSongsAct extends PopularizeMainAct {

	/**
	 * Rows requested per page, for both the first query and every later one.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Accumulates the rows of every loaded page, while its page response reflects the latest
	 * reply.
	 */
	private QueryWorksDetailListResponsePackage mUserWorks;
	private ChristmasInfo mChristmasInfo;
	private SongAdapter mAdapter;
	private LinearLayout mListviewFooter;

	private int m_currentPage;

	private AdapterView.OnItemClickListener onitemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// the footer row is not a song
			if (position >= mAdapter.getCount()) {
				return;
			}

			String songName;
			String singer;
			String worksID;
			String worksURL;

			// Rows below size_01 are recommended works; the rest index into the user works,
			// shifted by size_01. For example, with 3 recommended rows, position 5 maps to user
			// work 2.
			if (position < mAdapter.size_01) {
				WorksInfo info = mChristmasInfo.recommend_works_list
						.get(position);
				songName = info.m_works_name;
				singer = info.m_user_nick_name;
				worksID = new StringBuilder(String.valueOf(info.m_works_id)).toString();
				worksURL = info.m_works_media_url;
			} else {
				int i = position - mAdapter.size_01;
				WorksInfo info = mUserWorks.m_lst_works_detail.get(i).m_works_info;
				songName = info.m_works_name;
				singer = info.m_user_nick_name;
				worksID = new StringBuilder(String.valueOf(info.m_works_id)).toString();
				worksURL = info.m_works_media_url;
			}

			Intent intent = new Intent();
			intent.putExtra("songName", songName);
			intent.putExtra("singer", singer);
			intent.putExtra("worksID", worksID);
			intent.putExtra("worksURL", worksURL);
			// The result goes back to the starting activity, and finish then closes this screen.
			setResult(RESULT_OK, intent);
			finish();

		}

	};

	/**
	 * True while a page request is outstanding, so onScroll sends only one at a time; any reply
	 * with what 229 clears it.
	 */
	private boolean isEnd = false;

	@Override
	protected void initData() {
		mChristmasInfo = (ChristmasInfo) getIntent().getSerializableExtra(
				"Christmas");
		if (mChristmasInfo == null) {
			finish();
		}
		String user_id = Home.getInstance(PopularizePostcardSongsAct.this)
				.getHomeModel().getUserId();

		// The first page is requested only when the user id is non-null and non-empty; otherwise
		// only the recommended works are listed.
		if (user_id != null && !"".equals(user_id)) {
			PageRequest nowPageRequest = new PageRequest();
			nowPageRequest.m_page_code = 1;
			nowPageRequest.m_page_row = PAGE_SIZE;

			Home.getInstance(PopularizePostcardSongsAct.this)
					.getHomeInterface()
					.queryChristmasWorks(mSelf, user_id, user_id, "",
							nowPageRequest, this);
		}
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName("其他歌曲", -1);
	}

	/**
	 * Left empty, so no tab bar or search field appears above the list.
	 */
	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		super.addCentre();
		mListView.setOnItemClickListener(onitemclick);

		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout",
						"ack_layout_listview_foot_waiting"), null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);

		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		mListView.addFooterView(mListviewFooter);
		mListView.setDivider(new ColorDrawable(0xffd2d2d2));
		mListView.setDividerHeight(1);
		mAdapter = new SongAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void addBottom() {
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// 229 identifies this query's reply; only a clean parse with result 0 records the page,
		// refreshes the rows and hides the footer.
		if (what == 229) {
			isEnd = false;
			int error = parseResponsePackage(what, content);
			if (error == 0 && mUserWorks.result == 0) {
				m_currentPage = mUserWorks.m_page_response.m_page_code;

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				setListViewFooterVisible(View.GONE);
			}
		}
	}

	/**
	 * The first reply is stored whole. Each later reply is parsed separately, and its rows are
	 * appended to the existing list. For example, page 1 with 10 rows and then page 2 with 10 rows
	 * give 20 rows and page code 2. Returns the parse error, or -1 for other request codes.
	 */
	protected int parseResponsePackage(int what, String content) {
		int error = -1;
		if (what == 229) {
			if (mUserWorks == null) {
				mUserWorks = new QueryWorksDetailListResponsePackage();
				error = JSONParser.parse(content, mUserWorks, false);
			} else {
				QueryWorksDetailListResponsePackage works = new QueryWorksDetailListResponsePackage();
				error = JSONParser.parse(content, works, false);

				if (error == 0
						&& works.result == 0) {
					if (works.m_lst_works_detail != null) {
						for (WorksDetail info : works.m_lst_works_detail) {
							mUserWorks.m_lst_works_detail.add(info);
						}
					}

					// The new package keeps the accumulated list, so page fields come from the
					// newest reply while the rows of all pages remain.
					works.m_lst_works_detail = mUserWorks.m_lst_works_detail;
					mUserWorks = works;
				}
			}
		}

		return error;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Loads more when the last row is visible (totalItemCount counts the footer too), the
		// current page is below the page count, and no request is pending. For example, on page 1
		// of 3 this asks for page 2.
		if (mListView != null && mListView.getAdapter() != null
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& mUserWorks != null
				&& mUserWorks.m_page_response.m_page_code < mUserWorks.m_page_response.m_page_count
				&& !isEnd) {
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE);

			int pageCode = mUserWorks.m_page_response.m_page_code + 1;
			String user_id = Home.getInstance(PopularizePostcardSongsAct.this)
					.getHomeModel().getUserId();

			if (user_id != null && !"".equals(user_id)) {
				PageRequest nowPageRequest = new PageRequest();
				nowPageRequest.m_page_code = pageCode;
				nowPageRequest.m_page_row = PAGE_SIZE;

				Home.getInstance(PopularizePostcardSongsAct.this)
						.getHomeInterface()
						.queryChristmasWorks(mSelf, user_id, user_id, "",
								nowPageRequest, this);
			}
		}
	}

	/**
	 * Adds the footer only when none is present and removes it only when exactly one is, so
	 * repeated calls neither duplicate it nor remove anything extra.
	 */
	private void setListViewFooterVisible(int visible) {
		if (mListView.getAdapter() != null && mListviewFooter != null) {
			if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (visible == View.GONE
					&& mListView.getFooterViewsCount() == 1) {
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}

	/**
	 * Reads rows straight from mChristmasInfo and mUserWorks; getItem and getItemId return
	 * placeholders because clicks are resolved by position in onitemclick.
	 */
	public class SongAdapter extends BaseAdapter {
		public int size_01;
		public int size_02;

		@Override
		public int getCount() {

			// Recomputed on every call, so getView and onitemclick always see the current section
			// sizes.
			size_01 = mChristmasInfo.recommend_works_list == null ? 0
					: mChristmasInfo.recommend_works_list.size();
			size_02 = 0;
			if (mUserWorks != null
					&& mUserWorks.m_lst_works_detail != null) {
				size_02 = mUserWorks.m_lst_works_detail.size();
			}

			return size_01 + size_02;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mSelf).inflate(
						MyReSources.getIdByName(getApplicationContext(),
								"layout", "ack_layout_postcard_listitem"),
						null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.postcard_listview_item_title);
			// Rows are reused, so the header is hidden on every call before this row's section
			// header is decided.
			title.setVisibility(View.GONE);

			TextView SongName = (TextView) convertView
					.findViewById(R.id.postcard_listview_item_songname);
			// A header shows on the first recommended row and on the first uploaded row. With
			// size_01 2, row 0 shows 推荐歌曲 and row 2 shows 已上传歌曲. With size_01 0, row 0 shows
			// 已上传歌曲.
			if (position == 0) {
				title.setVisibility(View.VISIBLE);
				if (size_01 == 0) {
					title.setText("已上传歌曲");
				} else {
					title.setText("推荐歌曲");
				}
			}

			if (position < size_01) {
				if (position == 0) {
					title.setVisibility(View.VISIBLE);
					title.setText("推荐歌曲");
				}
				SongName.setText(mChristmasInfo.recommend_works_list.get(
						position).m_works_name);
			} else {
				int i = position - size_01;
				if (i == 0) {
					title.setVisibility(View.VISIBLE);
					title.setText("已上传歌曲");
				}
				SongName.setText(mUserWorks.m_lst_works_detail
						.get(i).m_works_info.m_works_name);
			}

			return convertView;
		}
	}
}
