/*
 * Shows the user's push messages in a pull-to-refresh list, ten at a time, and lets the user open
 * one, delete one or clear them all. Every server call builds a Message whose obj holds the URL
 * and passes it to sendRequest, which fetches it asynchronously and, on HTTP 200, replaces obj
 * with the response body and posts the same Message to mHandler. The Message's what picks the
 * handler branch, and arg1 and arg2 carry the refresh mode, read flag or row position. mListInfo
 * backs the adapter and is changed only on the main thread by the handler. A long press stores the
 * row in CurrentNum and opens the options menu, whose delete item uses that value.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.MediaResolver;
import com.cyvelix.mode.MessageInfo;
import com.cyvelix.sixroom.XListView;
import com.cyvelix.net.ServerAddress;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class My_Tab_Message extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	public static final String TAG = "My_Tab_Message";
	/**
	 * Handler codes; MSG_LIST is 0, so sendRequest shows the progress dialog for every request
	 * except list loads.
	 */
	private static final int MSG_LIST = 0, MSG_CLEAR = 1, MSG_DELETE = 2,
			MSG_CLICK = 3;
	public static final String SIMPLE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private AQuery aq;
	private List<MessageInfo> mListInfo;
	private MessageAdapter mAdapter;
	private XListView mListView;

	private ProgressDialog progressDialog;
	/**
	 * List-view position of the last long-pressed row, counting the header at 0; -1 means none,
	 * and it is reset once a delete is sent so a later menu opening deletes nothing.
	 */
	private int CurrentNum = -1;// 长按当前行号
	public static My_Tab_Message instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.list2);
		aq = new AQuery(this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied and the adapter notified before the refresh so stale rows vanish
		// until the first page arrives again.
		mListInfo.clear();
		TVStationExplorer.instance.showBack();
		TVStationExplorer.instance.showMessageIcon();
		mAdapter.notifyDataSetChanged();
		mListView.showReresh();
		onRefresh();
	}

	@Override
	protected void onPause() {
		TVStationExplorer.instance.invisibleBack();
		TVStationExplorer.instance.invisibleMessageIcon();
		super.onPause();
	}

	@Override
	protected void onStop() {
		TVStationExplorer.instance.invisibleMessageIcon();
		TVStationExplorer.instance.invisibleBack();
		super.onStop();
	}

	@Override
	public void onRefresh() {
		loadListData(true);
	}

	@Override
	public void onLoadMore() {
		loadListData(false);
	}

	private void initView() {

		mListView = (XListView) findViewById(R.id.msg_listiew);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.showReresh();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Position 0 is the list header and positions past the data belong to the footer,
				// so a data row's index is position - 1.
				if (position == 0 || position > mListInfo.size())
					return;// 排除头部
				MessageInfo message = (MessageInfo) mAdapter
						.getItem(position - 1);
				// Type 1 messages already marked read need no server call; all others are fetched
				// for details.
				if (message.getType() == 1 && message.hasMarkRead())
					return;
				Map<String, String> params = new HashMap<String, String>();
				params.put("pmid", String.valueOf(message.getPmid()));
				String url = "http://203.0.113.6/iosmsginteface/messagemanage_searchMessage.do?"
						+ MessageManager.getParams(params);
				// arg1 carries the read flag so the handler can tell whether the unread count
				// changes, and arg2 the view position, used both to find the row view and the
				// adapter index.
				Message msg = mHandler.obtainMessage(MSG_CLICK,
						message.getMesflag(), position, url);
				sendRequest(msg);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 != 0 && arg2 <= mListInfo.size()) {
					CurrentNum = arg2;
					openOptionsMenu();
					return true;
				}
				return false;
			}
		});

		aq.find(R.id.msg_btnDel).clicked(this);
		// The dialog is shown on the parent activity and dismissed at once so it exists for
		// sendRequest to reshow later.
		progressDialog = ProgressDialog.show(this.getParent(), "请稍等..",
				"正在请求数据...");
		progressDialog.dismiss();
		// 按任意键关闭对话框
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Any key closes the dialog; returning false leaves the key to normal handling as
				// well.
				progressDialog.dismiss();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.msg_btnDel)
			showClearDialog();
	}

	private void initData() {
		mListInfo = new ArrayList<MessageInfo>(0);
		mAdapter = new MessageAdapter(this, mListInfo);
		mListView.setAdapter(mAdapter);
		loadListData(true);
	}

	public void showClearDialog(){
		if (mListInfo.size() == 0) {
			Toast.makeText(this, "您的消息列表为空！", Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(this.getParent())
					.setTitle("提示").setMessage("清空所有消息")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							// A pmid of -1 is sent in place of a message id for the clear-all
							// request.
							params.put("pmid", "-1");
							String url = "http://203.0.113.6/iosmsginteface/messagemanage_deleteMessage.do?"
									+ MessageManager.getParams(params);
							Message msg = mHandler.obtainMessage(MSG_CLEAR, url);
							sendRequest(msg);
						}
					}).setNegativeButton("取消", null).show();
		}
	}
	
	private void loadListData(boolean refresh) {
		// Refresh asks for rows 0 to 10; load-more starts at the current count, e.g. 23 loaded
		// rows gives 23 to 33. arg1 0 later tells the handler to replace the list, 1 to append.
		int startCount = refresh ? 0 : mListInfo.size();
		int endCount = startCount + 10;
		Map<String, String> params = new HashMap<String, String>();
		params.put("startCount", String.valueOf(startCount));
		params.put("endCount", String.valueOf(endCount));

		String url = "http://203.0.113.6/iosmsginteface/messagemanage_searchMessageList.do?"
				+ MessageManager.getParams(params);

		System.out.println("-------myTabUrl---------" + url);

		Message msg = mHandler.obtainMessage(MSG_LIST, url);

		msg.arg1 = refresh ? 0 : 1;
		sendRequest(msg);
	}

	private void sendRequest(Message msg) {
		System.out.println("msg.what:" + msg.what);
		// Only clear, delete and click requests (what > 0) show the blocking dialog.
		if (msg.what > 0)
			progressDialog.show();
		// On success the same Message is reused with obj swapped from URL to body; on failure only
		// a toast is shown and the handler is never reached.
		msg.obj = ServerAddress.rewrite(msg.obj.toString());
		aq.ajax(msg.obj.toString(), String.class, new AjaxCallback<String>() {
			public void callback(String url, String object,
					AjaxStatus status) {
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					msg.obj = object;
					mHandler.sendMessage(msg);

				} else {
					System.out.println(status.getMessage());
					showTip("网络错误");
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread, so list and view changes here need no locking.
			switch (msg.what) {
			case MSG_LIST:
				Type type = new TypeToken<List<MessageInfo>>() {
				}.getType();
				List<MessageInfo> result = new Gson().fromJson(
						msg.obj.toString(), type);
				// A refresh reply replaces the list; a load-more reply appends after the existing
				// rows.
				if (msg.arg1 == 0)
					mListInfo.clear();
				mListInfo.addAll(result);
				mAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The time shown in the refresh header is the local time the reply was handled.
				SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_FORMAT,
						Locale.getDefault());
				Calendar calendar = Calendar.getInstance();
				String time = sdf.format(calendar.getTime());
				mListView.setRefreshTime(time);
				toogleListView();
				break;
			case MSG_CLEAR:
				// The clear branch empties the list, swaps in the empty view and broadcasts 0 to
				// the parent.
				mListInfo.clear();
				toogleListView();
				MessageManager.getInstance().sendBroadcast(
						My_Tab_Message.this.getParent(), 0);
				break;
			case MSG_DELETE:
				// Here arg2 is already a data index, shifted in onOptionsItemSelected; an unread
				// message (flag 0) being deleted broadcasts -1 to the parent.
				mListInfo.remove(msg.arg2);
				mAdapter.notifyDataSetChanged();
				if (msg.arg1 == 0)
					MessageManager.getInstance().sendBroadcast(
							My_Tab_Message.this.getParent(), -1);
				break;
			case MSG_CLICK:
				MessageInfo response = new Gson().fromJson(
						msg.obj.toString(), MessageInfo.class);
				// getChildAt takes an index among visible rows, so the first visible position is
				// subtracted: view position 5 with first visible 3 gives child 2.
				View itemView = mListView.getChildAt(msg.arg2
						- mListView.getFirstVisiblePosition());
				new AQuery(itemView).id(R.id.msg_item_title).textColor(
						Color.parseColor("#a5a5a5"));
				// For an unread message the stored item is marked read (adapter index arg2 - 1)
				// and the parent is told via sendBroadcast1.
				if (msg.arg1 == 0) {
					mAdapter.list.get(msg.arg2 - 1).setMesflag(1);
					MessageManager.getInstance().sendBroadcast1(
							My_Tab_Message.this.getParent(), 0);
				}
				// An expired message only shows a dialog and returns early, so it is not opened or
				// passed to setMessageRead.
				if (response.hasExpired()) {
					new AlertDialog.Builder(
							My_Tab_Message.this.getParent()).setMessage("活动已下线")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
					return false;
				}
				// Type 2 opens the message's URL in PushUrl; type 3 reparses the same JSON as a
				// string map and copies videoid into id before MediaResolver builds the media
				// entry.
				if (response.getType() == 2) {// 跳转网页
					Intent intent = new Intent();
					intent.setClass(My_Tab_Message.this, PushUrl.class);
					intent.putExtra("webUrl", response.getUrl());
					startActivity(intent);
				} else if (response.getType() == 3) {// 打开媒体信息
					Type type2 = new TypeToken<Map<String, String>>() {
					}.getType();
					Map<String, String> content = new Gson().fromJson(
							msg.obj.toString(), type2);
					content.put("id", content.get("videoid"));
					MediaInterface info = MediaResolver.resolveMedia(content);
					TVStationExplorer.instance.showMediaInfo(info, null);
				}
				MessageManager._instance
						.setMessageRead(String.valueOf(response.getPmid()));
				break;
			}
			return false;
		}
	});

	private class MessageAdapter extends GenericAdapter<MessageInfo> {
		private AQuery aq2;

		public MessageAdapter(Context context, List<MessageInfo> list) {
			super(context, list);
		}

		/**
		 * Rows are recycled through convertView; read messages get a grey title and unread ones
		 * black.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.list2_itemview, parent);
			}
			aq2 = new AQuery(convertView);
			String lastDate;
			MessageInfo data = list.get(position);
			lastDate = position >= 1 ? list.get(position - 1).getPushtime()
					: "";
			int color = data.hasMarkRead() ? Color.parseColor("#a5a5a5")
					: Color.BLACK;
			if (lastDate.equalsIgnoreCase(data.getPushtime())) {
			}
			aq2.find(R.id.msg_item_date).text(data.getFormatDate());
			aq2.find(R.id.msg_item_icon).image(data.getResid());
			aq2.find(R.id.msg_item_title).text(data.getTitle())
					.textColor(color);
			return convertView;
		}
	}

	/**
	 * Shows the empty-list view in place of the list whenever mListInfo has no rows.
	 */
	private void toogleListView() {
		if (mListInfo.size() == 0) {
			aq.find(R.id.msg_none).visibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			aq.find(R.id.msg_none).visibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 創建呼叫的menu
		// Item id 1 is the one onOptionsItemSelected treats as delete.
		menu.add(0, 1, 0, "删除");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 設定各個item的動作
		switch (item.getItemId()) {
		case 1:
			if (CurrentNum > 0) {
				// Converts the long-pressed view position to a data index, e.g. position 3 gives
				// index 2; the row's read flag goes in arg1 and the index in arg2.
				int position = CurrentNum - 1;
				CurrentNum = -1;
				MessageInfo messageInfo = mListInfo.get(position);
				Map<String, String> params = new HashMap<String, String>();
				params.put("pmid", String.valueOf(messageInfo.getPmid()));
				String url = "http://203.0.113.6/iosmsginteface/messagemanage_deleteMessage.do?"
						+ MessageManager.getParams(params);
				Message msg = mHandler.obtainMessage(MSG_DELETE,
						messageInfo.getMesflag(), position, url);
				sendRequest(msg);
			}
			break;
		}
		return true;
	}

	@Override
	public void openOptionsMenu() {// 呼出Show menu
		super.openOptionsMenu();
	}

	/**
	 * Uses the AQuery global context so it can be called from the static-free network callback
	 * without an activity reference.
	 */
	private static void showTip(String msg) {
		Toast.makeText(AQUtility.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
