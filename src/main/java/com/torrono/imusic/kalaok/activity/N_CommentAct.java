/*
 * Shows the comments on one work in a paged list and lets the user post a new comment, either
 * typed or picked from a list of preset phrases. Setup runs once, on the first onResume after
 * onCreate. Each resume shows the progress bar and asks for page 1, and each pause empties the
 * list, so every return reloads from the start. Server replies come back through
 * onHttpRespondContent or onException, told apart by request code: 27 for a list page and 25 for a
 * posted comment. All progress and toast changes go through m_refreshHandler as messages with what
 * 0, 1 or 2.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_CommentAdapter;
import com.torrono.imusic.kalaok.adapter.N_FastCommentAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.CommentResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryWorksCommentResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 新的评论
 */
public class N_CommentAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener,
		AsyncLoadImage.CallBack, AbsListView.OnScrollListener {

	/**
	 * Read from the "key_works_id" extra; while it is null, queryCommentList sends nothing.
	 */
	private String mWorkID;

	private N_FastCommentAdapter mFastAdapter;
	private N_CommentAdapter mCommentAdapter;
	private EditText mEditText;
	private ListView mListView;
	private TextView mSendText;
	private ListView mFastCommentList;
	private ImageView mFastImage;
	private TextView mTvHint;

	private ArrayList<String> mFastData;

	private AsyncLoadImage mLoad;

	/**
	 * mCurrentPage is the page last asked for and mResponsePage the page the server last
	 * confirmed; mCurrentCount holds m_page_count from the reply and is used as the page limit in
	 * onScroll.
	 */
	private int mCurrentPage = 1;
	private int mResponsePage = 0;
	private int mCurrentCount = 0;

	private int mScreenWidth;
	private int mScreenHeight;

	private int mFastCommentStatus = 0;// 0为关闭；1为打开

	/**
	 * Set in onCreate so that the first onResume runs the setup; later resumes skip it.
	 */
	private boolean mIsCreate = false;
	/**
	 * True from the moment a post is sent until its reply or exception arrives; onClick ignores
	 * Send while it is set.
	 */
	private boolean mIsSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_comment"));
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// initData must run before initView, because initView builds the phrase adapter from
		// mFastData and sizes views from the screen size.
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}

		// Message 1 shows the progress bar; message 0, sent on every reply or exception, hides it
		// again.
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
		queryCommentList(1, mWorkID);
	}

	@Override
	protected void onPause() {
		super.onPause();

		hideSoft();
		// Empties the adapter and resets to page 1, so the page 1 reload in onResume replaces the
		// list instead of adding to it.
		clearCommentListData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mWorkID = bundle.getString("key_works_id");
		}

		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);

		mScreenWidth = AppTools.getScreenWidth(this);
		mScreenHeight = AppTools.getScreenHeight(this);

		initFastData();
	}

	protected void initView() {

		mListView = (ListView) findViewById(R.id.lv_list);
		mFastCommentList = (ListView) findViewById(R.id.lv_fast_comment);
		mEditText = (EditText) findViewById(R.id.et_comment);
		mEditText.clearFocus();// 保证页面加载的时候获取不到焦点
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
		// Scales from a 1280 px reference height; on a 1920 px screen, 1920 * 118 / 1280 = 177 px.
		lparams.height = mScreenHeight * 118 / 1280;
		mEditText.setLayoutParams(lparams);
		mFastImage = (ImageView) findViewById(R.id.iv_fast_comment);
		mSendText = (TextView) findViewById(R.id.tv_send);
		mTvHint = (TextView) findViewById(R.id.tv_hint);

		// 计算listview的宽度
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFastCommentList.getLayoutParams();
		// The send button is measured before layout so its width is known here; the phrase list
		// takes the rest of the row, e.g. 1080 - 200 = 880 px.
		AppTools.measureView(mSendText);
		lp.width = mScreenWidth - mSendText.getMeasuredWidth();

		mFastAdapter = new N_FastCommentAdapter(this, mFastData);
		mFastCommentList.setAdapter(mFastAdapter);
		mFastCommentList.setOnItemClickListener(mFastItemClickListener);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.iv_fast_comment, this);
		CommonUI.setViewOnClick(this, R.id.tv_send, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.iv_fast_comment) {
			changeFastCommentStatus();
		} else if (id == R.id.tv_send) {
			// Stops a second post while one is still waiting for its reply.
			if (!mIsSending) {
				hideSoft();
				sendComment();
			}
		}
	}

	/**
	 * mFastCommentStatus alternates between 0 and 1; the arrow image and the list visibility
	 * follow it.
	 */
	protected void changeFastCommentStatus() {
		if (mFastCommentStatus == 0) {// 打开listview
			mFastCommentStatus = 1;
			mFastImage.setBackgroundResource(R.drawable.ack_n_comment_fast_up_s);
			mFastCommentList.setVisibility(View.VISIBLE);
		} else {// 关闭listview
			mFastCommentStatus = 0;
			mFastImage.setBackgroundResource(R.drawable.ack_n_comment_fast_down_s);
			mFastCommentList.setVisibility(View.GONE);
		}
	}

	protected void initFastData() {
		mFastData = new ArrayList<String>();
		mFastData.add("比原唱还厉害，传说中的天籁之音~");
		mFastData.add("好好听，支持你喔~");
		mFastData.add("还不错，加油哦~");
		mFastData.add("太有杀伤力了，偶受不了啦~");
		mFastData.add("额滴个神啊，这歌声要人命啊~");
		mFastData.add("求回访，就关注，求花花~");
	}

	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	protected void sendComment() {

		String content = mEditText.getText().toString();

		// An empty comment is rejected before the login check is made.
		if (AppTools.isNull(content)) {
			sendDescMessage("评论信息不能为空");
		} else {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			if (AppTools.isNull(userID)) {
				sendDescMessage("亲，请先登录");
			} else {
				// The flag is set before the request goes out, so a fast second tap is already
				// ignored.
				mIsSending = true;
				Home.getInstance(this).getHomeInterface().commentWorks(this, userID, mWorkID, content, this);
			}
		}
	}

	protected void queryCommentList(int pageCode, String workID) {
		if (workID != null) {
			PageRequest m_page_code = new PageRequest();
			m_page_code.m_page_code = pageCode;
			// Each page holds 20 comments.
			m_page_code.m_page_row = 20;

			Home.getInstance(this).getHomeInterface()
					.queryWorksCommentList(this, Home.getInstance(this).getHomeModel().getUserId(), workID, m_page_code, this);
		}
	}

	/**
	 * An empty or null page only shows the hint and leaves the adapter as it is. Page 1 creates
	 * the adapter once, attaching the scroll listener, and later replaces its data; higher pages
	 * are appended. That relies on page 1 having created the adapter first.
	 */
	protected void refreshCommentList(ArrayList<CommentInfo> commentList) {
		if (commentList == null || commentList.size() == 0) {
			mTvHint.setVisibility(View.VISIBLE);
			return;
		}

		mTvHint.setVisibility(View.GONE);

		if (mCurrentPage == 1) {
			if (mCommentAdapter == null) {
				mCommentAdapter = new N_CommentAdapter(this, commentList, mLoad, this);
				mListView.setAdapter(mCommentAdapter);
				mListView.setOnScrollListener(this);
			} else {
				mCommentAdapter.setData(commentList);
			}
		} else {
			mCommentAdapter.addData(commentList);
		}
	}

	private void clearCommentListData() {
		if (mCommentAdapter != null) {
			mCommentAdapter.clearData();
		}
		mCurrentPage = 1;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {

		// Every reply hides the progress bar, whatever its request code or result.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		if (what == 27) {// 评论列表
			QueryWorksCommentResponsePackage commentRsp = new QueryWorksCommentResponsePackage();
			int error = JSONParser.parse(content, commentRsp);
			if (error == 0 && commentRsp.result == 0) {
				// Records the page the server confirmed; onScroll compares against it to tell
				// whether a request is still waiting.
				mResponsePage = commentRsp.m_page_response.m_page_code;
				mCurrentCount = commentRsp.m_page_response.m_page_count;

				refreshCommentList(commentRsp.m_comment_list);
			} else {
				// Rolls back to the last confirmed page so the next scroll asks for the failed
				// page again. For example, if page 3 fails while mResponsePage is 2, mCurrentPage
				// becomes 2 and the next ++ asks for 3 again.
				mCurrentPage = mResponsePage;
				sendDescMessage(getResources().getString(R.string.ack_network_load_fail));
			}
		} else if (what == 25) {// 发表评论
			// Cleared whether the post succeeded or not, so Send works again.
			mIsSending = false;
			CommentResponsePackage commentRsp = new CommentResponsePackage();
			int error = JSONParser.parse(content, commentRsp);
			if (error == 0 && commentRsp.result == 0) {
				sendDescMessage("亲，评论成功啦~~");

				mEditText.setText("");
				// Reloads from page 1 so the new comment shows; page 1 replaces the adapter data
				// instead of appending.
				mCurrentPage = 1;
				queryCommentList(mCurrentPage, mWorkID);
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// Only a failed post holds the sending flag; a failed list query lets the page be asked again.
		if (what == 25) {// 发表评论
			mIsSending = false;
		} else if (what == 27) {
			mCurrentPage = mResponsePage;
		}

		sendDescMessage(getResources().getString(R.string.ack_net_error));
	}

	/**
	 * Toasts go through the handler, which was created on the main thread, so this can be called
	 * from the reply callbacks.
	 */
	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {

		// The avatar goes only on the row view whose tag is the object given to the loader, so a
		// recycled row that now shows another comment is left alone.
		if (bitmap != null && tag != null) {
			View ib = mListView.findViewWithTag(tag);
			if (ib != null && ib instanceof ImageButton) {
				((ImageButton) ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(
						R.dimen.ack_small)));
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps the visible range so that onScrollStateChanged can load avatars once scrolling
		// stops.
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;

			// 处理预加载
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// Only asks again when the last request has been answered (mCurrentPage <=
				// mResponsePage) and the limit is not reached. With page 2 confirmed and a count
				// of 5, page 3 is requested; mCurrentPage then becomes 3, which blocks repeat
				// requests until the reply sets mResponsePage to 3.
				if (mCurrentPage <= mResponsePage && mCurrentPage < mCurrentCount) {// 页数没有大于总页数情况下
					queryCommentList(++mCurrentPage, mWorkID);
				}
			}
		}
	}

	int m_firstVisibleItem;
	int m_visibleItemCount;
	int m_totalItemCount;

	int m_preFirstVisibleItem;
	int m_preVisibleItemCount;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading in the adapter is switched off on every change of scroll state; once
		// scrolling stops, the avatars of the visible rows are loaded here instead.
		if (mCommentAdapter != null) {
			mCommentAdapter.setLoadImage(false);
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止
			if (mCommentAdapter != null) {
				// Walks the positions recorded by onScroll and stops at the first position with no
				// item.
				for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++) {

					Object obj = mCommentAdapter.getItem(i);
					if (obj == null)
						return;
					CommentInfo info = (CommentInfo) obj;
					if (info != null) {
						// A bitmap returned at once is applied here. A null result leaves the row
						// to onLoaded, which matches the row by the same CommentInfo tag.
						Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(((CommentInfo) info).m_comment_user_logo, 2),
								info, 0, 0, this);
						if (bitmap != null) {
							View child = mListView.findViewWithTag(info);
							if (child != null && child instanceof ImageButton) {
								((ImageButton) child).setImageDrawable(new CircleDrawable(bitmap, getResources()
										.getDimension(R.dimen.ack_small)));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the tapped phrase into the input box and closes the phrase list.
	 */
	AdapterView.OnItemClickListener mFastItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mFastAdapter != null) {
				String content = (String) mFastAdapter.getItem(position);
				if (!AppTools.isNull(content)) {
					mEditText.setText(content);
				}
			}

			mFastImage.setBackgroundResource(R.drawable.ack_n_comment_fast_down_s);
			mFastCommentList.setVisibility(View.GONE);
		}
	};

	/**
	 * Message codes: 1 shows the progress bar, 0 hides it along with the shared progress view, and
	 * 2 shows msg.obj as a toast.
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
				CommonUI.hideProgressView();
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
			}
		}
	};

}
