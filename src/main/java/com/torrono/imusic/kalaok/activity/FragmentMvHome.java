/*
 * Shows a paged list of MVs in one of two kinds, popular (mPageFlag 0) or new (1), chosen by two
 * option tabs. The first onResume after onActivityCreated requests page 1, and scrolling to the
 * list end requests the next page. Replies come back through onFHttpRespondContent and
 * onFException, where func 15 updates the page counters and the adapter. Progress and toast
 * changes are posted as messages 0, 1 and 2 to m_refreshHandler. mIsOptionClick is set on a tab
 * switch and cleared by the next func 15 reply or exception; while it is set, scroll paging and
 * image filling are skipped.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_MvHomeAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * mv首页fragment
 *
 */
public class FragmentMvHome extends MainFragment implements	AbsListView.OnScrollListener {

	/**
	 * Sent as m_topic_code: type 0 maps to KEY_MV_HOT, and every other type maps to KEY_MV_NEW.
	 */
	private static final String KEY_MV_HOT = "hot_song";
	private static final String KEY_MV_NEW = "new_song";
	
	private RelativeLayout mMainLayout;
	private ListView mListView;
	private N_MvHomeAdapter mMvAdapter;
	/**
	 * Written by onScroll and read by onScrollStateChanged to fill images for the visible rows;
	 * getNeedLoadIndex also reads them.
	 */
	private int m_firstVisibleItem;
	private int m_visibleItemCount;
	private int m_preFirstVisibleItem;
	private int m_preVisibleItemCount;
	
	private int mPageFlag = 0; //标识mv列表的种类 0-流行 1-新歌
	private int mCurrentPage = 1; //当前页码，默认为第一页
	/**
	 * mResponsePage and mCurrentCount come from the last successful reply's PageResponse, and
	 * onScroll uses them to gate the next page request.
	 */
	private int mResponsePage = 0; //服务端返回的页码
	private int mCurrentCount = 0; //总页数
	/**
	 * Set in onActivityCreated, which runs before onResume, and consumed by the next onResume, so
	 * page 1 is requested once per view creation rather than on every resume.
	 */
	private boolean mIsCreate = false;
	private boolean mIsOptionClick = false; //正在切换类型时暂停加载图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initContext();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIsCreate = true;
		initData();
		initView();
		initListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mIsCreate) {
			mIsCreate = false;
			mCurrentPage = 1; //当前页码，默认为第一页
			queryMvList(mCurrentPage, mPageFlag); //查询mv列表
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private View initContext() {
		// The layout is looked up by name through MyReSources and kept in mMainLayout, which
		// initView and initListener search, so this must run first.
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_mv_home"), null);
		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return mMainLayout;
	}

	private void initData() {
		
	}

	private void initView() {
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
		mListView.setOnScrollListener(this);
		RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_mv_home_header"), null);
		ImageView ivSinger = (ImageView) headerView.findViewById(R.id.iv_singer);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSinger.getLayoutParams();
		// Sizes scale from a 720-wide design; e.g. a 1080 screen gives width 1050, height 448
		// (322920/720 truncated) and top margin 30.
		params.width = mScreenWidth*700/720;
		params.height = mScreenWidth*299/720;
		params.topMargin = mScreenWidth*20/720;
		ivSinger.setLayoutParams(params);
		ivSinger.setOnClickListener(this);
		// The header occupies list position 0, so totalItemCount in onScroll counts it as well as
		// the rows.
		mListView.addHeaderView(headerView);
		CommonUI.setTextViewString(mMainLayout, R.id.tv_options_left, getResources().getString(R.string.ack_n_mv_hot));
		CommonUI.setTextViewString(mMainLayout, R.id.tv_options_right, getResources().getString(R.string.ack_n_mv_new));
	}

	private void initListener() {
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu, mAct.menuClickListener);//设置菜单按钮
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_search, this); //设置搜索按钮事件
		LinearLayout layoutOptions = (LinearLayout) mMainLayout.findViewById(R.id.layout_options);
		CommonUI.setViewOnClick(layoutOptions, R.id.tv_options_left, this);
		CommonUI.setViewOnClick(layoutOptions, R.id.tv_options_right, this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_search) {
			Bundle bobj = new Bundle();
			bobj.putInt("key_search_type", 2);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_SearchAct.class, bobj);
		} else if (id == R.id.tv_options_left) { //左边操作按钮
			onLeftOptionsClick();
		} else if (id == R.id.tv_options_right) { //右边操作按钮
			onRightOptionsClick();
		} else if (id == R.id.iv_singer) {
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_MvPatternAct.class);
		} else { //mv的item项事件
			// Any other view, including item views the adapter was given this fragment as listener
			// for, is treated as an MV item.
			mvItemClick(v);
		}
	}

	private void mvItemClick(View v) {
		Object tag = v.getTag();
		// The tag is the item's index in the adapter data; views without an Integer tag are
		// ignored.
		if (tag != null && tag instanceof Integer) {
			int position = (Integer) tag;
			if (mMvAdapter != null) {
				N_MvListInfo mvListInfo = new N_MvListInfo();
				mvListInfo.mMvList = mMvAdapter.getAllData();
				mvListInfo.mPosition = position;
				if (mvListInfo.mMvList != null) {
					Bundle bobj = new Bundle();
					bobj.putSerializable("mv_list_info", mvListInfo);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_MvPlayActivity.class, bobj);
					// The action name is mv_hot for flag 0 and mv_new otherwise, the position is
					// 1-based (tag 0 is reported as 1), and name and singer are joined with "<>".
					String temp = "mv_new";
					if (mPageFlag == 0) { //流行
						temp = "mv_hot";
					}
					SongMediaInfo mediaInfo = mvListInfo.mMvList.get(position);
					Home.getInstance(mAct).startAction(temp, position + 1, mediaInfo.m_media_code, mediaInfo.m_media_name + "<>" + mediaInfo.m_singer_name);
				}
			}
		}
	}

	protected void onLeftOptionsClick() { //流行
		// Only a real change of kind acts: it resets to page 1, clears the list and sets
		// mIsOptionClick before requesting; progress is shown only when a list already exists.
		if (mPageFlag != 0) {
			AppTools.changeTwoOptionsStatus(mAct, mMainLayout, true);
			mCurrentPage = 1; //当前页码，默认为第一页
			mPageFlag = 0;
			mIsOptionClick = true;
			if (mMvAdapter != null) {
				mMvAdapter.clearData();
				showProgress();
			}
			queryMvList(mCurrentPage, mPageFlag);
		}
	}


	protected void onRightOptionsClick() { //最新
		if (mPageFlag != 1) {
			AppTools.changeTwoOptionsStatus(mAct, mMainLayout, false);
			mCurrentPage = 1; //当前页码，默认为第一页
			mPageFlag = 1;
			mIsOptionClick = true;
			if (mMvAdapter != null) {
				mMvAdapter.clearData();
				showProgress();
			}
			queryMvList(mCurrentPage, mPageFlag);
		}
	}
	
	/**
	 * @param type 类别 0-流行 其他-最新
	 * */
	protected void queryMvList(int page, int type) { //查询mv列表
		// Each request asks for 21 rows of format "mv". The reply returns to this fragment's
		// callbacks, where func 15 is handled as the song-list reply.
		QuerySongListRequestPackage request = new QuerySongListRequestPackage();
		request.m_media_format = new MediaFormat();
		request.m_media_format.m_format = "mv";
		request.m_topic_code = (type == 0) ? KEY_MV_HOT : KEY_MV_NEW;
		request.m_page_request = new PageRequest();
		request.m_page_request.m_page_code = page;
		request.m_page_request.m_page_row = 21;
		request.m_user_id = Home.getInstance(mAct).getHomeModel().getUserId();
		request.m_spell_key = "";
		request.m_store_code = AppTools.getConfigCode(mAct);
		Home.getInstance(mAct).getHomeInterface().querySongList(mAct, request, this);
	}

	protected void refreshMvList(ArrayList<SongMediaInfo> mvList) {
		// Page 1 replaces the data and creates the adapter the first time; later pages append.
		// addData relies on page 1 having created the adapter. A null or empty list changes
		// nothing.
		if (mvList != null && mvList.size() != 0) {
			if (mCurrentPage == 1) {
				if (mMvAdapter == null) {
					mMvAdapter = new N_MvHomeAdapter(this, mvList, mLoadImg, this, this);
					mListView.setAdapter(mMvAdapter);
				} else {
					mMvAdapter.setData(mvList);
				}
			} else {
				mMvAdapter.addData(mvList);
			}
		}
	}
	
	protected void showProgress() {
		// Message codes understood by m_refreshHandler: 1 shows the progress bar, 0 hides it, and
		// 2 toasts msg.obj.
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}
	
	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}
	
	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}
	
	/**
	 * 刷新ui
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is looked up in the activity's views, not in this fragment's
			// layout.
			ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
			if (msg.what == 1) { //展开进度
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) { //隐藏进度
				pb.setVisibility(View.GONE);
				CommonUI.hideProgressView();
			} else if (msg.what == 2) { //显示提示信息
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!mIsOptionClick) {
			if (totalItemCount > 0) {
				m_firstVisibleItem = firstVisibleItem;
				m_visibleItemCount = visibleItemCount;
				// This is true when the last visible position is the last one; e.g. header plus 21
				// rows gives 22 total, and first 15 with 7 visible reaches it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {// 最后一页，请求加载
					// The check mCurrentPage <= mResponsePage waits until the reply for the
					// current page has arrived, because onScroll fires repeatedly. E.g. after a
					// reply with page 1 of 3, page 2 is requested once; later events see 2 > 1 and
					// wait. The check mCurrentPage < mCurrentCount stops paging at the last page.
					if (mCurrentPage <= mResponsePage && mCurrentPage < mCurrentCount) { //判断是否超过最大条数
						mCurrentPage++;
						queryMvList(mCurrentPage, mPageFlag);
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!mIsOptionClick) {
			if (mMvAdapter != null) {
				// Adapter image loading is switched off at every state change. When scrolling goes
				// idle, the visible rows are filled directly, each found by its negated position
				// as tag.
				mMvAdapter.setLoadImage(false);
			}
			if (scrollState == SCROLL_STATE_IDLE && mMvAdapter != null) {
				for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++) {
					View convertView = mListView.findViewWithTag(-i);
					if (convertView != null) {
						mMvAdapter.fillImageData(convertView, i);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the positions that entered the visible window compared with the previous one. E.g.
	 * moving from 5..10 to 8..13 yields 11, 12, 13, and moving from 8..13 to 5..10 yields 5, 6, 7.
	 */
	protected ArrayList<Integer> getNeedLoadIndex() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (m_preFirstVisibleItem != m_firstVisibleItem) {
			if (m_preFirstVisibleItem > m_firstVisibleItem) {
				int endIndex = 0;
				if (m_firstVisibleItem + m_visibleItemCount < m_preFirstVisibleItem) {
					endIndex = m_firstVisibleItem + m_visibleItemCount;
				} else {
					endIndex = m_preFirstVisibleItem; 
				}
				for (int i = m_firstVisibleItem; i < endIndex; i++) {
					list.add(i);
				}
			} else {
				int startIndex = 0;
				if (m_preFirstVisibleItem + m_preVisibleItemCount < m_firstVisibleItem) {
					startIndex = m_firstVisibleItem;
				} else {
					startIndex = m_preFirstVisibleItem + m_preVisibleItemCount; 
				}
				for (int i = startIndex; i < m_firstVisibleItem + m_visibleItemCount; i++) {
					list.add(i);
				}
			}
		} else {
			// With the same first item, only growth adds positions (the new tail); shrinking
			// returns an empty list.
			if (m_preVisibleItemCount != m_visibleItemCount) {
				if (m_visibleItemCount > m_preVisibleItemCount) {
					for (int i = m_preFirstVisibleItem + m_preVisibleItemCount; i < m_firstVisibleItem + m_visibleItemCount; i++) {
						list.add(i);
					}
				}
			}
		}
		return list;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null && mListView != null) {
			// The loaded bitmap goes to whichever view carries the request tag, with corners
			// rounded at radius 10, and only if that view is an ImageView.
			View view = mListView.findViewWithTag(tag);
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageBitmap(CommonTools.toRoundCorner(bitmap, 10));
			}
		}
	}
	
	@Override
	public void onFHttpRespondContent(int func, int errcode, String content, Header[] headers, Object tag) {
		if (func == 15) { //查询歌曲信息
			// Any func 15 reply ends the tab-switch pause and hides progress before parsing.
			// Content is trimmed when it is not null.
			mIsOptionClick = false;
			hideProgress();
			String filter = (content != null) ? content.trim().toString() : content;
			QuerySongListResponsePackage pkg = new QuerySongListResponsePackage();
			int ret = JSONParser.parse(filter, pkg);
			if (ret == 0 && pkg.result == 0) { //请求成功
				// A successful reply with no rows leaves the counters and the list unchanged.
				if (pkg.m_song_list != null && pkg.m_song_list.size() != 0) { //返回数据不为空
					PageResponse pageResponse = pkg.m_page_response;
					if (pageResponse != null) {
						mResponsePage = pageResponse.m_page_code; //服务端返回的页码
						mCurrentCount = pageResponse.m_page_count; //总页数
					}
					refreshMvList(pkg.m_song_list);
				}
			} else { //请求失败
				// On failure the page number steps back, never below 1, so the next scroll to the
				// end requests the same page again.
				if (mCurrentPage > 1) {
					mCurrentPage--;
				}
				sendDescMessage(getResources().getString(R.string.ack_network_load_fail));
			}
		}
	}

	@Override
	public void onFException(int func, Exception e, Object tag) {
		// Mirrors the failure branch of onFHttpRespondContent for a func 15 exception, with a
		// network-error toast instead.
		if (func == 15) { //查询歌曲信息
			mIsOptionClick = false;
			hideProgress();
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			sendDescMessage(getResources().getString(R.string.ack_net_error));
		}
	}
}
