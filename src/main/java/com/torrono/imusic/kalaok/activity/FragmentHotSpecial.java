/*
 * Shows a list of hot specials (HomeSubjectInfo items), with the first item repeated as a large
 * header image. onActivityCreated calls queryHotSpecialList, which first paints any JSON cached
 * under special_lis and then sends command 90. A good reply is cached and replaces the list, and
 * every reply or exception hides the progress bar through m_refreshHandler. Taps on tagged views
 * open N_SubjectListAct and log the item, and asynchronous image loads return through onFLoaded to
 * the view tagged with the same item.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_HotSpecialAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryHomeSubject;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentHotSpecial extends MainFragment implements
		AbsListView.OnScrollListener {

	private RelativeLayout mMainLayout;
	/**
	 * Page 1 makes refreshHotSpecialList replace the data; any other page appends it with addData.
	 */
	private int mCurrentPage = 1;
	private int mCurrentCount = 0;
	private N_HotSpecialAdapter mSpecialAdapter;
	private int mResponsePage = 0;
	private ListView mListView;
	FrameLayout mFirstView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		queryHotSpecialList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initData() {

	}

	/**
	 * 初始化View组件
	 * 
	 */
	protected View initView() {

		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout",
						"ack_n_special_home"), null);

		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(
				mAct.menuClickListener);
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);

		mListView.setFadingEdgeLength(0);
		return mMainLayout;
	}

	/**
	 * 根据界面事件初始化监听器
	 */
	protected void initListener() {

	}

	@Override
	public void onClick(View view) {

		if (view.getTag() != null) {
			HomeSubjectInfo specialInfo = (HomeSubjectInfo) view.getTag();

			Intent intent = new Intent(mAct, N_SubjectListAct.class);
			intent.putExtra("subjectExtra", specialInfo);
			startActivity(intent);

			// getIndex plus 1 gives a 1-based position for the statistics log entry.
			int index = mSpecialAdapter.getIndex(specialInfo) + 1;

			// 日志统计
			Home.getInstance(mAct).startAction(
					"special",
					index,
					specialInfo.m_special_id + "",
					specialInfo.m_special_name);

		}
	}

	/**
	 * 查询热门专辑列表
	 * 
	 */
	protected void queryHotSpecialList() {

		String data = JsonLocalCache.getInstance().getData(
				"special_lis");
		// Cached data is shown first so the list appears before the network reply; it is used only
		// if it parses with error code 0 and result 0.
		if (data != null) {
			QueryHomeSubject rsp = new QueryHomeSubject();
			int errorCode = JSONParser.parse(data, rsp);
			if (errorCode == 0 && rsp.result == 0) {
				refreshHotSpecialList(rsp.m_works_special);
			}
		}
		String m_userID = Home.getInstance(mAct).getHomeModel().getUserId();
		Home.getInstance(mAct)
				.getHomeInterface()
				.postGeneralCommand(mAct, 90,
						m_userID, this);
	}

	/**
	 * 刷新专辑列表
	 * 
	 * @param hotSpecialList
	 */
	protected void refreshHotSpecialList(
			ArrayList<HomeSubjectInfo> hotSpecialList) {

		// 如果有数据的就显示出来
		if (hotSpecialList != null && hotSpecialList.size() != 0) {
			// The first non-empty list builds the adapter and a header from its first item; later
			// lists only call setData, so the header keeps the item it was built with.
			if (mCurrentPage == 1) {// 刷新
				if (mSpecialAdapter == null) {
					mSpecialAdapter = new N_HotSpecialAdapter(this,
							hotSpecialList, mLoadImg, this);
					// Header height is width*24/45 in integer arithmetic; for example, a width of
					// 1080 px gives 576 px.
					mFirstView = getTheFirstItem(mScreenWidth, mScreenWidth * 24 / 45);
					setTheFirstItemIamge(hotSpecialList.get(0));
					// The header is added before setAdapter, which older ListView versions
					// require.
					mListView.addHeaderView(mFirstView);
					mListView.setAdapter(mSpecialAdapter);
					// 设置滑动监听事件
					mListView.setOnScrollListener(this);
				} else {
					mSpecialAdapter.setData(hotSpecialList);
				}
			} else {
				// 加载更多
				mSpecialAdapter.addData(hotSpecialList);
			}
		}
	}

	private FrameLayout getTheFirstItem(int itemWidth, int itemHeight) {
		FrameLayout view = (FrameLayout) LayoutInflater
				.from(mAct)
				.inflate(
						MyReSources.getIdByName(mAct.getApplicationContext(),
								"layout", "ack_n_special_first_item"), null);

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
		view.setLayoutParams(lp);

		return view;
	}

	private void setTheFirstItemIamge(HomeSubjectInfo specialInfo) {

		if (specialInfo != null) {

			String mUrl = specialInfo.m_special_logo;
			mUrl = AppTools.getLV2Url(mUrl, 1);

			ImageView iv_first_tag = (ImageView) mFirstView
					.findViewById(R.id.iv_first_tag);
			// 左下角标签
			if ("mv".equalsIgnoreCase(specialInfo.m_special_type)) {
				// 这里要显示标识
				iv_first_tag.setVisibility(View.VISIBLE);
				iv_first_tag
						.setBackgroundResource(R.drawable.ack_n_tag_mv);

			} else if ("work".equalsIgnoreCase(specialInfo.m_special_type)) {
				// 这里要显示标识
				iv_first_tag.setVisibility(View.VISIBLE);
				iv_first_tag
						.setBackgroundResource(R.drawable.ack_n_tag_work);
			} else {
				iv_first_tag.setVisibility(View.GONE);
				// 这里要隐藏标识iv_first_tag
			}

			CommonUI.setTextViewString(mFirstView, R.id.tv_desc,
					specialInfo.m_special_info);

			ImageView iv_first = (ImageView) mFirstView
					.findViewById(R.id.iv_first);

			iv_first.setTag(specialInfo);
			iv_first.setOnClickListener(FragmentHotSpecial.this);

			// Load may return a bitmap right away. If it does not, onFLoaded later receives the
			// same item and finds this image view by its tag.
			Bitmap bit = mLoadImg
					.load(mUrl, specialInfo, 0, 0, FragmentHotSpecial.this);
			if (bit != null) {
				iv_first.setBackgroundDrawable(new BitmapDrawable(bit));
			}
		}
	}

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);

	}

	/**
	 * Message what 1 shows the activity's pb_main progress bar, 0 hides it, and 2 shows msg.obj as
	 * a toast. Routing through this handler runs these UI changes on its looper thread.
	 */
	Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
			} else if (msg.what == 2) {

				String desc = (String) msg.obj;
				AppTools.showTost(desc);
			}
		}

	};

	// 滚动监听事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView lv, int scrollState) {

	}

	@Override
	public void onFLoaded(Bitmap bitmap, Object object) {
		if (bitmap == null || object == null || mListView == null) {
			return;
		}
		// findViewWithTag matches by equals, so the header image, or any list view tagged with the
		// same item, is the one that gets the bitmap.
		View view = mListView.findViewWithTag(object);
		if (view != null) {
			if (view instanceof ImageView) {
				((ImageView) view).setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			}
		}
	}

	@Override
	public void onFHttpRespondContent(int queryType, int HttpCode,
			String response, Header[] header, Object content) {

		// The progress bar is hidden for every reply type before the reply is handled.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		switch (queryType) {

		case 90:

			QueryHomeSubject rsp = new QueryHomeSubject();
			int errorCode = JSONParser.parse(response, rsp);
			// Only a good reply is cached, so a failed one leaves the previous cache for the next
			// visit.
			if (errorCode == 0 && rsp.result == 0) {
				// 添加json缓存
				JsonLocalCache.getInstance().addData(
						"special_lis", response);
				refreshHotSpecialList(rsp.m_works_special);
			} else {
				AppTools.showTost(R.string.ack_not_data);
			}
			break;
		default:

			break;
		}
	}

	// 数据加载失败
	@Override
	public void onFException(int resultCode, Exception exception, Object content) {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		// The hide message is queued before the error toast, so the handler runs both in that
		// order.
		sendDescMessage(getResources().getString(R.string.ack_net_error));

	}

}
