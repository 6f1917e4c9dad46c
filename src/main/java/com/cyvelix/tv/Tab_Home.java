/*
 * Drives a home screen that shows a rotating ad gallery, two programme text links, four
 * live-recommendation images and grids of items for each home channel. onCreate binds the views
 * and starts two background downloads whose results reach the main thread as messages 9 and 10 on
 * mHandler1. It then builds one Channel per home key and sends message 0 for each. Each message 0
 * runs loadChannelInfo, whose HTTP result returns as message 1 to loadChannelDone and buildLayout.
 * mediaList (indexed by channel position), mediaAdList (read by the gallery adapter) and curPos
 * are shared by these paths and are written on the main thread. Resume and pull-to-refresh reload
 * ads and channels, back asks before exiting, and a registered broadcast receiver shows incoming
 * push messages as a dialog.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvelix.home.HomeCacheSave;
import com.cyvelix.home.TryPullToRefreshScrollView;
import com.cyvelix.home.TryRefreshableView;
import com.cyvelix.home.TryRefreshableView.RefreshListener;
import com.cyvelix.mode.Channel;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.MediaResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.GetUrl;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.HttpThread.HttpListener;
import com.cyvelix.util.JSONUtil;
import com.cyvelix.net.ServerAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_Home extends Activity {
	private static final String TextView = null;
	/**
	 * textList and imageList are filled in layout order by buildLayout(), so text slot n and image
	 * slot n belong to the same tile; buildLayout(list, lay) writes channel items into them by
	 * slot number.
	 */
	private List<TextView> textList;
	private List<ImageView> imageList;
	private TextView barTextview1, barTextview2, barTextview3, barTextview4,
				barTextview5, barTextview6, barTextview7, barTextview8;
	private TextView firTextView1,firTextView2;
	private ImageView live1,live2,live3,live4;
	/**
	 * Rows from the programme endpoint, each a map of string fields; the "programme" values of
	 * rows 0 and 1 label firTextView1 and firTextView2. The initial capacity does not limit the
	 * size.
	 */
	private List<HashMap<String, String>> firstvad=new ArrayList<HashMap<String, String>>(2);
	/**
	 * Rows from the live recommendation endpoint; the "liveimg" values of rows 0 to 3 are shown in
	 * live1 to live4.
	 */
	private List<HashMap<String, String>> livead=new ArrayList<HashMap<String, String>>(4);
	
	/**
	 * Broadcast action that registerJpush listens for; the sender puts "message" and "extra"
	 * strings in the extras read by showJpush.
	 */
	public static String actionJpush = "com.widget.tv.jpush";

	private Gallery gallery;
	private ImageAdapter imageAdaper;
	/**
	 * One media list per home channel, at the same index as the channel in channelList; that index
	 * travels as msg.arg1 and as the HttpThread tagID.
	 */
	private List<List<MediaInterface>> mediaList;
	/**
	 * Ad items shown by the gallery; resloveIndexAdData clears and refills it, and the adapter's
	 * count and item choice depend on its size.
	 */
	private List<MediaInterface> mediaAdList;
	private List<Channel> channelList;
	private static final boolean ON_AD=true;
	/**
	 * what code for refreshAdbitmap in mHandler1; it must differ from the codes 0, 1, 9 and 10
	 * used there.
	 */
	private static final int MSG_REFRESH_AD_BITMPA=11;
	public static final String TAG = "Tab_Home";
	private ImageView ttonline,lhgd;
	/**
	 * Shared pool for the two recommendation downloads, every channel load and every ad-record
	 * post; onDestroy shuts it down.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);// 开启10个线程
	private HttpThread loadThread;
	private Handler mHandler1;
	/**
	 * Set in onCreate so other screens can reach this activity.
	 */
	public static Tab_Home instance;
	public static boolean isStart=true;
	public AlertDialog myDialog = null;
	private String url;
	
	/**
	 * Index into mediaAdList of the ad to show next; the auto-advance runnable increments it,
	 * uiHandler wraps it and onItemSelected overwrites it with the real selection.
	 */
	private int curPos = 0;// 广告当前位置
	/**
	 * Milliseconds between automatic gallery advances.
	 */
	private int delayTime = 5000;
	private Runnable runnable;

	private TryPullToRefreshScrollView sv;
	private LinearLayout liner;
	private TryRefreshableView rv;
	
	/**
	 * X of the last ACTION_DOWN on the gallery, compared with the ACTION_UP X to tell a tap from a
	 * swipe.
	 */
	private float downXValue;
	JpushRecever recever;

	/**
	 * Performs each automatic gallery step: any message wraps curPos back to 0 once it reaches the
	 * ad count, then selects that position. With 3 ads and curPos 3, it selects 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (curPos >= mediaAdList.size()) {
				curPos = 0;
			}
			gallery.setSelection(curPos);
		}
	};
	Handler handler=new Handler();
	//接口
	private String jiemidanUrl="http://203.0.113.11/lntvclient/android/AndroidLiveProgrammeServlet";
	/**
	 * liveUrl returns the array parsed into livead; jiemidanUrl returns the array parsed into
	 * firstvad.
	 */
	private String liveUrl="http://203.0.113.11/lntvclient/android/AndroidLiveRecommServlet";
	
	//检查某个包是否安装
	private boolean isAvilible(Context context, String packageName){
		// Collects the package name of every installed package and checks whether the list
		// contains packageName; a null package list gives false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}
	
	/**
	 * Creates the main-thread handler that every background task reports to: 0 starts a channel
	 * load, 1 applies a loaded channel, 9 and 10 show the recommendation rows, and
	 * MSG_REFRESH_AD_BITMPA sets an ad bitmap.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler1 = new Handler(getMainLooper()) {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case MSG_REFRESH_AD_BITMPA:	
					refreshAdbitmap(msg.arg1, (Bitmap)msg.obj);				
					break;
				case 0:
					loadChannelInfo(msg.arg1);
					break;

				case 1:
					loadChannelDone(msg.arg1, (List<MediaInterface>) msg.obj);
					break;

				case 9:
					// Each label is guarded by size because the download may return fewer than two
					// rows.
					if (firstvad.size() > 0) firTextView1.setText(firstvad.get(0).get("programme").toString());
					if (firstvad.size() > 1) firTextView2.setText(firstvad.get(1).get("programme").toString());
					break;
				case 10:
					// Images are loaded asynchronously by the shared bitmap loader from the row's
					// "liveimg" address; rows past the fourth are not shown.
					if (livead.size() > 0) SingFinalBitmap.getfb().display(live1, livead.get(0).get("liveimg"));
					if (livead.size() > 1) SingFinalBitmap.getfb().display(live2, livead.get(1).get("liveimg"));
					if (livead.size() > 2) SingFinalBitmap.getfb().display(live3, livead.get(2).get("liveimg"));
					if (livead.size() > 3) SingFinalBitmap.getfb().display(live4, livead.get(3).get("liveimg"));
					break;
				default:
					break;
				
				}
				super.handleMessage(msg);

			}
		};
	}

	/**
	 * Order matters: initHandler must run before initData, because initHomeChannel sends message 0
	 * through mHandler1. initData must run before initView, because the gallery adapter reads
	 * mediaAdList. registerJpush pairs with the unregisterReceiver in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logVerbose("onCreate", "start");
		this.setContentView(R.layout.tab_home);
		// Registering here lets MyApplication.exit finish this activity with the others.
		MyApplication.getInstance().addActivity(this);// 将本页面添加到Activity里用于结束程序

		instance = this;

		buildLayout();
		initHandler();
		initData();
		initView();
		initScroll();
		registerJpush();

	}

	/**
	 * Looks up and stores the fixed views, attaches their click handlers and submits the two
	 * recommendation downloads to the pool.
	 */
	private void buildLayout() {
		// There are 29 image and 29 text slots. Slots 0 to 4 take channel 0 and slots 5 to 10 take
		// channel 1, as computed in buildLayout(list, lay).
		imageList = new ArrayList<ImageView>();
		imageList.add((ImageView) findViewById(R.id.main_image1));
		imageList.add((ImageView) findViewById(R.id.main_image2));
		imageList.add((ImageView) findViewById(R.id.main_image3));
		imageList.add((ImageView) findViewById(R.id.main_image4));
		imageList.add((ImageView) findViewById(R.id.main_image5));
		imageList.add((ImageView) findViewById(R.id.main_image6));
		imageList.add((ImageView) findViewById(R.id.main_image7));
		imageList.add((ImageView) findViewById(R.id.main_image8));
		imageList.add((ImageView) findViewById(R.id.main_image9));
		imageList.add((ImageView) findViewById(R.id.main_image10));
		imageList.add((ImageView) findViewById(R.id.main_image11));
		imageList.add((ImageView) findViewById(R.id.main_image12));
		imageList.add((ImageView) findViewById(R.id.main_image13));
		imageList.add((ImageView) findViewById(R.id.main_image14));
		imageList.add((ImageView) findViewById(R.id.main_image15));
		imageList.add((ImageView) findViewById(R.id.main_image16));
		imageList.add((ImageView) findViewById(R.id.main_image17));
		imageList.add((ImageView) findViewById(R.id.main_image18));
		imageList.add((ImageView) findViewById(R.id.main_image19));
		imageList.add((ImageView) findViewById(R.id.main_image20));
		imageList.add((ImageView) findViewById(R.id.main_image21));
		imageList.add((ImageView) findViewById(R.id.main_image22));
		imageList.add((ImageView) findViewById(R.id.main_image23));
		imageList.add((ImageView) findViewById(R.id.main_image24));
		imageList.add((ImageView) findViewById(R.id.main_image25));
		imageList.add((ImageView) findViewById(R.id.main_image26));
		imageList.add((ImageView) findViewById(R.id.main_image27));
		imageList.add((ImageView) findViewById(R.id.main_image28));
		imageList.add((ImageView) findViewById(R.id.main_image29));
 
		textList = new ArrayList<TextView>();
		textList.add((TextView) findViewById(R.id.main_text1));
		textList.add((TextView) findViewById(R.id.main_text2));
		textList.add((TextView) findViewById(R.id.main_text3));
		textList.add((TextView) findViewById(R.id.main_text4));
		textList.add((TextView) findViewById(R.id.main_text5));
		textList.add((TextView) findViewById(R.id.main_text6));
		textList.add((TextView) findViewById(R.id.main_text7));
		textList.add((TextView) findViewById(R.id.main_text8));
		textList.add((TextView) findViewById(R.id.main_text9));
		textList.add((TextView) findViewById(R.id.main_text10));
		textList.add((TextView) findViewById(R.id.main_text11));
		textList.add((TextView) findViewById(R.id.main_text12));
		textList.add((TextView) findViewById(R.id.main_text13));
		textList.add((TextView) findViewById(R.id.main_text14));
		textList.add((TextView) findViewById(R.id.main_text15));
		textList.add((TextView) findViewById(R.id.main_text16));
		textList.add((TextView) findViewById(R.id.main_text17));
		textList.add((TextView) findViewById(R.id.main_text18));
		textList.add((TextView) findViewById(R.id.main_text19));
		textList.add((TextView) findViewById(R.id.main_text20));
		textList.add((TextView) findViewById(R.id.main_text21));
		textList.add((TextView) findViewById(R.id.main_text22));
		textList.add((TextView) findViewById(R.id.main_text23));
		textList.add((TextView) findViewById(R.id.main_text24));
		textList.add((TextView) findViewById(R.id.main_text25));
		textList.add((TextView) findViewById(R.id.main_text26));
		textList.add((TextView) findViewById(R.id.main_text27));
		textList.add((TextView) findViewById(R.id.main_text28));
		textList.add((TextView) findViewById(R.id.main_text29));
		
		// Each recommendation click creates a dialog, shows it and only then sets its content
		// view, so the AlertDialog's own layout, installed on first show, does not replace
		// my_dialog.
		firTextView1=(TextView) findViewById(R.id.first_tv_text1);
		firTextView1.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.my_dialog);
				// If firstvad does not yet have this row, liveJump's catch swallows the
				// IndexOutOfBoundsException.
				liveJump(firstvad,0,myDialog);
				
				
			}
		});
		
		firTextView2=(TextView) findViewById(R.id.first_tv_text2);
		firTextView2.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.my_dialog);
				liveJump(firstvad,1,myDialog);
				
				
			}
		});
		//直播推荐			
		live1=(ImageView) findViewById(R.id.live1);
		// live1 to live4 open livead rows 0 to 3 in the same way as the programme labels.
		live1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.my_dialog);
				liveJump(livead,0,myDialog);
			}
		});
		live2=(ImageView) findViewById(R.id.live2);
		live2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.my_dialog);
				liveJump(livead,1,myDialog);
			}
		});
		live3=(ImageView) findViewById(R.id.live3);
		live3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.my_dialog);
				liveJump(livead,2,myDialog);
			}
		});
		live4=(ImageView) findViewById(R.id.live4);
		live4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.my_dialog);
				liveJump(livead,3,myDialog);
			
			}
		});
	
		
		// Downloads the programme list off the main thread. Each array element is re-parsed as an
		// object, and fourteen fields are copied into a map. A missing field throws JSONException,
		// which stops the loop, keeps the rows already added and skips message 9.
		executorService.submit(new Thread() {
			public void run() {
				//数据
				String result=GetUrl.doGet(Tab_Home.this,jiemidanUrl);
				try {
					JSONArray jsonArray=new JSONArray(result);
					for (int i = 0; i<jsonArray.length(); i++) {
						JSONObject jsonObject=new JSONObject(jsonArray.getString(i));
						HashMap<String, String> bHashMap=new HashMap<String, String>();
						bHashMap.put("bimg", jsonObject.getString("bimg"));
						bHashMap.put("id", jsonObject.getString("id"));
						bHashMap.put("downloadurl", jsonObject.getString("downloadurl"));
						bHashMap.put("title", jsonObject.getString("title"));
						bHashMap.put("playurl", jsonObject.getString("playurl"));
						bHashMap.put("programme", jsonObject.getString("programme"));
						bHashMap.put("protitle", jsonObject.getString("protitle"));
						bHashMap.put("isorder", jsonObject.getString("isorder"));
						bHashMap.put("simg", jsonObject.getString("simg"));
						bHashMap.put("score", jsonObject.getString("score"));
						bHashMap.put("image", jsonObject.getString("image"));
						bHashMap.put("videotype", jsonObject.getString("videotype"));
						bHashMap.put("channel", jsonObject.getString("channel"));
						bHashMap.put("puttime", jsonObject.getString("puttime"));
						
						// firstvad is filled only here and starts empty, so index i always equals
						// its size and add(i, ...) appends.
						firstvad.add(i,bHashMap);
						
					}
						// Views may only be changed on the main thread, so the labels are set when
						// mHandler1 handles message 9.
						Message msg=new Message();
						msg.what=9;
						mHandler1.sendMessage(msg);
						
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
			
			};
		});
		
		
		
		// Same parsing as the programme list, but each row keeps "liveimg" instead of "programme"
		// and "protitle". Message 10 then loads the four images on the main thread.
		executorService.submit(new Thread() {
			public void run() {
				String result=GetUrl.doGet(Tab_Home.this, liveUrl);
					try {
						JSONArray jsonArray=new JSONArray(result);
						for (int i = 0; i<jsonArray.length(); i++) {
							JSONObject jsonObject=new JSONObject(jsonArray.getString(i));
							HashMap<String, String> bHashMap=new HashMap<String, String>();
							bHashMap.put("bimg", jsonObject.getString("bimg"));
							bHashMap.put("id", jsonObject.getString("id"));
							bHashMap.put("downloadurl", jsonObject.getString("downloadurl"));
							bHashMap.put("title", jsonObject.getString("title"));
							bHashMap.put("playurl", jsonObject.getString("playurl"));
							bHashMap.put("isorder", jsonObject.getString("isorder"));
							bHashMap.put("liveimg", jsonObject.getString("liveimg"));
							bHashMap.put("simg", jsonObject.getString("simg"));
							bHashMap.put("score", jsonObject.getString("score"));
							bHashMap.put("image", jsonObject.getString("image"));
							bHashMap.put("videotype", jsonObject.getString("videotype"));
							bHashMap.put("channel", jsonObject.getString("channel"));
							bHashMap.put("puttime", jsonObject.getString("puttime"));
							
							livead.add(i,bHashMap);
							
						}
							Message msg=new Message();
							msg.what=10;
							mHandler1.sendMessage(msg);
							
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
		});
		
		// These two image buttons switch to the channels tab and open positions 11 and 12 of
		// TVStationExplorer's channel list.
		ttonline= (ImageView) findViewById(R.id.main_ttzx);
		lhgd= (ImageView) findViewById(R.id.main_lhgd);
		ttonline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(11);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		lhgd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Any failure here, such as a list shorter than 13 entries, shows a toast instead
				// of navigating.
				try {
					TVStationExplorer.instance.showChannelsTabByTag ();
					Channel channel = TVStationExplorer.instance.channelList.get(12);
					Tab_Channels.instance.gotoChannel(channel);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Tab_Home.this, "制作中,敬请期待", 3000).show();
				}
			}
		});
		// Every bar text and category view below switches to the channels tab first, then opens a
		// fixed position of TVStationExplorer.instance.channelList; for example hot and news open
		// position 0, and move opens position 1.
		barTextview1 = (TextView) findViewById(R.id.bartextview1);
		findViewById(R.id.tuijian1).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(12);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		findViewById(R.id.tuijian2).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(2);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(1);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview2 = (TextView) findViewById(R.id.bartextview2);
		barTextview2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(12);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview3 = (TextView) findViewById(R.id.bartextview3);
		barTextview3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(1);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview4 = (TextView) findViewById(R.id.bartextview4);
		barTextview4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(4);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview5 = (TextView) findViewById(R.id.bartextview5);
		barTextview5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList
						.get(3);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview6 = (TextView) findViewById(R.id.bartextview6);
		barTextview6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(0);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview7 = (TextView) findViewById(R.id.bartextview7);
		barTextview7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList
						.get(2);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		barTextview8 = (TextView) findViewById(R.id.bartextview8);
		barTextview8.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(12);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		
		findViewById(R.id.hot).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(0);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		findViewById(R.id.move).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(1);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		findViewById(R.id.sprots).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(3);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		findViewById(R.id.yule).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(2);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});
		findViewById(R.id.news).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TVStationExplorer.instance.showChannelsTabByTag ();
				Channel channel = TVStationExplorer.instance.channelList.get(0);
				Tab_Channels.instance.gotoChannel(channel);
			}
		});

		

	}
	/**
	 * Builds a MediaInterface from row i of a recommendation list, with zero sizes and counts and
	 * a fixed label and video type, then hands it and the open dialog to showMediaInfo. Any
	 * exception, including a missing row or a non-numeric "id", is printed and the dialog is left
	 * as is.
	 */
	private void liveJump(List<HashMap<String, String>> ad,int i,AlertDialog dialog) {
		try {
			MediaInterface media = new MediaInterface();
			media.setChannel(ad.get(i).get("channel")); 
			media.setCountInfo(ad.get(i).get("title"));
			media.setDownloaded(0);
			media.setFilesize(0);
			media.setIconPath(ad.get(i).get("bimg"));
			media.setDownloadUrl(ad.get(i).get("playurl"));
			media.setId(Integer.valueOf(ad.get(i).get("id")));
			media.setLable("暂无");
			media.setPuttime(ad.get(i).get("puttime"));
			media.setSearchflag(0);
			media.setScore(ad.get(i).get("score"));
			media.setTimeLength("0");
			// The title source is chosen by list size. A list with more than two rows (livead with
			// 4) takes "title", and a list with two or fewer (firstvad with 2) takes "programme".
			if (ad.size()>2) {
				media.setTitle(ad.get(i).get("title"));
			}else {
				media.setTitle(ad.get(i).get("programme"));
			}
			media.setVideotype("电视直播");		
			TVStationExplorer.instance.showMediaInfo(media, dialog);
			TVStationExplorer.instance.initGoBackView();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("dddddddddddddddd"+e.toString());
		}
	
	
	}

	/**
	 * Fills tiles with a channel's items. lay 0 writes list items 0 to 4 into slots 0 to 4. lay 1
	 * writes items 0 to 5 into slot (lay - 1) * 6 + 5 + i, so i = 0 gives slot 5 and i = 5 gives
	 * slot 10. Other lay values change nothing. A list shorter than the tile count throws inside
	 * the try, and the outer catch leaves the tiles already written.
	 */
	private void buildLayout(final List<MediaInterface> list, final int lay) {
		if (lay == 0) {
			try {
				for (int i = 0; i < 5; i++) {
					textList.get(i).setText(list.get(i).getTitle());
					String url = list.get(i).getIconPath();
					SingFinalBitmap.getfb().display(imageList.get(i),url);
					final int id = i;
					// The click reads mediaList.get(lay).get(id) when it fires, not the list
					// passed in, so it opens whatever item is at that position at click time.
					imageList.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								myDialog = new AlertDialog.Builder(Tab_Home.this).create();
	                           	myDialog.show();
								myDialog.getWindow().setContentView(R.layout.my_dialog);
								TVStationExplorer.instance.showMediaInfo(mediaList.get(lay).get(id),myDialog);
								TVStationExplorer.instance.initGoBackView();
								System.out.println("=33333333333333"+mediaList.get(lay).get(id));
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
					});
				}	
			} catch (Exception e) {
			}
		}
		else {
			try {
				if (lay == 1) {
					for (int i = 0; i < 6; i++) {
						textList.get((lay - 1) * 6 + 5 + i).setText(list.get(i).getTitle());
						String url = list.get(i).getIconPath();
						SingFinalBitmap.getfb().display(
								imageList.get((lay - 1) * 6 + 5 + i), url);							
						final int id = i;
						// Only channel 1 tiles are stretched with FIT_XY; channel 0 tiles keep the
						// layout's scale type.
						imageList.get((lay - 1) * 6 + 5 + i).setScaleType(ScaleType.FIT_XY);
						imageList.get((lay - 1) * 6 + 5 + i).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											myDialog = new AlertDialog.Builder(Tab_Home.this).create();
				                           	myDialog.show();
											myDialog.getWindow().setContentView(R.layout.my_dialog);
											TVStationExplorer.instance.showMediaInfo(mediaList.get(lay).get(id),myDialog);
											TVStationExplorer.instance.initGoBackView();
											System.out.println("=33333333333333"+mediaList.get(lay).get(id));
										} catch (Exception e) {
											e.printStackTrace();
										}		
									}
								});
					}
				}

			} catch (Exception e) {
			}
		}
		
		
	}

	/**
	 * Multiplies dp by the screen density and adds 0.5 before truncating, which rounds positive
	 * results to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TVStationExplorer.instance.showTitle("");
		TVStationExplorer.instance.showImage();

		refreshDate();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (TVStationExplorer.instance.adUrl.equals("")) {
				if (TVStationExplorer.instance.uploadTasks.size() == 0) {
					new AlertDialog.Builder(Tab_Home.this)
							.setTitle("提示")
							.setMessage("请选择您确定要退出?")
							.setPositiveButton("退出",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Exit order: unbind first, then TVStationExplorer's
											// own exit, then clearing the static upload list, and
											// finally finishing every registered activity.
											TVStationExplorer.instance.unBind();
											TVStationExplorer.instance.eixt();
											freeStatic();
											MyApplication.getInstance().exit();
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).setCancelable(true).create().show();

				} else {
					new AlertDialog.Builder(TVStationExplorer.instance)
							.setTitle("提示")
							.setMessage("\t\t你有未完成的上传任务，退出则无法完成上传，请选择您确定要退出?")
							.setPositiveButton("退出",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											TVStationExplorer.instance.unBind();
											// Each queued upload's video is marked as no longer
											// uploading before the app exits; this branch does not
											// call eixt().
											for (int i = 0; i < TVStationExplorer.instance.uploadTasks
													.size(); i++) {
												TVStationExplorer.instance.uploadTasks
														.get(i).getVideo()
														.setUploading(false);
											}
											freeStatic();
											MyApplication.getInstance().exit();
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).setCancelable(true).create().show();

				}

			} else {
				TVStationExplorer.instance.adUrl = "";
			}

			handled = true;
			break;

		}
		if (!handled) {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	private void initScroll() {
		sv = (TryPullToRefreshScrollView) findViewById(R.id.homeScrollView);
		liner = (LinearLayout) findViewById(R.id.homeChannelsBody);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		// The refreshable view is given the scroll view it wraps before its listener is set.
		rv.sv = sv;
		initScrollListener();
	}

	public void initScrollHeight() {
		// getMeasuredHeight is 0 until the body has been measured, so this must run after layout
		// to size the scroll view to its content.
		int high = liner.getMeasuredHeight();
		logVerbose("sv.high=", "" + high);
		sv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, high));// 设置高度

	}

	private void initScrollListener() {
		rv.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh() {
				// A reload starts only in refresh state 4; loadChannelDone calls finishRefresh in
				// the same state.
				if (rv.mRefreshState == 4) {
					refreshDate();
				}
			}
		});
	}

	private void initData() {

		mediaAdList = new ArrayList<MediaInterface>();
		channelList = new ArrayList<Channel>();
		mediaList = new ArrayList<List<MediaInterface>>();

		// initHomeChannel must run after the lists above are created, because it adds a channel
		// and an empty media list for each key.
		initHomeChannel();

		// The first ad list comes from the string already held by TVStationExplorer, not from a
		// new request.
		resloveIndexAdData(TVStationExplorer.instance.mAdstr);

	}

	private void initHomeChannel() {
		// The Constant arrays are read in parallel at index i, so the name, description and title
		// arrays must be at least as long as INDEX_CHANNELS_KEY.
		for (int i = 0; i < Constant.INDEX_CHANNELS_KEY.length; i++) {
			Channel channel = new Channel(Constant.INDEX_CHANNELS_NAME[i],
					Constant.index_channels_desc[i], Constant.newHomeTitle[i],
					1);
			// The request URL carries the channel key, a fixed video type, the device token, the
			// app version and the current network type; loadChannelInfo adds the item range later.
			channel.setUrl(new StringBuffer(
					"http://203.0.113.11/lntvclient/android/HomeChannelListAndroid?code=snowwolf&channel=")
					.append(Constant.INDEX_CHANNELS_KEY[i])
					.append("&videotype=").append("all").append("&devicetoken=")
					.append(Constant.IMEI).append("&version=")
					.append(Constant.Version).append("&apn=")
					.append(NetworkProber.getNet(TVStationExplorer.instance))
					.toString());
			channelList.add(channel);

			List<MediaInterface> listMedia = new ArrayList<MediaInterface>();
			mediaList.add(listMedia);
			// The load is queued as message 0 rather than called directly, so it runs after
			// onCreate returns.
			sendLoadChannelInfoMsg(i);
		}

	}

	/**
	 * Binds the gallery to the ad adapter, turns taps into ad or channel navigation, restarts the
	 * auto-advance timer on every selection and posts the first advance.
	 */
	private void initView() {

		gallery = (Gallery) findViewById(R.id.gallery);
		imageAdaper = new ImageAdapter(TVStationExplorer.instance);
		gallery.setAdapter(imageAdaper);
		gallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downXValue = event.getX();
					logVerbose("Tab_Home", "x1:" + downXValue);
					break;
				case MotionEvent.ACTION_MOVE:
					logVerbose("Tab_Home", "move");
					break;
				case MotionEvent.ACTION_UP:
					float currentX = event.getX();
					logVerbose("Tab_Home", "x1:" + downXValue + " x2:"
							+ currentX);
					// The two conditions together mean |currentX - downXValue| < 5. Down at 100
					// and up at 103 is a tap; up at 106 is a swipe, which returns false so the
					// gallery still scrolls.
					if ((downXValue < currentX + 5 && currentX <= downXValue)
							|| (currentX - 5 < downXValue && currentX >= downXValue)) {
						logVerbose("Tab_Home", "show media info.");
						// 防止当前位置超出广告列表
						if (mediaAdList.size() > curPos) {
							MediaInterface item = mediaAdList.get(curPos);
							// 网页形式广告
							if (item.getFlag().equals("ad")
									&& !item.getPlayUrl().equals("nohtml")) {
								// For web ads the tap is recorded in the background, then the ad
								// URL is opened with a phonenumber query that holds the user
								// number when logged in or "nologin" otherwise.
								postAd(item);
								if (TVStationExplorer.login) {
									// 必须要在接口加上用户号phonenumber
									Uri uri = Uri.parse(item.getPlayUrl()
											+ "?phonenumber="
											+ Constant.PHONE_NUM);
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								} else {
									Uri uri = Uri.parse(item.getPlayUrl()
											+ "?phonenumber=nologin");
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}
								// Returning here consumes the tap and skips the channel navigation
								// below.
								return true;
							}

							// Other ads open a channel matched by English name. If no entry
							// matches, the channel has only the video type and URLs set below.
							Channel channel = new Channel();
							String strChannel = item.getChannel();
							List<Channel> allChannel = TVStationExplorer.instance.channelList;
							for (int i = 0; i < TVStationExplorer.instance.channelList
									.size(); i++) {
								if (strChannel
										.equals(allChannel.get(i).getNameEn())) {
									channel.setNameEn(allChannel.get(i)
											.getNameEn());
									channel.setName(allChannel.get(i).getName());
									break;
								}
							}

							channel.setVideoType2(item.getVideotype());
							// Two URLs are set: the video-type URL passes the literal text
							// "videotype" as its value, and the plain URL leaves the video type
							// out.
							channel.setUrlVideoType(new StringBuffer(
									"http://203.0.113.11/lntvclient/android/NewChannelListAndroid?code=snowwolf&channel=")
									.append(item.getChannel())
									.append("&videotype=")
									.append("videotype")
									.append("&videoid=")
									.append(item.getId())
									.append("&devicetoken=")
									.append(Constant.IMEI)
									.append("&apn=")
									.append(NetworkProber
											.getNet(TVStationExplorer.instance))
									.toString());

							channel.setUrl(new StringBuffer(
									"http://203.0.113.11/lntvclient/android/NewChannelListAndroid?code=snowwolf&channel=")
									.append(item.getChannel())
									.append("&videoid=")
									.append(item.getId())
									.append("&devicetoken=")
									.append(Constant.IMEI)
									.append("&apn=")
									.append(NetworkProber
											.getNet(TVStationExplorer.instance))
									.toString());

							TVStationExplorer.instance
									.showChannelsTabByTag();
							Tab_Channels.instance.gotoChannel(channel);
						}
						// Any tap is consumed, even when curPos is past the end of the ad list and
						// nothing opens.
						return true;
					}

					break;
				default:
					break;
				}
				return false;
			}

		});
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection restarts the timer, so the next automatic step comes delayTime
				// after the latest manual or automatic selection. curPos is the position modulo
				// the ad count: with 3 ads, position 7 gives 1.
				uiHandler.removeCallbacks(runnable);
				uiHandler.postDelayed(runnable, delayTime);
				curPos = position % mediaAdList.size();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// 自动循环修改
		runnable = run();
		// Starts the first auto-advance; later ones are posted by onItemSelected.
		uiHandler.postDelayed(runnable, delayTime);
	}

	/**
	 * The runnable queues a message and then increments curPos. uiHandler handles the message
	 * later and so sees the incremented value. The runnable does not repost itself; the selection
	 * it causes calls onItemSelected, which posts it again.
	 */
	private Runnable run() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessage(1);
				curPos++;

			}
		};
		return runnable;

	}
	public void refreshAdbitmap(int position, Bitmap btp) {
		// Finds the gallery child whose view id equals position; a missing view or a null bitmap
		// leaves everything unchanged.
		ImageView mImageView = (ImageView) gallery.findViewById(position);
		if (mImageView != null && btp != null) {			
			mImageView.setImageBitmap(btp);
		}
	}
	/**
	 * Reports ten times the ad count so the gallery can be scrolled through the ads repeatedly.
	 * Each position maps to ad position % size: with 3 ads the count is 30, and position 14 shows
	 * ad 2.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {

			return mediaAdList.size() * 10;
		}

		// 相当于每一项广告
		public Object getItem(int position) {
			// Returns the mediaList entry at position modulo the ad count.
			return mediaList.get(position % mediaAdList.size());
		}

		public long getItemId(int position) {
			// With no ads the position itself is returned, which avoids a modulo by zero.
			return (mediaAdList.size() == 0) ? position : position
					% mediaAdList.size();
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			// Only a newly created view gets its image, scaling and tag; a recycled convertView is
			// returned unchanged with the ad it was built for.
			if (convertView == null) {
				convertView = new ImageView(context);
				convertView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
				SingFinalBitmap.getfb().display(
						(ImageView) convertView,
						mediaAdList.get(pos % mediaAdList.size())
								.getbimagePath());

				((ImageView) convertView).setAdjustViewBounds(true);
				((ImageView) convertView).setScaleType(ScaleType.FIT_XY);
				// The ad item is stored under AD_KEY so code holding only the view can find which
				// ad it shows.
				convertView.setTag(R.id.AD_KEY,
						mediaAdList.get(pos % mediaAdList.size()));
			}
			return convertView;
		}
	}

	/**
	 * Clears mediaAdList first. A null, empty or "[]" string therefore leaves no ads. Any other
	 * string is cached under "ad", parsed into maps and turned into items flagged "ad", which the
	 * gallery tap uses to pick web handling. Returns mediaAdList itself.
	 */
	private List<MediaInterface> resloveIndexAdData(String mAdstr) {
		// 先清除
		mediaAdList.clear();

		// 再加入
		if (mAdstr != null && mAdstr.length() > 0 && !mAdstr.equals("[]")) {
			HomeCacheSave.saveCacheByKey(instance, "ad", mAdstr);

			List<HashMap<String, String>> listHashmap = JSONUtil
					.resolveJSON(mAdstr);
			for (int i = 0; i < listHashmap.size(); i++) {
				MediaInterface item = MediaResolver
						.resolveMedia(listHashmap.get(i));
				item.setFlag("ad");
				mediaAdList.add(item);
			}
		}
		return mediaAdList;

	}

	public void loadChannelInfo(int psotion) {
		Log.v("loadChannelInfo", "" + psotion);
		// psotion must be a valid index into channelList, since it comes from initHomeChannel or
		// refreshMedia.
		Channel channel = channelList.get(psotion);
		Log.v("loadChannelInfo", "channel:" + channel.getName());

		// Appends a fixed item range of 1 to 20 and the device token to the channel's base URL.
		String url = new StringBuffer(channel.getUrl()).append("&startid=")
				.append("1").append("&endid=").append("20").append("&devicetoken=")
				.append(Constant.IMEI).toString();
		Log.i("首页接口:======",url);
		// 频道位置作为tagID传入，回调时带回
		executorService.submit(loadThread = new HttpThread(this, url, psotion,
				new HttpListener() {

					// Runs on the worker thread: the result is parsed there and handed to the main
					// thread as message 1 with the same tagID.
					public void httpListener(String result, int tagID) {
						sendLoadChannelDoneMsg(tagID,
								resloveChannelData(result));
					}

					public void httpListener(String result) {

					}
				}));
	}

	/**
	 * Records an ad tap with a POST to the ad-record endpoint. The path is passed through
	 * ServerAddress.rewrite, the form body is empty and the response is ignored. Network errors
	 * are only printed.
	 */
	public void postAd(final MediaInterface item) {
		executorService.submit(new Thread() {

			@Override
			public void run() {
				String path = new StringBuffer(
						"http://203.0.113.11/lntvclient")
						.append("/android/AdRecord?devicetoken=")
						.append(Constant.IMEI).append("&apn=")
						.append(NetworkProber
								.getNet(TVStationExplorer.instance))
						.append("&version=")
						.append(getResources().getString(R.string.versionname))
						.append("&videoid=").append(item.getId()).toString();
				path = ServerAddress.rewrite(path);
				HttpPost httpPost = new HttpPost(path);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8));
					new DefaultHttpClient().execute(httpPost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues message 0 for this channel position; mHandler1 then calls loadChannelInfo on the main
	 * thread.
	 */
	void sendLoadChannelInfoMsg(int psotion) {
		Log.v("sendLoadChannelInfoMsg", "" + psotion);
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = psotion;
		mHandler1.sendMessage(msg);
	}

	/**
	 * Passes the parsed list to the main thread, where mHandler1 calls loadChannelDone with it.
	 */
	private void sendLoadChannelDoneMsg(int tagID, List<MediaInterface> list) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = tagID;
		msg.obj = list;
		mHandler1.sendMessage(msg);
	}

	private void loadChannelDone(int tagID, List<MediaInterface> list) {
		// Any channel result ends a pull refresh in state 4, so the spinner stops when the first
		// channel arrives.
		if (rv.mRefreshState == 4) {
			rv.finishRefresh();
		}
		// Items are appended to the channel's list, so refreshMedia clears the lists before
		// reloading to avoid doubling them.
		if (list != null && list.size() > 0) {
			for (MediaInterface item : list) {
				mediaList.get(tagID).add(item);
			}
		}
		// UI加载刷新
		switch (tagID) {
		case 0:
			buildLayout(list, 0);
			break;
		case 1:
			buildLayout(list, 1);
			break;
		case 2:
			buildLayout(list, 2);
			break;
		case 3:
			buildLayout(list, 3);
			break;
		case 4:
			buildLayout(list, 4);
			break;
		case 5:
			buildLayout(list, 5);
			break;
		case 6:
			buildLayout(list, 6);
			break;

		}

	}

	private List<MediaInterface> resloveChannelData(String result) {
		List<MediaInterface> list = new ArrayList<MediaInterface>();
		// "no" from the server means no items and gives an empty list; other text is parsed as a
		// JSON list of objects, one MediaInterface each.
		if (result.equals("no")) {
			return list;
		} else {
			List<HashMap<String, String>> listHashmap = JSONUtil
					.resolveJSON(result);
			for (int i = 0; i < listHashmap.size(); i++) {
				MediaInterface item = MediaResolver
						.resolveMedia(listHashmap.get(i));
				list.add(item);
			}
			return list;
		}
	}

	@Override
	protected void onDestroy() {
		// shutdown lets queued tasks finish but accepts no new ones; the receiver registered in
		// registerJpush is removed here.
		executorService.shutdown();
		unregisterReceiver(recever);
		super.onDestroy();
	}

	private void freeStatic() {
		// Clears the static list of upload files before the app exits.
		Uploading_Adapter.files.clear();
	}
	
	
	// ----------------------------刷新代码-----------------------------

	private static void logVerbose(String method, String msg) {
		// Joins method and message with spaces under the class tag.
		Log.v(TAG, method + "   " + msg);
	}

	/**
	 * Requests new ads and then reloads every channel; called from onResume and from a pull
	 * refresh.
	 */
	protected void refreshDate() {
		logVerbose("refreshMedia", "start");
		// 刷新广告
		refreshAd();
		// 刷新频道
		refreshMedia();
	}

	// 刷新广告数据
	private void refreshAd() {
		// Uses its own thread instead of the pool. Both callbacks store the result on
		// TVStationExplorer and post refreshAd to uiHandler, so mediaAdList changes on the main
		// thread.
		new HttpThread(this,
				"http://203.0.113.11/lntvclient/android/IndexAdList?code=snowwolf",
				new HttpListener() {

					public void httpListener(String result, int tagID) {
						TVStationExplorer.instance.mAdstr = result;
						uiHandler.post(refreshAd);
					}

					public void httpListener(String result) {
						System.out.println("首页广告刷新数据2:" + result);
						TVStationExplorer.instance.mAdstr = result;
						uiHandler.post(refreshAd);
					}

				}).start();
	}

	Runnable refreshAd = new Runnable() {
		@Override
		public void run() {
			// the gallery reads mediaAdList on this thread, so the list is refilled here
			resloveIndexAdData(TVStationExplorer.instance.mAdstr);
			// The adapter count depends on the ad list size, so the gallery must be told the data
			// changed.
			imageAdaper.notifyDataSetChanged();
		}
	};

	// 刷新推荐数据
	private void refreshMedia() {
		for (int i = 0; i < Constant.INDEX_CHANNELS_KEY.length; i++) {
		}
		// Channel lists are emptied before the reloads below, because loadChannelDone appends
		// rather than replaces.
		for (int i = 0; i < mediaList.size(); i++) {
			mediaList.get(i).clear();
		}
		for (int i = 0; i < Constant.INDEX_CHANNELS_KEY.length; i++) {
			sendLoadChannelInfoMsg(i);
		}
	}
	
	//---------------------------------------极光推送相关代码------------------------------------------------
	public void registerJpush(){
		// The receiver is kept in recever so onDestroy can unregister it.
		IntentFilter filter=new IntentFilter();
		filter.addAction(actionJpush);
		recever=new JpushRecever();
		registerReceiver(recever, filter);
	}
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can build the dialog
	 * directly.
	 */
	class JpushRecever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			setJpushRecever(context,intent);
		}
	}
	/**
	 * 接收广播之后做的事情 弹出Dialog或者跳转到特定界面
	 * @param context
	 * @param intent
	 */
	public void setJpushRecever(Context context, Intent intent){
		// The intent's extras bundle carries the "message" and "extra" strings read by showJpush.
		Bundle bundle=intent.getExtras();
		showJpush(bundle);
	}
	/**
	 * "extra" is a JSON object parsed by Gson into a map, from which the type, value and pmid
	 * strings are taken; without it all three stay empty. "news" gets only a confirm button.
	 * "video" and "url" get a view button plus an ignore button. Any other type, empty included,
	 * gets only the ignore button.
	 */
	public void showJpush(Bundle bundle){
		String message=bundle.getString("message");
		String extra=bundle.getString("extra");
		String value="";
		String type="";
		String pmid="";
		if(extra!=null){
			Map<String,Object> content = 
					new Gson().fromJson(extra, new TypeToken<Map<String,Object>>(){}.getType());
			if(content!=null){
				type=(String)content.get("type");
				value=(String)content.get("value");
				pmid=(String)content.get("pmid");
			}
		}
		// The dialog is built on the application context, which has no activity window, so its
		// window type is set to system alert before showing.
		AlertDialog.Builder dialog=new AlertDialog.Builder(getApplicationContext());
		dialog.setTitle("新消息").setMessage(message);
		MessageClickListener listener=new MessageClickListener(type,value,pmid);
		if("news".equals(type)){//默认确定
			dialog.setPositiveButton("确定", listener);
		}else{//如果是视频或者Url
			if("video".equals(type)){
				dialog.setPositiveButton("查看",listener);
			}else if("url".equals(type)){
				dialog.setPositiveButton("查看", listener);
			}
			dialog.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		AlertDialog mDialog = dialog.create();
		mDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
			
	}

	/**
	 * Holds the push message's type, value and message id until the user presses the button.
	 */
	private class MessageClickListener implements android.content.DialogInterface.OnClickListener{
		private String mType;
		private String mValue;
		private String mPmid;
		public MessageClickListener(String mType, String mValue,String mPmid) {
			this.mType = mType;
			this.mValue = mValue;
			this.mPmid=mPmid;
		}	
		public void onClick(DialogInterface dialog, int which) {
			// An empty type only cancels. Otherwise the message is marked read by pmid. "video"
			// fetches the video's JSON by id, turns it into a MediaInterface and shows it without
			// a dialog, then refreshes the channels detail screen if it exists. "url" opens
			// PushUrl with the value as "webUrl". The dialog is then dismissed.
			if(TextUtils.isEmpty(mType)){
				dialog.cancel();
			}else{
				//设置消息已读
				MessageManager.getInstance().setMessageRead(mPmid);
				//处理不同的type
				if("video".equals(mType)){
					String loadUrl="http://203.0.113.6/iosmsginteface/pushmsg_videoInfo.do?id="+mValue;
					System.out.println("推送请求"+loadUrl);
					FinalHttp fh=new FinalHttp();
					fh.get(loadUrl,new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String channelJson) {
							System.out.println("推送httpListener"+channelJson);
							Map<String,String> content = new Gson().fromJson(channelJson, new TypeToken<Map<String,String>>(){}.getType());
							MediaInterface info = MediaResolver.resolveMedia(content);
							TVStationExplorer.instance.showMediaInfo(info,null);
							if(Tab_Channels.instance!=null){
								Tab_Channels.instance.onResumeDetail();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
					
				}else if("url".equals(mType)){
					Intent in=new Intent();					
					in.setClass(Tab_Home.this, PushUrl.class);
					in.putExtra("webUrl", mValue);
					startActivity(in);					
				}
				dialog.dismiss();
			}
		}
		
	}
	
	
}
