/*
 * Shows the logged-in user's favorite media list in a tab and lets the user delete one entry or
 * all entries through the options menu. Each resume clears the list and, when
 * TVStationExplorer.login is set, rebuilds the ListView and posts message 8 to mHandler, which
 * opens a progress dialog and starts an HttpThread for one page of entries. That thread's listener
 * parses the response and posts message 6 with the parsed list, so loadDataDone appends it and
 * dismisses the dialog. A long press stores the row in CurrentNum and opens the menu; both delete
 * paths start an HttpThread and poll deleteResult until the listener fills it, then update the
 * list.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.HttpThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Tab_Favorites extends Activity {
	public static final String TAG = "My_Tab_Favorites";
	/**
	 * Set in onCreate to the most recently created instance; the delete requests and their toasts
	 * use it as their context.
	 */
	public static My_Tab_Favorites instance;
	private ListView mediaListView;
	private MediaWatchAdapter mediaAdapter;
	private List<MediaInterface> mediaList;
	private ProgressDialog progressDialog;
	/**
	 * Position of the last long-pressed row. It stays -1 until a long press, and while it is -1
	 * the single-delete item does nothing.
	 */
	private int CurrentNum = -1;
	/**
	 * Written by the HttpThread listener and polled by the menu handler. It is volatile so the
	 * polling loop sees the other thread's write; null means no answer yet.
	 */
	private volatile String deleteResult = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				loadDataDone((List<MediaInterface>) msg.obj);
				break;
			case 8:
				loadfavoritesdata();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		logFavoritesEvent("onCreate", "start");
		// Must run here because onResume calls mediaList.clear() right afterwards, and initView
		// hands this same list to the adapter.
		initDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TVStationExplorer.instance.showBack();
		// Clearing before reloading makes the next page request start at startid 1, because
		// loadfavoritesdata computes the range from mediaList.size().
		mediaList.clear();
		if (TVStationExplorer.login) {// 接下来就是登录后才能做.
			initView();
			Message msg = new Message();
			msg.what = 8;
			// The load is queued on mHandler, so it runs after onResume returns.
			mHandler.sendMessage(msg);
		}

	}

	@Override
	protected void onPause() {
		TVStationExplorer.instance.invisibleBack();
		super.onPause();
	}

	@Override
	protected void onStop() {
		TVStationExplorer.instance.invisibleBack();
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		logFavoritesEvent("onNewIntent", "start");
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		logFavoritesEvent("finish", "start");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		logFavoritesEvent("onDestroy", "start");
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent arg0) {
		boolean temp = super.dispatchKeyEvent(arg0);
		Log.v("Media_List", "dispatchKeyEvent   " + temp);
		return temp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The MENU key-down is consumed here and never passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Tab_My.instance.gotoMain();
			break;
		}
		default:
			break;
		}
		// Every key-up is reported as consumed, so BACK only calls Tab_My.instance.gotoMain() and
		// skips the superclass handling.
		return true;
	}

	private void initDate() {
		mediaList = new ArrayList<MediaInterface>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "删除");
		menu.add(0, 2, 1, "删除全部");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Skips the request when no row has been long-pressed yet.
			if (CurrentNum > -1) {

				// The entry is named by its id at CurrentNum, and the same position is used for
				// local removal after success.
				String totalURL = new StringBuffer("http://203.0.113.11/")
						.append("lntvclient/android/VideoFavourites")
						.append("?code=CLIENT_CODE").append("&deviceId=")
						.append(Constant.IMEI).append("&videoid=")
						.append(mediaList.get(CurrentNum).getId())
						.append("&type=delete").append("&version=")
						.append(Constant.Version).append("&apn=")
						.append(NetworkProber.getNet(TVStationExplorer.instance))
						.toString();

				// Reset so the loop below waits for this request's answer and not a previous one.
				deleteResult = null;
				HttpThread httpThread = new HttpThread(instance, totalURL,
						new HttpThread.HttpListener() {

							@Override
							public void httpListener(String response,
									int httpCode) {

							}

							@Override
							public void httpListener(String response) {

								JSONArray json;
								try {
									json = new JSONArray(response);
									JSONObject j = json.getJSONObject(0);
									String result = j.getString("result");
									if (result.equals("删除成功")) {
										// Any text other than the exact success text, and any
										// parse failure, is stored as the failure text, so each
										// branch here leaves deleteResult non-null.
										deleteResult = result;
									} else {
										deleteResult = "删除失败";
									}
								} catch (JSONException e) {
									e.printStackTrace();
									deleteResult = "删除失败";
								}

							}
						});

				httpThread.start();

				// 等待删除请求返回结果
				while (deleteResult == null) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (deleteResult.equals("删除成功")) {
					// Removal is by position, so later rows shift up by one and the adapter
					// refresh redraws them.
					mediaList.remove(CurrentNum);
					mediaAdapter.notifyDataSetChanged();
					Toast.makeText(instance, "删除成功。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(instance, "删除失败。", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case 2:
			// Unlike the single delete, this request carries no entry id, version or apn; it
			// targets only the deviceId.
			String totallURL = new StringBuffer("http://203.0.113.11/")
					.append("lntvclient/android/VideoFavourites")
					.append("?code=CLIENT_CODE").append("&deviceId=")
					.append(Constant.IMEI).append("&type=deleteall").toString();
			deleteResult = null;
			HttpThread httpThr = new HttpThread(instance, totallURL,
					new HttpThread.HttpListener() {

						@Override
						public void httpListener(String response, int httpCode) {

						}

						@Override
						public void httpListener(String response) {
							JSONArray json;
							try {
								json = new JSONArray(response);
								JSONObject j = json.getJSONObject(0);
								String result = j.getString("result");
								if (result.equals("全部删除成功")) {
									deleteResult = result;
								} else {
									deleteResult = "全部删除失败";
								}
							} catch (JSONException e) {
								e.printStackTrace();
								deleteResult = "全部删除失败";
							}

						}
					});
			httpThr.start();

			// The same wait as the single delete: the loop exits only after the listener has
			// stored success or failure.
			while (deleteResult == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (deleteResult.equals("全部删除成功")) {
				// The local list is cleared only on the exact success text.
				mediaList.clear();
				mediaAdapter.notifyDataSetChanged();

				Toast.makeText(instance, "全部删除成功。", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(instance, "全部删除失败。", Toast.LENGTH_SHORT).show();
			}

			break;
		}
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	private void initView() {
		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(R.string.tab_favorites);
		mediaListView = (ListView) findViewById(R.id.MyListView);
		// The code later changes mediaList and then calls notifyDataSetChanged on this adapter to
		// redraw.
		mediaAdapter = new MediaWatchAdapter(this, mediaList, mediaListView,
				SingFinalBitmap.getfb());
		mediaListView.setAdapter(mediaAdapter);
		mediaListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// arg2 is the row position, which the delete later uses as the index into
						// mediaList.
						CurrentNum = arg2;
						openOptionsMenu();
						// Returning true consumes the long press, so the click listener is not
						// also fired.
						return true;
					}
				});
		mediaListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Opens the detail view for the clicked entry through the explorer
						// activity, with null as the second argument.
						TVStationExplorer.instance.showMediaInfo(
								mediaList.get(arg2), null);
					}
				});
	}

	public void snedLoadDataMsg() {
		sendLoadDataMsg_favorites(5, 0, 0, null);
	}

	private void sendLoadDataMsg_favorites(int msgid, int arg1, int arg2,
			Object obj) {
		// Packs the arguments into a Message for mHandler; the HTTP listener calls this so that
		// the list is changed on the handler's thread, not the HTTP thread.
		Message msg = new Message();
		msg.what = msgid;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	private void loadDataDone(List<MediaInterface> list) {
		// A null or empty page adds nothing, but the dialog is still dismissed.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				mediaList.add(list.get(i));
			}
			mediaAdapter.notifyDataSetChanged();
		}
		// Dismisses the dialog that loadfavoritesdata opened, so that method must have run first.
		progressDialog.dismiss();
	}

	private void loadfavoritesdata() {
		// getParent() is used as the dialog's context rather than this activity.
		progressDialog = ProgressDialog.show(this.getParent(), "请稍等..",
				"正在请求数据...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Any key pressed during loading cancels the dialog, and returning false lets the
				// key pass on. The request keeps running, and loadDataDone still adds its result.
				progressDialog.cancel();
				return false;
			}
		});

		// Asks for six entries after those already shown: with 0 shown, startid is 1 and endid is
		// 6; with 6 shown, the range is 7 to 12.
		int size = mediaList.size();
		String loadurl = new StringBuffer("http://203.0.113.11/")
				.append("lntvclient/android/VideoFavourites")
				.append("?code=CLIENT_CODE").append("&deviceId=")
				.append(Constant.IMEI).append("&type=listinfo")
				.append("&startid=").append(size + 1).append("&endid=")
				.append(size + 6).append("&version=")
				.append(Constant.Version).append("&apn=")
				.append(NetworkProber.getNet(TVStationExplorer.instance))
				.toString();

		HttpThread httpThread = new HttpThread(this, loadurl,
				new HttpThread.HttpListener() {
					@Override
					public void httpListener(String response, int httpCode) {
					}

					@Override
					public void httpListener(String response) {
						// Parsing runs on the HTTP thread; only the resulting list is handed over
						// through message 6.
						List<MediaInterface> templist = Constant
								.resloveMediaInterfaceData(response);
						sendLoadDataMsg_favorites(6, 0, 0, templist);
					}
				});
		httpThread.start();
	}

	private static void logFavoritesEvent(String method, String msg) {
		// Logs under the Media_List tag, the same tag that dispatchKeyEvent uses.
		Log.v("Media_List", method + "   " + msg);
	}

}
