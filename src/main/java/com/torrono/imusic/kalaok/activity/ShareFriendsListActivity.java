/*
 * Shows the user's Tencent or Sina Weibo friends, lets the user tick some of them, and returns the
 * ticked names to the caller as " //@name" text. onResume does setup once and fetches page one on
 * a worker thread. Tencent pages reach the UI through m_viewHandler, and so do Sina pages after
 * m_requestSinaListener parses them; Sina search results go straight to refreshFriendsList.
 * refreshFriendsList builds the adapter from the first non-empty page and appends later pages.
 * Ticks are kept in step across m_nicknameList, m_checkCount and the adapter until completeFriends
 * returns them.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.ShareFriendsAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ShareFriendInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendsListActivity extends BaseActivity implements View.OnClickListener, AsyncLoadImage.CallBack{
	
	/**
	 * Client for both services; created in initData, so it stays null until the first onResume.
	 */
	private AppShare m_appShare;

	private ListView m_list;
	private ShareFriendsAdapter m_friendsAdapter;
	/**
	 * Friends loaded so far: the list handed to the adapter on page one, extended by later pages.
	 * Tencent search looks for matches here.
	 */
	private ArrayList<ShareFriendInfo> m_friendsList;
	/**
	 * Sina paging state, taken from total_number and next_cursor in the last Sina response.
	 */
	private int m_totalCount = 0;
	private int m_nextCursor = 0;
	/**
	 * Page that the last parsed Sina response answered. The scroll listener loads more only while
	 * m_currentPage does not exceed it, so a higher page is not requested again while one is still
	 * pending.
	 */
	private int m_sinaResponsePage = 1;
	private int m_currentPage = 1;
	
	/**
	 * "key_friend_tencent" selects the Tencent paths and any other value selects Sina, but scroll
	 * loading runs only for "key_friend_sina".
	 */
	private String m_friendsType;
	private String m_friendContent;
	private String m_searchText;
	private String mPreChoiceContent;
	/**
	 * Names now ticked, shared with the adapter; Tencent rows add the account name m_name and Sina
	 * rows add the screen name.
	 */
	private ArrayList<String> m_nicknameList;

	/**
	 * Set in onCreate and cleared in the first onResume, so setup and the first fetch run once per
	 * instance.
	 */
	private boolean m_isFirstCreate = false;
	private boolean m_isHasNext = false;
	
	private int m_displayWidth;
	/**
	 * Number of ticked names, returned under "key_share_count".
	 */
	private int m_checkCount;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", 
        		"ack_activity_share_friends_list"));
        m_isFirstCreate = true;
        
    	int[] screenWidth = CommonTools.getScreenDisplay(this);
    	// Index 0 of getScreenDisplay is taken as the width handed to the adapter.
    	m_displayWidth = screenWidth[0];
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (m_isFirstCreate)
    	{
    		m_isFirstCreate = false;
    		// initData must run first because the fetch needs m_appShare and m_friendsType;
    		// initView must come before any result arrives, since refreshFriendsList uses m_list.
    		initData();
        	initView();
        	initListener();
        	if ( "key_friend_tencent".equals(m_friendsType)) {
        		CommonUI.setTextViewString(this, R.id.iv_share_friends_title, " @腾讯微博好友");
        		getTencentFriends(1);
        	} else {
        		CommonUI.setTextViewString(this, R.id.iv_share_friends_title, " @新浪微博好友");
        		getSinaFriends(1);
        	}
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
	
	/**
	 * Returns true for the back key after routing it to onBackPressed, so the key is consumed
	 * here; other keys fall through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			onBackPressed();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    
	/**
	 * 初始化变量
	 */
	protected void initData() {
		Intent intent = getIntent();
		m_friendsType = intent.getStringExtra("key_share_type");
		mPreChoiceContent = intent.getStringExtra("key_share_content");
		parsePreContent(mPreChoiceContent);
		m_appShare = new AppShare();
	}
	
	protected void initView() {
		m_list = (ListView) findViewById(R.id.lv_friends);
	}
	
	protected void initListener() {
		CommonUI.setEditTextChangeListener(this, R.id.ack_edt_search, new OnSearchEditTextWatcher());
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_back, this);
		CommonUI.setViewOnClick(this, R.id.btn_search, this);
		CommonUI.setViewOnClick(this, R.id.tv_complete, this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_share_edit_back) {
			onBackPressed();
		} else if (viewId == R.id.btn_search) {
			String searchText = CommonUI.getEditTextString(this, R.id.ack_edt_search);
			if (searchText != null && searchText.length() != 0) {
				m_searchText = searchText;
				CommonUI.setEditTextString(this, R.id.ack_edt_search, "");
				if (m_friendsAdapter != null) {
					m_friendsAdapter.clearFriendsList();
				}
				m_currentPage = 1;
				if ("key_friend_tencent".equals(m_friendsType)) {
					searchTencentSearch(m_searchText);
				} else {
					searchSinaFriends(m_searchText);
				}
			}
		} else if (viewId == R.id.tv_complete) {
			completeFriends();
		}
		
	}
	
	private void completeFriends() {
		if(m_nicknameList != null) {
			final int size = m_nicknameList.size();
			for(int i=0;i<size;i++) {
				if(m_friendContent == null) {
					m_friendContent = " //@" + m_nicknameList.get(i);
				}else{
					m_friendContent += " //@" + m_nicknameList.get(i);
				}
			}
		}
		int resultCode = 0;
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		if(m_friendContent != null) {
			if("key_friend_tencent".equals(m_friendsType)){
				bundle.putString("key_friend_tencent", m_friendContent);
			}else{
				bundle.putString("key_friend_sina", m_friendContent);
			}
		}
		bundle.putInt("key_share_count", m_checkCount);
		data.putExtras(bundle);
		setResult(resultCode, data);
		finish();
	}
	
	/**
	 * 解析微薄好友信息（在分享时）
	 */
	private void parsePreContent(String content) {
		if(m_nicknameList == null) {
			m_nicknameList = new ArrayList<String>();
		}
		if(!AppTools.isNull(content)) {
			String[] nameList = content.split(" //@");
			m_checkCount = 0;
			final int size = nameList.length;
			for(int i=0;i<size;i++) {
				String name = nameList[i];
				if(!AppTools.isNull(name)) {
					m_nicknameList.add(nameList[i]);
					m_checkCount++;
				}
			}
		}
	}
	

	/**
	 * 获取新浪好友
	 */
	protected void getSinaFriends(final int page) {
		// The request runs on a new thread, and m_currentPage is set there before the call. The
		// parsed result comes back through m_requestSinaListener.
		if (m_appShare != null) {
			
			CommonUI.showProgressView(this);
			new Thread(new Runnable() {

				public void run() {
					m_currentPage = page;
					try {
						m_appShare.getSinaFriends(ShareFriendsListActivity.this, 
								page, m_requestSinaListener);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}).start();
		}
	}

	/**
	 * 解析新浪好友列表
	 */
	protected ArrayList<ShareFriendInfo> parseSinaResponse(String response) {
		ArrayList<ShareFriendInfo> friendslist = null;
		try {
			JSONObject friendsIdObject = new JSONObject(response);
			m_totalCount = friendsIdObject.optInt("total_number");
			m_nextCursor = friendsIdObject.optInt("next_cursor");
			m_sinaResponsePage = m_currentPage;
			if ( m_totalCount > m_nextCursor && m_nextCursor != 0) {
				m_isHasNext = true;
			} else {
				m_isHasNext = false;
			}
			JSONArray jsonArray = friendsIdObject.optJSONArray("users");
			if (jsonArray != null) {
				friendslist = new ArrayList<ShareFriendInfo>();
				final int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						ShareFriendInfo friendInfo = new ShareFriendInfo();
						friendInfo.m_isCheck = 0;
						friendInfo.m_nickname = jsonObject
								.optString("screen_name");
						friendInfo.m_sex = jsonObject.optString("gender");
						friendInfo.m_userLogo = jsonObject
								.optString("profile_image_url");
						friendslist.add(friendInfo);
					}
				}
			}
		} catch (JSONException e) {
		}
		CommonUI.hideProgressView();
		return friendslist;
	}

	/**
	 * 根据关键字查询新浪好友
	 */
	protected void searchSinaFriends(String friendName) {
			CommonUI.showProgressView(this);
			try {
				m_appShare.searchSinaFriends(ShareFriendsListActivity.this, 
						friendName, m_searchSinaListener);
				m_isHasNext = false;
			} catch (Exception ex) {
				CommonUI.hideProgressView();
			}
	}

	/**
	 * 解析根据关键字查询新浪好友返回的结果
	 */
	protected ArrayList<ShareFriendInfo> parseSearchSinaResponse(
			String response) {
		ArrayList<ShareFriendInfo> friendslist = null;
		try {
			JSONArray jsonArray = new JSONArray(response);
			friendslist = new ArrayList<ShareFriendInfo>();
			final int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					ShareFriendInfo friendInfo = new ShareFriendInfo();
					friendInfo.m_isCheck = 0;
					friendInfo.m_nickname = jsonObject
							.optString("screen_name");
					friendslist.add(friendInfo);
				}
			}
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		CommonUI.hideProgressView();
		return friendslist;
	}

	/**
	 * 获取腾讯好友（每页30个）
	 */
	protected void getTencentFriends(final int page) {
		if (page == 1) {
			CommonUI.showProgressView(this);
		}
		new Thread(new Runnable() {

			public void run() {
				try {
					m_currentPage = page;
					String response = m_appShare.getTencentFriends(
							ShareFriendsListActivity.this, 30,
							(page - 1) * 30, 0, 0);
					if (response != null) {
						ArrayList<ShareFriendInfo> mlist = parseTencentResponse(response);
						Message msg = Message.obtain();
						msg.obj = mlist;
						m_viewHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 解析腾讯好友
	 */
	protected ArrayList<ShareFriendInfo> parseTencentResponse(String response) {
		ArrayList<ShareFriendInfo> friendslist = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jdata = jsonObject.optJSONObject("data");
			int hasnext = jdata.optInt("hasnext",-1);
			if (hasnext == 0) {
				m_isHasNext = true;
			} else {
				m_isHasNext = false;
			}
			JSONArray jsonArray = jdata.optJSONArray("info");
			if (jsonArray != null) {
				friendslist = new ArrayList<ShareFriendInfo>();
				final int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject tempObject = jsonArray.optJSONObject(i);
					if (tempObject != null) {
						ShareFriendInfo friendInfo = new ShareFriendInfo();
						friendInfo.m_isCheck = 0;
						friendInfo.m_nickname = tempObject.optString("nick");
						friendInfo.m_name = tempObject.optString("name");
						// A sex of 1 maps to "m" and every other value to "f".
						if (tempObject.optInt("sex") == 1) {
							friendInfo.m_sex = "m";
						} else {
							friendInfo.m_sex = "f";
						}
						// Appends "/40" to the head URL, so ".../abc" becomes ".../abc/40".
						friendInfo.m_userLogo = tempObject.optString("head")
								+ "/" + 40;
						friendslist.add(friendInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CommonUI.hideProgressView();
		return friendslist;
	}

	/**
	 * 根據关键字查询腾讯好友
	 */
	protected ArrayList<ShareFriendInfo> searchTencentSearch(String nickname) {
		CommonUI.showProgressView(this);
		if (m_friendsList != null) {
			ArrayList<ShareFriendInfo> searchMe = new ArrayList<ShareFriendInfo>();
			final int size = m_friendsList.size();
			for (int i = 0; i < size; i++) {
				ShareFriendInfo friendInfo = m_friendsList.get(i);
				if (friendInfo != null) {
					if (nickname.equals(friendInfo.m_nickname)) {
						searchMe.add(friendInfo);
					}
				}
			}
			CommonUI.hideProgressView();
			refreshFriendsList(searchMe);
			return searchMe;
		} else {
			return null;
		}
	}
	/**
	 * 刷新好友列表
	 */
	protected void refreshFriendsList(final ArrayList<ShareFriendInfo> friendsList) {
		if (friendsList != null && friendsList.size() != 0) {
			CommonUI.setViewVisable(this, R.id.sing_home_new_warn, false);
			if (m_currentPage == 1) {
				if (m_friendsAdapter == null) {
					if (m_friendsList == null) {
						m_friendsList = new ArrayList<ShareFriendInfo>();
					}
					m_friendsList = friendsList;
					m_friendsAdapter = new ShareFriendsAdapter(this,
							m_displayWidth, friendsList, m_nicknameList, this);
					m_list.setAdapter(m_friendsAdapter);
					m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Toggles m_isCheck between 0 and 1, keeps m_nicknameList,
							// m_checkCount and the adapter's checks in step, and swaps the tick
							// image. remove(Object) drops the first equal name.
							ShareFriendInfo friendItem = (ShareFriendInfo) (m_friendsAdapter
									.getItem(position));
							if (friendItem != null) {
								ImageView img = (ImageView) view
										.findViewById(R.id.btn_check);
								if (friendItem.m_isCheck == 0) {
									friendItem.m_isCheck = 1;
									if ("key_friend_tencent"
											.equals(m_friendsType)) {
										m_nicknameList
												.add(friendItem.m_name);
									} else {
										m_nicknameList
												.add(friendItem.m_nickname);
									}
									m_checkCount++;
									m_friendsAdapter.addCheck(position);
									if (img != null) {
										img.setBackgroundResource(R.drawable.ack_account_frame_tick);
									}
								} else {
									friendItem.m_isCheck = 0;
									if ("key_friend_tencent"
											.equals(m_friendsType)) {
										m_nicknameList
												.remove(friendItem.m_name);
									} else {
										m_nicknameList
												.remove(friendItem.m_nickname);
									}
									m_checkCount--;
									m_friendsAdapter.removeCheck(position);
									if (img != null) {
										img.setBackgroundResource(R.drawable.ack_share_frame_nocheck);
									}
								}

							}
						}
					});
					m_list.setOnScrollListener(new OnListScrollListener());
				} else {
					m_friendsAdapter.clearFriendsList();
					m_friendsAdapter.addFriendsList(friendsList);
				}
			} else {
				if (m_friendsList == null) {
					m_friendsList = new ArrayList<ShareFriendInfo>();
				}
				m_friendsList.addAll(friendsList);
				m_friendsAdapter.addFriendsList(friendsList);
			}
			// Tencent pages chain themselves while hasnext holds, so every Tencent friend loads
			// without scrolling. The pre-increment means that after page 1 the next request is
			// page 2.
			if ("key_friend_tencent".equals(m_friendsType)) {
				if (m_isHasNext) {
					getTencentFriends(++m_currentPage);
				}
			}
		} else {
			if (m_currentPage == 1) {
				CommonUI.setViewVisable(this, R.id.sing_home_new_warn, true);
			}
		}
	}

	/**
	 * Receives parsed lists from worker threads and applies them on the thread that owns this
	 * handler, hiding progress first.
	 */
	Handler m_viewHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<ShareFriendInfo> friendsList = (ArrayList<ShareFriendInfo>) msg.obj;
			CommonUI.hideProgressView();
			refreshFriendsList(friendsList);
		}
	};

	/**
	 * A what of -1 shows the failure toast; other values only hide the progress view.
	 */
	Handler m_showMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			CommonUI.hideProgressView();
			if (msg.what == -1) {
				AppTools.showTost("获取数据失败");
			}
		}
	};
	
	/**
	 * 获取新浪好友listener
	 */
	AsyncWeiboRunner.RequestListener m_requestSinaListener = new AsyncWeiboRunner.RequestListener() {

		@Override
		public void onIOException(IOException e) {
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e) {
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(String response) {
			if (response != null) {
				ArrayList<ShareFriendInfo> mlist = parseSinaResponse(response);
				Message msg_send = Message.obtain();
				msg_send.obj = mlist;
				m_viewHandler.sendMessage(msg_send);
			}
		}

	};
	
	/**
	 * 根据关键字查询新浪好友listener
	 */
	AsyncWeiboRunner.RequestListener m_searchSinaListener = new AsyncWeiboRunner.RequestListener() {
		
		@Override
		public void onIOException(IOException e) {
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e) {
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(String response) {
			if (response != null) {
				ArrayList<ShareFriendInfo> friendsList = parseSearchSinaResponse(response);
				refreshFriendsList(friendsList);
			}
		}
	};
	

	/**
	 * Shows the search button only while the box contains text.
	 */
	class OnSearchEditTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			View searchBtn = findViewById(R.id.btn_search);
			if (searchBtn != null) {
				if (s.length() == 0) {
					searchBtn.setVisibility(View.GONE);
				} else {
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	/**
	 * 滑动到最底部，自动加载数据
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires once the last row is visible. Sina only loads more when the cursor is non-zero
			// and below the total, no request is pending, and has-next is set. The cursor is
			// passed as the page, so total 200 with cursor 50 calls getSinaFriends(50).
			if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount){
				if("key_friend_sina".equals(m_friendsType)){
					if(m_nextCursor != 0 && m_nextCursor < m_totalCount && 
							m_currentPage <= m_sinaResponsePage && m_isHasNext){
						getSinaFriends(m_nextCursor);
					}
				}
			}
		}
		
	}

	/**
	 * Finds the row's image by the tag object the loader was given and draws the bitmap as a
	 * CircleDrawable sized by ack_small. A null bitmap, a null key, or a view that is no longer in
	 * the list is skipped.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, Object imageView) {
		
		if ((bitmap == null)||(imageView == null)) {
			return;
		}
		
		View view = m_list.findViewWithTag(imageView);
		if (view != null && view instanceof ImageView) {
			((ImageView)view).setImageDrawable(new CircleDrawable(bitmap,
					getResources().getDimension(R.dimen.ack_small)));
		}
	}
	
}
