/*
 * Builds a scrolling list of works grouped by type. Each resume clears the list and queries the
 * type list, then asks for the works of one type at a time, appending one titled row per type
 * before querying the next type. mTypeOrderIndex tracks which type the pending works reply belongs
 * to, and mTypeQuerying drops works replies that arrive while a new type query is outstanding.
 * Tapping a row title opens the list screen for that type, tapping a work opens its player, and
 * avatars load asynchronously into views found by tag. Visibility and toast changes from replies
 * go through m_refreshHandler.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.WorksType;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_BardianAct extends BaseActivity implements View.OnClickListener,
		OnHttpResponseListener, AsyncLoadImage.CallBack {

	// UI控件
	private ScrollView mScrollView;
	private LinearLayout mContentLayout;

	// 数据对象
	private boolean mIsCreate = false;
	private String mUserID;
	private ArrayList<WorksType> mTypeList;
	/**
	 * Stays -1 until a type list arrives; after that it is the index in mTypeList of the type
	 * whose works were last requested, so each works reply is labelled with that type.
	 */
	private int mTypeOrderIndex = -1;
	private boolean mTypeQuerying = false;
	private AsyncLoadImage mLoad;
	private int mScreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MyReSources.getIdByName(getApplicationContext(),"layout", "ack_n_bardian_home"));
		mIsCreate = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// handlerResume runs from the message queue after onResume has returned, not inside it.
		mMainViewRefreshHanlder.sendEmptyMessage(0);

	}

	private Handler mMainViewRefreshHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			handlerResume();
		}
	};

	protected void handlerResume() {

		AppTools.showGlobalControl();
		// 仅创建一次
		if (mIsCreate) {
			mIsCreate = false;

			this.initData();
			this.initView();
			this.initListener();
		}

		// 查询作品的种类
		this.queryWorksType();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppTools.hideGlobalControl();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {
		mUserID = Home.getInstance(this).getHomeModel().getUserId();
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		mScreenWidth = AppTools.getScreenWidth(this);
	}

	protected void initView() {
		mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
		mScrollView = (ScrollView) findViewById(R.id.sv_content);
	}

	// 监听事件
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, N_BardianAct.this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			N_BardianAct.this.onBackPressed();
		} else if (id == R.id.layout_title) {
			// 弹开作品列表
			Object object = v.getTag();
			// The title's tag is the type's index in mTypeList, set in refreshWokrsByType.
			if (object != null && object instanceof Integer && mTypeList != null) {
				int index = (Integer) object;
				WorksType type = (WorksType) mTypeList.get(index);
				if (type != null) {
					Bundle bundle = new Bundle();
					bundle.putString("key_kalaxiu_flag",
							"key_kalaxiu_work_classify");
					bundle.putString("key_kalaxiu_type_code",
							type.m_typeCode);
					bundle.putString("key_kalaxiu_type_name",
							type.m_typeName);
					Home.getInstance(this)
							.getHomeView()
							.appShowWindow(this, N_BoardListAct.class, bundle);
				}
			}
		} else {
			// 弹开作品详情
			Object object = v.getTag();
			// Work tiles carry their MainBoardInfo as tag and have no listed id, so they reach
			// this branch; other views without such a tag do nothing.
			if (object != null && object instanceof MainBoardInfo) {
				MainBoardInfo boardInfo = (MainBoardInfo) object;
				Bundle bundle = new Bundle();
				bundle.putString("key_works_id", boardInfo.m_workId);
				Home.getInstance(this).startWorksPlayActivity(this, bundle);
			}
		}
	}

	// 查询作品的种类
	protected void queryWorksType() {
		// Clearing first means each resume rebuilds the rows from scratch instead of appending
		// duplicates.
		this.clearAllChildView();
		// Until the type reply arrives, works replies of an earlier chain are dropped; the new
		// chain's first works query then ends the earlier one's.
		mTypeQuerying = true;
		Home.getInstance(this).getHomeInterface()
				.queryWorksType(this, mUserID, this);
	}

	// 逐个查询每个种类的作品
	protected void queryWorksByType(String workType) {
		Home.getInstance(this).getHomeInterface()
				.queryWorksByType(this, workType, 1, 5, this);
	}

	// 刷新每种分类作品的视图
	protected void refreshWokrsByType(ArrayList<MainBoardInfo> boardList) {

		// A null or empty list adds no row, but the caller still moves on to the next type.
		if (boardList == null || boardList.size() == 0)
			return;
		// 加载ui
		RelativeLayout item_layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(
						MyReSources.getIdByName(getApplicationContext(), "layout",
								"ack_n_bardian_item"), null);

		// 设置种类名
		WorksType type = mTypeList.get(mTypeOrderIndex);
		// mTypeOrderIndex still points at the type this reply was requested for, because the index
		// only advances after this call returns; a null type leaves the row without a title or
		// click handler.
		if (type != null) {
			CommonUI.setTextViewString(item_layout, R.id.tv_title,
					type.m_typeName);
			RelativeLayout layout_title = (RelativeLayout) item_layout
					.findViewById(R.id.layout_title);
			layout_title.setTag(mTypeOrderIndex);
			layout_title.setOnClickListener(this);
		}
		// 初始化水平滚动条
		HorizontalScrollView hscrollView = (HorizontalScrollView) item_layout
				.findViewById(R.id.hsv_content);
		this.initHScrollView(hscrollView, boardList);

		mContentLayout.addView(item_layout);
	}

	// 清理所有子视图
	private void clearAllChildView() {
		if (mContentLayout != null)
			mContentLayout.removeAllViews();
	}

	private void initHScrollView(HorizontalScrollView scrollView,
			ArrayList<MainBoardInfo> boardList) {

		LinearLayout layout = (LinearLayout) scrollView
				.findViewById(R.id.layout_content);

		int size = boardList.size();
		for (int i = 0; i < size; i++) {
			MainBoardInfo boardInfo = boardList.get(i);
			if (boardInfo != null) {
				// 为滚动条加载子ui
				LinearLayout child_layout = (LinearLayout) LayoutInflater.from(
						this).inflate(
						MyReSources.getIdByName(getApplicationContext(),"layout",
								"ack_n_bardian_scv_item"), null);
				// Each tile is a third of the screen width; for example, 1080 pixels gives
				// 360-pixel tiles, so three fit across before scrolling.
				ViewGroup.LayoutParams glp = new ViewGroup.LayoutParams(mScreenWidth / 3,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				child_layout.setLayoutParams(glp);

				// 设置头像
				ImageView iv_logo = (ImageView) child_layout
						.findViewById(R.id.iv_logo);
				// The logo is measured before layout so that its natural height can be reused as
				// its width, which makes it square for the round drawable.
				AppTools.measureView(iv_logo);
				int headHeight = iv_logo.getMeasuredHeight();
				LinearLayout.LayoutParams hlp = (LinearLayout.LayoutParams) iv_logo
						.getLayoutParams();
				hlp.width = headHeight;
				hlp.height = headHeight;
				iv_logo.setLayoutParams(hlp);

				// The media code is both this view's tag and the second argument to load, and
				// onLoaded looks views up by the tag it receives; a bitmap returned at once is
				// drawn right away.
				iv_logo.setTag(boardInfo.m_mediaCode);
				Bitmap bitmap = mLoad.load(
						AppTools.getTagImageUrl(boardInfo.m_authorLogo,
								2), boardInfo.m_mediaCode, 0, 0,
						this);
				if (bitmap != null) {
					iv_logo.setImageDrawable(new CircleDrawable(bitmap,  this.getResources()
							.getDimension(R.dimen.ack_small)));
				}
				// 设置歌名
				CommonUI.setTextViewString(child_layout, R.id.tv_workname,
						boardInfo.m_songname);
				// 设置鲜花数
				CommonUI.setTextViewString(child_layout, R.id.tv_flower, ""
						+ boardInfo.m_flowerCount);

				child_layout.setTag(boardInfo);
				child_layout.setOnClickListener(this);
				layout.addView(child_layout);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int requestCmd, int resultCode,
			String content, Header[] headers, Object data) {
		// Every reply hides the progress bar, whichever command it answers.
		this.hideProgress();

		if (131 == requestCmd) {
			// Clearing the flag lets works replies through again, starting with the one requested
			// below for index 0.
			mTypeQuerying = false;
			QueryWorksTypeResponsePackage response = new QueryWorksTypeResponsePackage();
			int errorCode = JSONParser.parse(content, response);
			if (errorCode == 0) {
				if (response.result == 0) {
					// 获取种类表,然后通过种类去获取作品
					mTypeList = response.m_typeList;
					if (mTypeList != null && mTypeList.size() > 0) {
						mTypeOrderIndex = 0;
						queryWorksByType(mTypeList.get(mTypeOrderIndex).m_typeCode);
					}
				}
			}
		} else if (132 == requestCmd && !mTypeQuerying) {
			QueryMainBoardListResponsePackage response = new QueryMainBoardListResponsePackage();
			int errorCode = JSONParser.parse(content, response);
			if (errorCode == 0 && response.result == 0) {
				refreshWokrsByType(response.m_boardList);
				// The chain advances while types remain; for example, with four types the reply
				// for index 3 ends it. A failed parse or a nonzero result shows an error and stops
				// the chain without querying later types.
				if (mTypeOrderIndex < mTypeList.size() - 1) {
					mTypeOrderIndex++;
					queryWorksByType(mTypeList.get(mTypeOrderIndex).m_typeCode);
				}
			} else {
				sendDescMessage(this.getResources().getString(
						R.string.ack_system_error));
			}
		}
	}

	@Override
	public void onException(int requestCmd, Exception e, Object data) {
		// A failed type query clears the flag. A failed works query is dropped while a new type
		// query is pending; otherwise it skips that type and requests the next, so one bad type
		// doesn't stop the rest.
		if (131 == requestCmd)
			mTypeQuerying = false;
		if (132 == requestCmd && mTypeQuerying)
			return;
		if (132 == requestCmd
				&& mTypeList != null) {
			if (mTypeOrderIndex < mTypeList.size() - 1) {
				mTypeOrderIndex++;
				queryWorksByType(mTypeList.get(mTypeOrderIndex).m_typeCode);
			}
		} else {
			// Reached for a failed type query, for any other command, or for a works failure
			// before any type list exists.
			this.hideProgress();
			sendDescMessage(this.getResources().getString(
					R.string.ack_http_error));
		}
	}

	protected void showProgress() {
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}

	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * A what of 1 shows the bar, 0 hides it and the shared progress view, and 2 toasts the String
	 * in obj; sending through this handler applies these on the handler's thread.
	 */
	Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				ProgressBar bar = (ProgressBar) N_BardianAct.this
						.findViewById(R.id.pb_main);
				if (msg.what == 1) {
					bar.setVisibility(View.VISIBLE);
				} else if (msg.what == 0) {
					bar.setVisibility(View.GONE);
					CommonUI.hideProgressView();
				} else if (msg.what == 2) {
					String desc = (String) msg.obj;
					AppTools.showTost(desc);
				}
			}
		}
	};

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// The lookup searches only mContentLayout, so an image for a view removed by a later clear
		// is ignored.
		if (bitmap != null && tag != null) {
			View view = mContentLayout.findViewWithTag(tag);
			if (view != null && view instanceof ImageView) {
				ImageView imgView = (ImageView) view;
				imgView.setImageDrawable(new CircleDrawable(bitmap, this
						.getResources().getDimension(R.dimen.ack_small)));
			}
		}
	}
}
