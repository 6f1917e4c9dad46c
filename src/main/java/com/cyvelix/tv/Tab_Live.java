/*
 * Shows the live-channel list and loads it one page at a time as the user pulls up from the
 * bottom. onCreate binds the adapter to mediaList1, wires the pull-to-refresh view and requests
 * the first page. Each HttpThread reply is parsed and posted to mHandler, which appends it on the
 * main looper through loadDataDone. mediaList collects every page fetched so far, and mediaList1
 * is the copy the adapter actually displays.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.util.HttpThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 直播频道列表
 */
public class Tab_Live extends Activity{
	/**
	 * Message codes for mHandler: ZERO loads the URL in msg.obj, ONE delivers a parsed page, and
	 * THREE clears the collected list and then reloads.
	 */
	private final int ZERO = 0;
	private final int ONE = 1;
	private final int THREE = 3;
	private final int FOUR = 4;
	private final int SHOW_TYPE = 2;
	private ProgressDialog progressDialog;
	private Handler mHandler;
	public final static String TAG = "Tab_Live";
	private PullToRefreshListView mediaGridView;
	private LiveMediaAdapter mediaAdapter;
	private List<MediaInterface> mediaList;
	public List<MediaInterface> mediaList1;
	public JSONArray array;
	public String channelUrl;
	public String channel_videotype_url;
	public static String videotype;
	public static String videotype1 = "";
	public String sortType = "uptime";
	
	/**
	 * Holds the most recently created instance in a static field, assigned in onCreate.
	 */
	public static Tab_Live instance;
	/**
	 * These values are sent as startid and endid. The window starts at 1..6, and each pull adds 6
	 * to both ends, so the second page asks for 7..12.
	 */
	private int start = 1;
	private int end = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_live);
        
        MyApplication.getInstance().addActivity(Tab_Live.this);
        instance = this;
        
        initHandler();
        
        mediaList = new ArrayList<MediaInterface>();
		mediaList1 = new ArrayList<MediaInterface>();
        // The adapter is bound to mediaList1 rather than mediaList, so the list view changes only
        // when loadDataDone copies the data across.
        mediaAdapter = new LiveMediaAdapter(this, mediaList1, SingFinalBitmap.getfb());
        
        initView();
        
		// The first request is made after initView, so the adapter and the refresh view already
		// exist when its reply is handled.
		loadData(getUrl(start, end));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initView() {
		mediaGridView = (PullToRefreshListView) findViewById(R.id.mediaGridView);
		// Only pulling from the bottom triggers a refresh, so the else branch below is the usual
		// path. The header branch just ends the refresh.
		mediaGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mediaGridView.setAdapter(mediaAdapter);
		mediaGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					mediaGridView.onRefreshComplete();
				} else {
					// The window advances before the request and is never rolled back, so the next
					// pull asks for the following window whatever this one returned.
					start = start + 6;
					end = end + 6;
					loadData(getUrl(start, end));
				}
				
			}
		});	
	}
	
	private void initHandler() {
		// Results are posted here so that list changes and adapter notification run on the main
		// thread rather than on the HttpThread callback.
		mHandler = new Handler(this.getMainLooper()){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case ZERO:
					loadData((String)msg.obj);
					break;
				case ONE:
					loadDataDone((List<MediaInterface>)msg.obj);
					break;
				// After clearing, the same URL is posted again as a ZERO message, so the reload
				// runs in a later handler turn.
				case THREE:
					mediaList.clear();
					mediaAdapter.notifyDataSetChanged();
					snedLoadDataMsg((String)msg.obj);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void snedLoadDataMsg() {
		snedLoadDataMsg(channelUrl);
	}
	
	private void loadData(String channelUrl) {
		// Only the single-argument callback is used: it parses the reply and forwards it. The
		// variant that takes a code does nothing.
		new HttpThread(this, channelUrl, new HttpThread.HttpListener() {
			@Override
			public void httpListener(String result, int code) {
			}
			
			@Override
			public void httpListener(String result) {
				List<MediaInterface> resultList = Constant.resloveMediaInterfaceData(result);
				sendLoadDataDoneMsg(resultList);
			}
		}).start();
	}
	
	
	private void sendVideotypeLoadDataDoneMsg(String result) {
		Message msg = new Message();
		msg.what = FOUR;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
	private void snedLoadDataMsg(String channelUrl) {
		Message msg = new Message();
		msg.what = ZERO;
		msg.obj = channelUrl;
		mHandler.sendMessage(msg);
	}
	
	private void sendLoadDataDoneMsg(List<MediaInterface> mediaList) {
		Message msg = new Message();
		msg.what = ONE;
		msg.obj = mediaList;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			TVStationExplorer.instance.eixt();
			ret = true;
			break;
		default:
			break;
		}
		if (!ret) 
			ret = super.onKeyUp(keyCode, event);
		return ret;
	}
	
	private void sendShowTypeMsg() {
		Message msg = new Message();
		msg.what = SHOW_TYPE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Appends the new page to mediaList, then rebuilds mediaList1 as a full copy. After two pages
	 * of 6, for example, it holds 12 items. A null or empty page changes neither list, but the
	 * method still notifies the adapter and ends the refresh, so the spinner always stops.
	 */
	private void loadDataDone(List<MediaInterface> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i ++) {
				mediaList.add(list.get(i));
			}
			mediaList1.clear();
			for (int i=0;i<mediaList.size();++i) {
					mediaList1.add(mediaList.get(i));
			}
		}
		mediaAdapter.notifyDataSetChanged();
		mediaGridView.onRefreshComplete();
		
	}
	
	
	
	/**
	 * Only startid and endid vary between calls. All other query values are fixed.
	 */
	private String getUrl(int Start, int End) {
		String url = "http://203.0.113.11/lntvclientnew/android/NewChannelListAndroid?"
				+ "code=snowwolf&channel=live"
				+ "&startid=" + Start
				+ "&endid=" + End
				+"&videotype=all&sorttype=uptime&showuptime=yes" + "&devicetoken=000000000000000&apn=Wi-fi&version=3.0.8";
		return url;
	}
	
	/**
	 * Adapter over a JSONArray that shows each element's string form in a single text row. getItem
	 * returns null, and the row position doubles as its id.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JSONArray jsonArray;
		private Context context;
		
		public GridViewAdapter(Context context, JSONArray jsonArray) {
			this.jsonArray = jsonArray;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.media_list_popwindows_items, null);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.ItemText);
				try {
					holder.name.setText(jsonArray.get(position).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		
		public class ViewHolder {
			TextView name;
		}
	}
}
