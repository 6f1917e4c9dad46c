/*
 * Lists the user's chat conversations from the local chat database and opens chats, user zones, or
 * the search screen from that list. The list is rebuilt from ChatDBUtil on every resume, after a
 * row is deleted, and whenever one of the message-listener callbacks fires. Nothing is cached
 * between rebuilds. One click listener is shared with ChatRecordAdapter, so every tap on the back
 * button, the search entry, avatars, delete buttons and rows goes through it. The activity also
 * receives avatar bitmaps from AsyncLoadImage and places them into whichever row view still
 * carries the matching tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.ChatRecordAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.SlideView_02;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class ChatRecordAct extends BaseActivity implements
		XmppMessageReceiveListener,AsyncLoadImage.CallBack {

	/**
	 * Container from the layout; the record list is built in code and added here in initView.
	 */
	private LinearLayout mChatRecordLayout;
	private ImageView mBackIV;
	private TextView mSettingTV;
	private ListView mRecordLV;
	private ChatRecordAdapter mAdapter;
	private TextView mTvHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(),
				"layout", "ack_act_chat_record"));

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mChatRecordLayout = (LinearLayout) findViewById(R.id.chat_record_layout);
		mBackIV = (ImageView) findViewById(R.id.iv_back);
		mSettingTV = (TextView) findViewById(R.id.tv_find_geyou);
		mTvHint = (TextView) findViewById(R.id.tv_hint);

		mBackIV.setOnClickListener(mClickListener);
		mSettingTV.setOnClickListener(mClickListener);

		// The list is created in code as a ListViewViewPager and added to the container at full
		// size, rather than taken from the layout.
		mRecordLV = new ListViewViewPager(ChatRecordAct.this);
		ViewGroup.LayoutParams vGParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRecordLV.setLayoutParams(vGParams);
		mRecordLV.setDivider(null);
		mRecordLV.setFadingEdgeLength(0);
		mChatRecordLayout.addView(mRecordLV);

		mRecordLV.setOnScrollListener(mScrollListener);

		// The adapter gets the shared click listener, so row, avatar and delete taps from its
		// views land in mClickListener. Passing this makes onLoaded the image callback.
		mAdapter = new ChatRecordAdapter(ChatRecordAct.this, mClickListener,this);
		mRecordLV.setAdapter(mAdapter);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each branch reads data that the adapter stored in the tapped view's tags. The branch
			// is chosen only by the view id.
			int id = v.getId();
			if (id == R.id.iv_back) {

				finish();
			} else if (id == R.id.tv_find_geyou) {
				Home.getInstance(getApplicationContext()).getHomeView()
						.appShowWindow(ChatRecordAct.this,
								ChatSearchActivity.class);
			} else if (id == R.id.iv_chat_usr_icon) {
				// The tag is a ChatUsrInfo. Tapping your own avatar does nothing. If your own id
				// is null, the zone always opens.
				if (v.getTag() != null) {
					String myUserID = Home
							.getInstance(ChatRecordAct.this).getHomeModel()
							.getUserId();
					String userID = ((ChatUsrInfo) v.getTag()).getmUsrId();
					if (myUserID == null || !myUserID.equals(userID)) {
						Bundle bundle = new Bundle();
						bundle.putString("key_user_id", userID);
						Home.getInstance(ChatRecordAct.this)
								.getHomeView()
								.appShowWindow(ChatRecordAct.this,
										N_UZoneAct.class, bundle);
					}
				}
			} else if (id == R.id.n_sideview_del) {
				// The delete button's tag holds the partner's user id. The list is reloaded
				// straight away, so the row disappears and the empty hint can appear.
				String userId = (String) v.getTag();
				ChatDBUtil.getInstance(getApplicationContext())
						.delListRecord(userId);
				updateData();

			} else if (id == R.id.rl_chat_item_layout) {
				// Chat type 0 plus the partner id, name and logo read from three separate view
				// tags are the extras that open ChatHomeActivity.
				Bundle bundle = new Bundle();
				bundle.putInt("key_chat_ui_type", 0);
				bundle.putString("key_chat_key_id",
						(String) v.getTag(R.id.ack_usr_id_tag));
				bundle.putString("key_chat_title",
						(String) v.getTag(R.id.ack_usr_name_tag));
				bundle.putString("key_chat_logo",
						(String) v.getTag(R.id.ack_usr_logo_tag));
				Home.getInstance(ChatRecordAct.this.getApplicationContext())
						.getHomeView()
						.appShowWindow(ChatRecordAct.this, ChatHomeActivity.class,
								bundle);
			}

		}
	};

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll-state change closes the row whose slide menu is open, so a swiped row
			// does not stay open while the list moves.
			ChatRecordAdapter adapter = (ChatRecordAdapter) mRecordLV
					.getAdapter();
			SlideView_02 slideView = adapter.getOpenedView();
			if (slideView != null)
				slideView.openMenu(false);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Re-queries the database on each call. The hint shows when the result is null or empty. The
	 * adapter still receives the result as it is, null included.
	 */
	private void updateData() {
		ChatDBUtil dbUtil = ChatDBUtil.getInstance(this);
		List<ChatUsrInfo> chatUsrInfos = dbUtil.queryAllLastMsg();
		if (chatUsrInfos != null && chatUsrInfos.size() > 0) {
			mTvHint.setVisibility(View.GONE);
		} else {
			mTvHint.setVisibility(View.VISIBLE);
		}
		mAdapter.setData(chatUsrInfos);
	}

	@Override
	public void received(Chat chat, ChatMsgInfo info, Message msg) {
		updateData();
	}

	@Override
	public void received(ChatResponse response) {

	}

	@Override
	public void notifyChatDataChanged() {
		updateData();
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Only ChatUsrInfo tags are handled. The avatar view is found by that tag, so if its row
		// has scrolled away or been rebound, the lookup is null and the bitmap is dropped.
		if (bitmap != null && tag != null  && tag instanceof  ChatUsrInfo) {
			ImageView iv= (ImageView) mRecordLV.findViewWithTag(tag);
			if (iv != null) {
				iv.setImageDrawable(new CircleDrawable(bitmap,
						getResources().getDimension(R.dimen.ack_small)));
			}
		}
	}
}
