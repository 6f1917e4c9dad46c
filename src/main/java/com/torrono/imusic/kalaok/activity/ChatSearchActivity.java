/*
 * Searches for other singers by keyword and, until a search is run, shows the user's follow list,
 * 20 people per page. The follow list and the search share one ListView and one adapter;
 * mIsAttentionList records which mode is showing. Requests go out through the home interface, and
 * replies come back to onHttpRespondContent or onException, which hand the parsed person list to
 * refreshDataList. Paging is driven from onScroll by three fields: mCurrentPage is the page last
 * requested, mResponsePage is the page last answered, and mTotalCount is the total page count.
 * Progress, hint and toast updates go through m_refreshHandler. Avatars are loaded when scrolling
 * stops and are also delivered later through onLoaded.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.ChatSearchAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPersonResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 歌友搜索界面，默认显示关注列表
 */

public class ChatSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		OnHttpResponseListener, AbsListView.OnScrollListener, AsyncLoadImage.CallBack {

	private ListView mSearchList;

	private ChatSearchAdapter mAdapter;
	private AsyncLoadImage mLoad;

	/**
	 * 滚动时第一个可见项
	 */
	private int m_firstVisibleItem;

	/**
	 * 滚动时当前可视的item个数，不是列表item的数量
	 */
	private int m_visibleItemCount;

	/**
	 * 当前请求的页码
	 */
	private int mCurrentPage = 1;

	/**
	 * 响应的页码
	 */
	private int mResponsePage = 0;

	/**
	 * Holds the server's m_page_count, so it counts pages, not people. onScroll compares it
	 * against mCurrentPage.
	 */
	private int mTotalCount = 0;

	private EditText mEidt;

	/**
	 * Set in onCreate and cleared on the first onResume, so setup and the first follow-list query
	 * run once, not on every resume.
	 */
	private boolean mIsCreate;

	/**
	 * 标志查询列表类型 true：查询关注列表 ；false：查询返回列表
	 */
	private boolean mIsAttentionList;

	private String mSearchKey;

	/**
	 * 取消标志
	 */
	private boolean mIsCancel = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_act_find_geyou"));

		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsCreate) {

			// init
			mIsCreate = false;

			// 初始化数据
			initData();

			// 初始化界面
			initView();

			// 初始化按钮事件
			initListener();

			// 默认查询关注列表
			queryAttentionList(1);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * method desc：初始数据
	 */
	private void initData() {
		mIsAttentionList = true;
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);

	}

	/**
	 * method desc：初始化控件
	 */
	private void initView() {
		mEidt = (EditText) findViewById(R.id.edt_content);
		mEidt.setHint("请输入歌友关键字");
		mSearchList = (ListView) findViewById(R.id.lv_search);
	}

	/**
	 * method desc：初始化按钮事件
	 */
	private void initListener() {
		mSearchList.setOnScrollListener(this);
		mEidt.addTextChangedListener(this);

		// The cancel and search icons and the combined cancel-or-search button all route to
		// onClick.
		CommonUI.setViewOnClick(this, R.id.iv_search, this);
		CommonUI.setViewOnClick(this, R.id.iv_cancel, this);

		CommonUI.setViewOnClick(this, R.id.btn_c_o_s, this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_search) {
			search();
		} else if (id == R.id.iv_cancel) {
			AppTools.clearEditText(this, R.id.edt_content);
		} else if (id == R.id.btn_c_o_s) {
			// mIsCancel follows the text box: it is true when the box is empty, so the button
			// closes the screen; otherwise the button runs the search.
			if (mIsCancel) {
				hideSoft();
				onBackPressed();
			} else {
				search();
			}
		} else if (id == R.id.ib_head) {
			if (v.getTag() != null && v.getTag() instanceof PersonAllInfo) {
				PersonAllInfo info = (PersonAllInfo) v.getTag();
				if (info.m_user_info != null) {
					String myUserID = Home.getInstance(this).getHomeModel().getUserId();
					String userID = info.m_user_info.m_user_id;
					// Unlike the chat record list, tapping your own head shows a toast instead of
					// opening your own zone.
					if (myUserID != null && myUserID.equals(userID)) {
						AppTools.showTost("您无需进入自己空间");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("key_user_id", userID);
						Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
					}
				}
			}
		} else if (id == R.id.layout_content) {
			// Row views carry the user id, name and logo in separate tags. Chat type 0 with these
			// extras opens a chat with that person.
			Bundle bundle = new Bundle();
			bundle.putInt("key_chat_ui_type", 0);
			bundle.putString("key_chat_key_id", (String) v.getTag(R.id.ack_usr_id_tag));
			bundle.putString("key_chat_title", (String) v.getTag(R.id.ack_usr_name_tag));
			bundle.putString("key_chat_logo", (String) v.getTag(R.id.ack_usr_logo_tag));
			Home.getInstance(getApplicationContext()).getHomeView()
					.appShowWindow(this, ChatHomeActivity.class, bundle);
		}
	}

	/**
	 * method desc：查询关注列表
	 */
	private void queryAttentionList(int pageCode) {
		// Recording the page before the request lets onScroll hold back further requests until
		// mResponsePage catches up.
		mCurrentPage = pageCode;

		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PageRequest pageRequest = new PageRequest();
		pageRequest.m_page_code = pageCode;
		pageRequest.m_page_row = 20;

		Home.getInstance(this).getHomeInterface()
				.queryFollowList(this, userID, pageRequest, this);

	}

	/**
	 * method desc：搜索
	 */
	private void search() {
		// The mode switches to search before the key is checked. An empty key therefore still
		// turns off follow-list replies while showing only a toast.
		mIsAttentionList = false;

		mSearchKey = CommonUI.getEditTextString(this, R.id.edt_content);
		if (AppTools.isNull(mSearchKey)) {
			AppTools.showTost("请输入搜索内容");
		} else {
			search(mSearchKey);
		}
	}

	/**
	 * method desc:搜索
	 */
	private void search(String key) {
		if (!AppTools.isNull(key)) {

			// A new search always restarts at page 1, so refreshDataList replaces the list instead
			// of appending to it.
			mCurrentPage = 1;

			// 查询用户
			searchPerson(mSearchKey, mCurrentPage);

			// 隐藏软键盘
			hideSoft();
		}

	}

	/**
	 * method desc:搜索用户
	 */
	private void searchPerson(String key, int page) {
		// Only the first page shows the progress bar. Later pages load in the background while the
		// user scrolls.
		if (page == 1) {
			showProgress();
		}
		PageRequest pageRequest = new PageRequest();
		pageRequest.m_page_code = page;
		pageRequest.m_page_row = 20;

		Home.getInstance(this).getHomeInterface()
				.findPerson(this, Home.getInstance(this).getHomeModel().getUserId(), key, pageRequest, this);
	}

	/**
	 * method desc:刷新界面数据
	 */
	private void refreshDataList(ArrayList<PersonAllInfo> dataList) {
		// Page 1 replaces the adapter data and later pages append to it. The adapter is created
		// lazily on the first non-empty reply. An empty reply on a later page changes nothing. On
		// page 1 it shows the hint for the current mode and leaves the old rows in place.
		hideProgress();
		hideHintText();
		if (dataList != null && dataList.size() != 0) {
			if (mAdapter == null) {
				mAdapter = new ChatSearchAdapter(this, dataList, mLoad, this, this);
				mSearchList.setAdapter(mAdapter);
			} else {
				if (mCurrentPage == 1) {
					mAdapter.setData(dataList);
				} else {
					mAdapter.addData(dataList);
				}
			}
		} else {
			if (mCurrentPage == 1) {
				if (mIsAttentionList) {
					showHintText("关注列表为空,赶紧去关注其他歌友吧");
				} else {
					showHintText("没有搜索到相关记录，请重新尝试");
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button label and the mIsCancel flag change together, so an empty box means cancel
		// and any text means search. The clear icon is shown only when there is text.
		Button btn = (Button) findViewById(R.id.btn_c_o_s);
		if (btn != null) {
			if (s.length() == 0) {
				mIsCancel = true;
				CommonUI.setViewVisable(this, R.id.iv_cancel, false);
				btn.setText(getResources().getString(R.string.ack_n_cancle));
			} else {
				mIsCancel = false;
				CommonUI.setViewVisable(this, R.id.iv_cancel, true);
				btn.setText(getResources().getString(R.string.ack_n_search));
			}
		}

	}

	/**
	 * 
	 * method desc:显示文字提示
	 */
	private void showHintText(String text) {
		TextView hintText = (TextView) findViewById(R.id.tv_hint);
		if (AppTools.isNull(text)) {
			hintText.setText("没有数据");
		} else {
			hintText.setText(text);
		}
		hintText.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * method desc:隐藏文字提示
	 */
	private void hideHintText() {
		((TextView) findViewById(R.id.tv_hint)).setVisibility(View.GONE);
	}

	/**
	 * method desc:隐藏软键盘
	 */
	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(mEidt.getWindowToken(), 0);
	}

	/**
	 * method desc:显示进度条
	 */
	protected void showProgress() {
		// Progress, hint and toast changes go through the handler, which was created on the main
		// thread, so they run there in the order they were sent.
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * method desc:隐藏进度条
	 */
	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * method desc:发送描述弹窗
	 */
	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * Message codes: 1 shows the progress bar, 0 hides it along with the common progress view, and
	 * 2 shows msg.obj as a toast.
	 */
	Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);

			// 显示进度条
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			}
			// 隐藏进度条
			else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
				CommonUI.hideProgressView();
			}
			// 提示弹窗
			else if (msg.what == 2) {
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Automatic image loading in the adapter is switched off on every scroll-state change. It
		// is switched back on only after an idle pass over the visible rows.
		if (mAdapter != null) {
			mAdapter.setIsLoadImage(false);
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE //
				&& mAdapter != null) {
			// Loads avatars for the rows last reported visible by onScroll. A cached bitmap is set
			// right away; otherwise onLoaded delivers it later. The loop stops at the first null
			// item.
			for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++) {
				PersonAllInfo info = (PersonAllInfo) mAdapter.getItem(i);
				if (info == null) {
					return;
				}

				if (info != null && info.m_user_info != null) {
					Bitmap bitmap = mLoad.load(
							AppTools.getTagImageUrl(info.m_user_info.m_logo, 2),
							info, 0, 0, this);

					if (bitmap != null && mSearchList != null) {
						View button = mSearchList.findViewWithTag(info);
						if (button != null && button instanceof ImageButton) {
							((ImageButton) button).setImageDrawable(new CircleDrawable(bitmap,
									getResources().getDimension(R.dimen.ack_small)));
						}
					}
				}
			}
			mAdapter.setIsLoadImage(true);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 重置变量
		if (totalItemCount > 0) {
			// Saves the visible window so onScrollStateChanged knows which rows to load when
			// scrolling stops.
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;

			// 读下一页
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && //
					(mCurrentPage <= mResponsePage) && //
					(mCurrentPage < mTotalCount)) {
				if (mIsAttentionList) {
					queryAttentionList(++mCurrentPage);
				} else {
					searchPerson(mSearchKey, ++mCurrentPage);
				}
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		hideProgress();

		// Reply code 8 is parsed as a follow-list package. It is applied only while still in
		// follow-list mode, so a late reply cannot overwrite search results.
		if (what == 8) {// 查询关注列表
			QueryFollowResponsePackage rsp = new QueryFollowResponsePackage();
			int err = JSONParser.parse(content, rsp);
			if (err == 0 && rsp.result == 0) {
				if (mIsAttentionList) {
					mResponsePage = rsp.m_page_response.m_page_code;
					mTotalCount = rsp.m_page_response.m_page_count;
					refreshDataList(rsp.m_person_list);
				}
			} else {
				sendDescMessage("亲，获取关注列表异常");
			}

		} else if (what == 39) {// 查询用户

			FindPersonResponsePackage rsp = new FindPersonResponsePackage();
			int err = JSONParser.parse(content, rsp);
			if (err == 0 && rsp.result == 0) {
				if (rsp.m_person_list == null || rsp.m_person_list.size() == 0) {
					sendDescMessage("額滴个神，找不到嘞~~.");
				} else {
					if (!mIsAttentionList) {
						// Only replies of the current mode update the paging state.
						mResponsePage = rsp.m_page_response.m_page_code;
						mTotalCount = rsp.m_page_response.m_page_count;
						refreshDataList(rsp.m_person_list);
					}
				}
			} else {
				sendDescMessage("亲，搜索出现异常");
			}
		} 
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Failures hide the progress bar and show the same toast that a failed parse of that
		// request shows.
		hideProgress();
		if (what == 8) {// 查询关注列表
			sendDescMessage("亲，获取关注列表异常");
		} else if (what == 39) {// 查询用户
			sendDescMessage("亲，搜索出现异常");
		} 
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Row head buttons are tagged with their PersonAllInfo. If the row has been recycled, the
		// lookup finds nothing and the bitmap is not shown.
		if (bitmap != null && tag != null && mSearchList != null) {
			View button = mSearchList.findViewWithTag(tag);
			if (button != null && button instanceof ImageButton) {
				((ImageButton) button).setImageDrawable(new CircleDrawable(bitmap,
						getResources().getDimension(R.dimen.ack_small)));
			}
		}
	}

}
