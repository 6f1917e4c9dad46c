/*
 * Runs a search screen where the user types a keyword or taps one of six preset keywords, then
 * fetches matching media from the server and shows it in a grid. A search goes through
 * refreshData, which switches to the result layout and empties mediaSearchList, then through
 * snedLoadDataMsg to load_data, which starts an HttpThread. The parsed reply comes back through
 * sendLoadDataDoneMsg as a what 6 message, so loadDataDone appends it to the list inside mHandler.
 * mediaSearchList, resultCount and progressDialog are shared between the request and completion
 * steps. Tapping a result closes this activity and asks TVStationExplorer to show that item.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.HttpThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Tab_Search extends Activity {
	public static final String TAG = "Tab_Search";
	/**
	 * Holds the most recently created instance, assigned in onCreate; the click listeners call
	 * refreshData through it.
	 */
	public static Tab_Search instance;

	private InputMethodManager imm;

	private GridView searchGridView;
	private Button search_btn;
	private EditText search_edt;
	private String search_str;
	private LinearLayout search_init;
	private LinearLayout search_result;
	private TableLayout searchKeywordsView = null;
	/**
	 * Three parallel arrays indexed 0 to 5: the view found with searchItemsId[i] is stored in
	 * searchItems[i] and, when tapped, searches for searchItemsStr[i]. The setup loops use
	 * searchItems.length, so all three must keep the same length.
	 */
	private TextView[] searchItems = new TextView[6];
	private int[] searchItemsId = { R.id.searchItem1, R.id.searchItem2,
			R.id.searchItem3, R.id.searchItem4, R.id.searchItem5,
			R.id.searchItem6 };
	private String[] searchItemsStr = new String[] { "电影", "全运会", "理财", "CBA",
			"建党伟业", "快乐生活一点通" };

	/**
	 * The adapter is built over mediaSearchList itself, so every change to that list here is
	 * followed by notifyDataSetChanged.
	 */
	private SearchGridAdapter mediaAdapter;// 适配器
	private List<MediaInterface> mediaSearchList;// 用来存储搜索出的视频
	private TextView resultNumView;// 显示搜索出的视频数量
	private ProgressDialog progressDialog;
	private Button cancelBtn;// 取消按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_search);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		initData();
		init_View();
		initListener();
	}

	/**
	 * 初始化至搜索页面：初始化搜索页面列表；键入搜索框；显示搜索初始界面
	 */
	public void initSearch() {
		// Runs on every onResume, so returning to this screen drops earlier results.
		mediaSearchList.clear();
		resultNumView.setText("");
		search_result.setVisibility(View.GONE);
		search_init.setVisibility(View.VISIBLE);
		// SHOW_FORCED brings the keyboard up for the edit field each time the search page is
		// reset.
		imm.showSoftInput(search_edt, InputMethodManager.SHOW_FORCED);
		searchKeywordsView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化为搜索结果页面：取消键盘；隐藏搜索关键字列表；显示搜索结果
	 */
	private void initResult() {
		search_edt.setText("");
		imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
		search_init.setVisibility(View.GONE);
		search_result.setVisibility(View.VISIBLE);
		searchKeywordsView.setVisibility(View.GONE);
	}

	/**
	 * 监听器初始化
	 */
	private void initListener() {
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search_str = search_edt.getText().toString();
				// An empty field only shows a toast and sends no request.
				if (search_str.length() > 0) {
					instance.refreshData();// 刷新数据
				} else {
					Toast.makeText(instance, "请输入至少一个字！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		for (int i = 0; i < searchItems.length; i++) {
			// A per-iteration final copy lets each listener remember its own keyword index.
			final int id = i;
			searchItems[id].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A preset keyword replaces search_str directly and never goes through the
					// edit field.
					search_str = searchItemsStr[id];
					logInfo("搜索内容 ： " + search_str);
					instance.refreshData();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSearch();
	};

	/**
	 * 刷新数据 refreshData...
	 */
	public void refreshData() {
		// initResult empties the edit field, so search_str must already hold the keyword before
		// this call. A new keyword starts a new list, asked for from the first result.
		initResult();
		mediaSearchList.clear();
		mediaAdapter.notifyDataSetChanged();
		snedLoadDataMsg();
	}

	/**
	 * 初始化输入法管理器和搜索结果列表
	 */
	private void initData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mediaSearchList = new ArrayList<MediaInterface>();
	}

	/**
	 * @param str_search
	 *            加载内容,即搜索关键字
	 */
	private void load_data(final String str_search) {
		// The dialog is shown before the request starts and is dismissed in loadDataDone; any key
		// event on it cancels it, and returning false lets the key go on being handled.
		progressDialog = ProgressDialog.show(Tab_Search.this, "请稍等..",
				"正在请求数据...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				progressDialog.cancel();
				return false;
			}
		});
		// Paging comes from the current list size: with 0 results the request asks for ids 1 to 6,
		// with 6 results it asks for 7 to 12. The running total resets only when the list is
		// empty.
		int size = mediaSearchList.size();
		if (size == 0) {
			resultCount = 0;
		}
		String type = "";
		try {
			// The keyword is URL-encoded as GB2312; if that charset is unsupported, type stays
			// empty and the keyword parameter is sent blank.
			type = URLEncoder.encode(str_search, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer loadurlbuffer = new StringBuffer();
		loadurlbuffer.append("http://203.0.113.11/tvclient/android/SearchList?code=APP_CODE&keyword=").append(type)
				.append("&startid=").append(size + 1).append("&endid=")
				.append(size + 6).append("&devicetoken=").append(Constant.IMEI)
				.append("&version=").append(Constant.Version).append("&apn=")
				.append(NetworkProber.getNet(TVStationExplorer.instance));
		String loadurl = loadurlbuffer.toString();
		logVerbose("loadurl:", loadurl);
		// Only the single-argument callback is used; it parses the reply and passes it on as a
		// message so view updates happen in mHandler rather than in this callback.
		new HttpThread(Tab_Search.this, loadurl,
				new HttpThread.HttpListener() {
					@Override
					public void httpListener(String result, int tagID) {
					}

					@Override
					public void httpListener(String result) {
						sendLoadDataDoneMsg(Constant
								.resloveMediaInterfaceData(result));
					}
				}).start();
	}

	/**
	 * 初始化view
	 */
	private void init_View() {
		search_init = (LinearLayout) findViewById(R.id.search_init);
		search_result = (LinearLayout) findViewById(R.id.search_result);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_edt = (EditText) findViewById(R.id.search_edit);
		// Focus starts in the edit field so typed text and the forced keyboard go there.
		search_edt.requestFocus();

		searchKeywordsView = (TableLayout) findViewById(R.id.searchKeywords);
		for (int i = 0; i < searchItems.length; i++) {
			searchItems[i] = (TextView) findViewById(searchItemsId[i]);
		}

		searchGridView = (GridView) findViewById(R.id.searchListView);
		resultNumView = (TextView) findViewById(R.id.resultNumView);
		mediaAdapter = new SearchGridAdapter(this, mediaSearchList,
				SingFinalBitmap.getfb());
		searchGridView.setAdapter(mediaAdapter);
		searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every cell of the grid is a result (the grid has no footer cell).
				if (arg2 < mediaAdapter.getCount()) {
					// This activity finishes first, then TVStationExplorer shows the chosen item,
					// with null as the second argument.
					finish();
					TVStationExplorer.instance.showMediaInfo(
							mediaSearchList.get(arg2), null);
				}
			}
		});

		cancelBtn = (Button) findViewById(R.id.search_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 请求数据 snedLoadDataMsg...
	 */
	public void snedLoadDataMsg() {
		// Before any search, search_str is null and no request is made.
		if (search_str != null) {
			load_data(search_str);
		}
	}

	/**
	 * 发送加载数据 sendLoadDataDoneMsg...
	 */
	private void sendLoadDataDoneMsg(List<MediaInterface> list) {
		Message msg = new Message();
		// The what value 6 must match the case in mHandler.
		msg.what = 6;
		msg.obj = list;
		mHandler.sendMessage(msg);
	}

	/**
	 * 搜索出结果后将结果显示在GridView中
	 * 
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void loadDataDone(List<MediaInterface> list) {
		// A null or empty batch shows the no-results text and leaves the grid as it is.
		if (list != null && list.size() > 0) {
			// The count accumulates across batches, e.g. a first batch of 6 and a second of 4 show
			// 10.
			resultCount = resultCount + list.size();
			resultNumView.setText("共搜索到" + resultCount + "条记录。");
			for (int i = 0; i < list.size(); i++) {
				mediaSearchList.add(list.get(i));
			}
			mediaAdapter.notifyDataSetChanged();
		} else {
			resultNumView.setText("抱歉，没有找到相关视频。");
		}
		resultNumView.setGravity(Gravity.CENTER);
		// Relies on load_data having created progressDialog for this request.
		progressDialog.dismiss();
	}

	private int resultCount = 0;

	/**
	 * Created during field initialisation, on the thread that constructs the activity, so
	 * handleMessage runs on that thread's looper, where the views can be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				loadDataDone((List<MediaInterface>) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 暂停时隐藏软键盘
	 */
	@Override
	protected void onPause() {
		// Hides the keyboard so it does not stay up after the screen goes to the background.
		imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
		super.onPause();
	}

	private static void logVerbose(String method, String sout) {
		Log.v(TAG, method + "   " + sout);
	}

	private void logInfo(String sout) {
		Log.i(TAG, sout);
	}
}
