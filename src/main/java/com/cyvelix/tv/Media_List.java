/*
 * Lists the videos of one channel in a tabbed Android screen. It builds category buttons from the
 * server, loads the videos six at a time, and runs an auto-scrolling ad banner above the list.
 * Network work runs on HttpThread or FinalHttp callbacks. Each callback posts a numbered message
 * to mHandler, so every list and view change happens on the UI thread. The usual order is:
 * loadvideotype fetches the categories, resloveChannelVideotypeData builds the buttons and sends
 * the first load, loadData requests a page, and loadDataDone appends it. Button clicks, sorting
 * and pull-to-refresh restart or extend that chain. They share static videotype and the
 * accumulated mediaList.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.ugc.UgcMediaListAdapter;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on TVStationExplorer.instance and Tab_Channels.instance already being set. Their methods
 * are used for the title bar, the back button and navigation to other screens.
 */
public class Media_List extends Activity implements OnClickListener {

	/**
	 * Set to the newest instance in onCreate; also passed as the context when the two list
	 * adapters are built in initView.
	 */
	public static Media_List instance;
	/**
	 * When non-empty, onResume and loadDataDone select the first-level button whose text matches
	 * it, clear it on a match and hide the ad pager; initImageRes also hides the pager while it is
	 * set.
	 */
	public static String videotype1="";
	/**
	 * The category name sent as the videotype query parameter. loadData uses "all" when it is null
	 * and URL-encodes it in gb2312.
	 */
	public  static String videotype;

	/**
	 * mediaAdapter always points at one of the other two. The choice is made by channel title
	 * ("拍客" picks the UGC adapter) in onCreate and onNewIntent.
	 */
	private MediaAdapter mediaAdapter, normalMedialistAdapter; // 媒体列表视图适配器
	private UgcMediaListAdapter ugcMedialistAdapter;
	private ProgressDialog progressDialog; // 进度框
	private Handler mHandler;
	/**
	 * Every item loaded so far for the current category. Its size decides the startid/endid of the
	 * next page request, so it is cleared before any reload that must start again from the first
	 * item.
	 */
	private List<MediaInterface> mediaList; // 媒体列表
	/**
	 * A pull-to-refresh list view. It pulls only from the end, and the pull loads the next page.
	 */
	private PullToRefreshListView mediaGridView; // 媒体GridView
	private HorizontalScrollView mediaListHS;

	/**
	 * mediaList1 and mediaList2 are the two columns handed to both adapters; loadDataDone refills
	 * them in place from mediaList.
	 */
	protected List<MediaInterface> mediaList1;
	protected List<MediaInterface> mediaList2;

	/**
	 * The horizontal row holding the first-level category buttons, each preceded by a divider
	 * image; it sits inside mediaListHS.
	 */
	private LinearLayout tablerow;

	private Button btn_upload, ugcClassifyBtn;
	private HorizontalScrollView ugcClassifyView;
	private LinearLayout ugcClassifyLayout;

	/**
	 * Category entries parsed for the "拍客" channel; the popup grid's click handler reads the
	 * "videotype" key by position.
	 */
	List<HashMap<String, String>> listHashmap;
	private Button sortBtn, sortMost, sortTime;
	private LinearLayout sortView;

	private RelativeLayout media_cctv3;
	private RelativeLayout media_cctv5;
	private RelativeLayout media_cctv6;
	private RelativeLayout media_cctv8;
	private LinearLayout ttlive;
	private RelativeLayout media_lnty;
	private RelativeLayout media_lnws;
	private RelativeLayout media_lnds;
	private RelativeLayout media_lnfilms;
	private LinearLayout happylive;

	/**
	 * Message codes handled by mHandler: ZERO loads a page, ONE appends a loaded page, SHOW_TYPE
	 * (2) scrolls to the selected button, THREE clears the list and loads from a given URL, FOUR
	 * builds the category buttons.
	 */
	private final int ZERO = 0;
	private final int ONE = 1;
	private final int THREE = 3;
	private final int FOUR = 4;
	private final int SHOW_TYPE = 2;
	private ImageView ivl, ivr;
	/**
	 * Horizontal offset used by showCheckedBtn; it is taken from the selected button's left edge
	 * and passed to scrollBy.
	 */
	private int locat = 0;

	/**
	 * Sent as the sorttype parameter; startSort switches it between "uptime" and "score".
	 */
	public String channelName, sortType = "uptime";
	/**
	 * Tracks whether sortView is showing, so sortBtn can toggle it.
	 */
	private boolean isSort = false;

	/**
	 * The second-level entries for the last first-level tag passed to setSecondList; the popup
	 * grid click reads from it by position.
	 */
	public JSONArray array;

	private GridView popWindowGridView;

	private RelativeLayout media_list_popwindows_Layout;
	/**
	 * Raw JSON from loadEduSecondList. It stays empty until that request answers; setSecondList
	 * then fails to parse it and shows nothing.
	 */
	private String secondListStr = "";
	/**
	 * Taken from the last entry of the education category list. "1", "2" or "3" picks the image
	 * and label of sortBtn.
	 */
	private String flag = "1";

	// 分类所用的变量
	private boolean isSecAll = false;
	String unChannels;
	// 广告图部分
	
	private ViewPager viewPager;
	/**
	 * Written by both ScrollTask on its executor thread and MyPageChangeListener on the UI thread.
	 * A manual swipe therefore resets where auto-scrolling continues.
	 */
	private int currentItem = 0; // 当前图片的索引号

	private ScheduledExecutorService scheduledExecutorService;
	private ScrollTask task;
	private FinalHttp finalHttp;

	private List<ImageView> imageViews;
	private MediaInterface media = null;

	/**
	 * One map per banner entry, with keys "image", "actionType", "actionUrl" and "video". After
	 * parsing, getAdImage repeats the list to 16 times its parsed length.
	 */
	private List<HashMap<String, Object>> adImageList;
	private boolean isSecond = false;
	/**
	 * Built while the activity is constructed, so its no-argument constructor binds it to the UI
	 * thread's looper. ScrollTask posts here because it cannot touch the pager from its executor
	 * thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	private String nameEn = "";
	private boolean isFirst = true;
	private String sectypeText1;
	/**
	 * Guards creation of the scroll executor, so repeated onResume calls reuse one auto-scroll
	 * schedule instead of starting another.
	 */
	private boolean adIsShow = false;
	/**
	 * btnFirstList holds the first-level buttons in tablerow, in display order; btnSecondList
	 * holds buttons added to ugcClassifyLayout.
	 */
	private List<Button> btnFirstList;
	private List<Button> btnSecondList;
	private Button currentBtn;
	/**
	 * Extras of the latest intent. resloveChannelVideotypeData reads its "url" later, after the
	 * category request has answered.
	 */
	Bundle bundle1;
	/**
	 * Page-load URL of the channel now shown. A new intent only reloads when its "url" differs
	 * from this.
	 */
	public String channelUrl;
	public String channel_videotype_url;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_list);
		media = new MediaInterface();
		adImageList = new ArrayList<HashMap<String, Object>>();
		imageViews = new ArrayList<ImageView>();
		btnFirstList = new ArrayList<Button>();
		btnSecondList = new ArrayList<Button>();
		MyApplication.getInstance().addActivity(this);
		// 当前对象
		instance = this;
		// Order matters: initData creates the column lists that initView hands to the adapters,
		// and initView finds the views that initSortListener registers listeners on.
		initHandler(); // 初始化Handler对象
		initData();
		initView(); // 初始化默认视图*
		initSortListener();
		
		 // The local channelUrl shadows the field. On the first create the field is still null, so
		 // the equals test is false and the channel always loads.
		 bundle1 = this.getIntent().getExtras();
		if (bundle1 != null) {
			System.out.println("bundle is not null");
			 String channelUrl = bundle1.getString("url");
			 String channel_videotype_url=bundle1.getString("urlvideotype");
				Log.e("Urlvideotype",channel_videotype_url);
			if (((String) bundle1.getString("videotype")) != null) {
				videotype = (String) bundle1.getString("videotype");
				System.out.println("bundle.videotype : "+videotype);
			}
			if (!channelUrl.equals(this.channelUrl)) {
				this.mediaList.clear();
				this.channelName = bundle1.getString("title");
				if (this.channelName.equals("拍客")) {
					mediaAdapter = ugcMedialistAdapter;
				} else {
					mediaAdapter = normalMedialistAdapter;
				}
				this.mediaGridView.setAdapter(mediaAdapter);
				mediaAdapter.notifyDataSetChanged();
				this.channelUrl = channelUrl;
				this.channel_videotype_url=channel_videotype_url;
				loadvideotype(channel_videotype_url);

			}
		}
	}

	/**
	 * Builds the banner pages from adImageList, which getAdImage has just filled. With no entries,
	 * the pager is hidden and the scroll flag is reset, so a later non-empty load starts the timer
	 * again.
	 */
	private void initImageRes() {
		if (adImageList.size()==0) {
			viewPager.setVisibility(View.GONE);
			adIsShow =false;
			return;
		}
		if(!(videotype1.equals(""))){
			viewPager.setVisibility(View.GONE);
		}
		System.out.println(" -------------------- "+adIsShow);
		// The first tick comes after 1 second, then every 3 seconds. Shutdown happens only in
		// onStop.
		if (!adIsShow) {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		task = new ScrollTask();
		scheduledExecutorService.scheduleAtFixedRate(task, 1, 3, TimeUnit.SECONDS);
		}
		adIsShow = true;
		// One ImageView is created per entry, so 3 parsed ads give 48 pages. onResume clears
		// imageViews first, so the views are not doubled on every resume.
		for (int i = 0; i < adImageList.size(); i++) {
			ImageView imageView = new ImageView(Media_List.this);
			SingFinalBitmap.getfb().display(imageView, adImageList.get(i).get("image").toString());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		
	}

	/**
	 * Shows the live-channel strip that matches nameEn, then fetches that channel's banner list
	 * asynchronously. Building the pages waits for the callback in onSuccess. The method returns
	 * before any banner exists.
	 */
	private void getAdImage(String nameEn) {
		ttlive.setVisibility(View.GONE);
		happylive.setVisibility(View.GONE);
		finalHttp = new FinalHttp();
		System.out.println("频道名： "+nameEn);
		// Both strips are hidden first, so at most one is visible: ttlive for "sportsonline",
		// happylive for "factory".
		if(nameEn.equals("sportsonline")){
			ttlive.setVisibility(View.VISIBLE);
		}else if (nameEn.equals("factory")) {
			happylive.setVisibility(View.VISIBLE);
		}
		System.out.println("+++++++++++++++++++++++++++++"+"http://203.0.113.10/lntvclient/android/ChannelAdList?channel="+nameEn);
		finalHttp.get("http://203.0.113.10/lntvclient/android/ChannelAdList?channel="+nameEn,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONArray jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								String image = jo.getString("image");
								String actionType = jo.getString("actiontype");
								String actionUrl = jo.getString("actionurl");
								String mediaStr = jo.getString("video");
								MediaInterface media = new MediaInterface();
								System.out.println("---------------- "+mediaStr);
								// A banner may carry no video. An empty string or "{}" leaves the
								// MediaInterface blank, but it is still stored under "video".
								// Clicking such a banner with actionType "openvideo" passes that
								// blank object on.
								if (!mediaStr.equals("")&&!mediaStr.equals("{}")) {
									JSONObject mediaObject = new JSONObject(mediaStr);
								media.setId(Integer.valueOf(mediaObject.getString("id")));
								media.setTitle(mediaObject.getString("title"));
								media.setDownloadUrl(mediaObject.getString("downloadurl"));
								media.setTimeLength(mediaObject.getString("timelength"));
								media.setIconPath(mediaObject.getString("bimg"));
								media.setVideotype(mediaObject.getString("videotype"));
								media.setChannel(mediaObject.getString("channel"));
								media.setPuttime(mediaObject.getString("puttime"));
								media.setScore(mediaObject.getString("score"));
								media.setCountInfo(mediaObject.getString("info"));
								media.setLable(mediaObject.getString("lable"));
								}
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", image);
								map.put("actionType", actionType);
								map.put("actionUrl", actionUrl);	
								if (media != null) {
									map.put("video", media);
								}
								adImageList.add(map);
							}
							// Each pass appends the list to itself and doubles it. Four passes
							// give 16 times the parsed count, for example 3 entries become 6, 12,
							// 24 and then 48.
							for(int i=0;i<4;i++){
								adImageList.addAll(adImageList);
								System.out.println("size() :    "+adImageList.size());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a JSONException, using whatever entries were parsed
						// before the failure. Zero entries hide the pager.
						initImageRes();

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
		System.out.println("*******************outttttttttttt");
	}

	/**
	 * Each resume refreshes the title and buttons for the channel and rebuilds the banner from a
	 * fresh request. It also applies a category preset in videotype1.
	 */
	protected void onResume() {
		super.onResume();
		TVStationExplorer.instance.showTitle(channelName);
		if(!TextUtils.isEmpty(channelName)&&channelName.equals("拍客")){
			ugcClassifyBtn.setVisibility(View.VISIBLE);
			btn_upload.setVisibility(View.GONE);
			btn_upload.setBackgroundResource(R.drawable.upload_channel);
		}
		sortBtn.setBackgroundResource(R.drawable.sortbutton);

		// For the education channel the sort button is replaced by a shortcut whose label follows
		// flag. The same mapping appears in resloveChannelVideotypeData and onClick.
		if(!TextUtils.isEmpty(channelName)&&channelName.equals("教育")){
			// 设置字体颜色
			sortBtn.setTextColor(00000000);
			if (flag.equals("1")) {
				sortBtn.setBackgroundResource(R.drawable.edu_gaokao);
				sortBtn.setText("高中");
			}else if (flag.equals("2")) {
				sortBtn.setBackgroundResource(R.drawable.edu_search);
				sortBtn.setText("公务员");
			}else if (flag.equals("3")) {
				sortBtn.setBackgroundResource(R.drawable.edu_kaoyan);
				sortBtn.setText("考研");
			}
		}
		
		TVStationExplorer.instance.showBack();
		// Both lists are cleared before getAdImage, because its success callback appends to
		// adImageList and initImageRes appends views to imageViews.
		this.adImageList.clear();
		
		this.imageViews.clear();
		nameEn = Tab_Channels.instance.nameEn;
		getAdImage(nameEn);
		// Adopts the preset category and empties the current list. The matched button turns red
		// and the preset is cleared, so this runs once per preset.
		if(videotype1 != null&&!videotype1.equals("")){
			videotype = videotype1;
			this.mediaList.clear();
			this.mediaAdapter.notifyDataSetInvalidated();
			for(int i=0;i<btnFirstList.size();i++){
			
				if(btnFirstList.get(i).getText().equals(videotype1)){
					videotype1 ="";
					btnFirstList.get(i).setTextColor(Color.RED);
					System.out.println("----------dddddddd-------------"+btnFirstList.get(i).getText());
				}else{
					btnFirstList.get(i).setTextColor(Color.BLACK);
				}
			}
			viewPager.setVisibility(View.GONE);
		}
		System.out.println("--sssssssss--------onResumeonResumeonResume--------------"+videotype1);
	}
	/**
	 * Reuses this activity for another channel. Unlike onCreate, it resets videotype to "all" when
	 * the intent carries none. It also removes the old category buttons before the reload.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		bundle1 = intent.getExtras();
		if (bundle1 != null) {
			 String channelUrl = bundle1.getString("url");
			 String channel_videotype_url=bundle1.getString("urlvideotype");
				Log.e("Urlvideotype",channel_videotype_url);
			if (bundle1.getString("videotype") != null) {
				videotype = (String) bundle1.getString("videotype");
				System.out.println("bundle.videotype : "+videotype);
			}else {
				videotype="all";
			}
			// The same URL as the current channel keeps the loaded list and buttons as they are.
			if (!channelUrl.equals(this.channelUrl)) {
				this.tablerow.removeAllViews();
				this.mediaList.clear();
				this.channelName = bundle1.getString("title");
				if (this.channelName.equals("拍客")) {
					mediaAdapter = ugcMedialistAdapter;
				} else{
					mediaAdapter = normalMedialistAdapter;
				}
				this.mediaGridView.setAdapter(mediaAdapter);
				mediaAdapter.notifyDataSetChanged();
				this.channelUrl = channelUrl;
				this.channel_videotype_url=channel_videotype_url;
				loadvideotype(channel_videotype_url);
			}
		}
		super.onNewIntent(intent);
	}
	/**
	 * Hides the back button that onResume showed, so it appears only while this list is in front.
	 */
	protected void onPause() {
		super.onPause();
		TVStationExplorer.instance.invisibleBack();
	}

	/*----------------------------按键监听处理----------------------------*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDone = super.dispatchKeyEvent(event);
		if (isDone) {
			return isDone;
		}
		return isDone;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDone = false;
		if (!isDone) {
			isDone = super.onKeyDown(keyCode, event);
		}
		return isDone;
	}

	/** 按键弹起 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isDone = false;
		// Back is always consumed here and sends the user to the channel grid, so the activity's
		// default back handling never runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK : // 返回键
				Tab_Channels.instance.gotoChannelsGrid();
				isDone = true;
				break;
		}
		if (!isDone) {
			isDone = super.onKeyUp(keyCode, event);
		}
		return isDone;
	}

	/*-------------------------- 成员函数 ---------------------------*/
    
	// 初始化数据对象
	private void initData() {
		// The column lists must exist before initView passes them to the adapters, because the
		// adapters keep these same list objects.
		mediaList = new ArrayList<MediaInterface>();
		mediaList1 = new ArrayList<MediaInterface>();
		mediaList2 = new ArrayList<MediaInterface>();
	}

	/**
	 * 初始化默认视图
	 */
	private void initView() {
		// Wires fixed live-TV tiles. Each click fills the shared media field with hard-coded
		// stream data and opens its info screen through Tab_Channels.
		ttlive = (LinearLayout) findViewById(R.id.wonderfulive_linearlayout);
		happylive = (LinearLayout) findViewById(R.id.happylive_linearlayout);
		media_cctv6 = (RelativeLayout) findViewById(R.id.relativelayout_cctv6);
		media_cctv3 = (RelativeLayout) findViewById(R.id.relativelayout_cctv3);
		media_cctv5 = (RelativeLayout) findViewById(R.id.relativelayout_cctv5);
		media_cctv8 = (RelativeLayout) findViewById(R.id.relativelayout_cctv8);
		media_lnty = (RelativeLayout) findViewById(R.id.relativelayout_liaoningty);
		media_lnws = (RelativeLayout) findViewById(R.id.relativelayout_liaoningweishi);
		media_lnds = (RelativeLayout) findViewById(R.id.relativelayout_liaoningdushi);
		media_lnfilms = (RelativeLayout) findViewById(R.id.relativelayout_liaoningfilm);
		// Every tile except media_cctv6 first switches the tab host to tab 1. All of them reuse
		// the single media field, overwriting every value they set.
		media_cctv3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				System.out.println("Enter cctv3++++++++++++++++++++TVStationExplorer");
				media.setChannel("live");
				media.setCountInfo("cctv-3");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.21:554/CACHELABEL/1/unicast/device010034082201/cl06531457800000000663");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/ncctv3.jpg");
				media.setId(222503);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("373");
				media.setTimeLength("0");
				media.setTitle("cctv-3");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
				System.out.println("-----------title"+media.getTitle()+"url"+media.getDownloadUrl());
				System.out.println("Tab_Live_Main+++++++++++++++++end");
			}
		});
		
		media_cctv6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				media.setChannel("live");
				media.setCountInfo("cctv-6");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.22:554/CACHELABEL/1/unicast/device010034082201/cl06531463200000000846");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/ncctv6.jpg");
				media.setId(222504);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("866");
				media.setTimeLength("0");
				media.setTitle("cctv-6");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
				
			}
		});
		
		media_cctv5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				media.setChannel("live");
				media.setCountInfo("cctv-5");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.21:554/CACHELABEL/1/unicast/device010034082201/cl06531462000000000803");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/ncctv5.jpg");
				media.setId(222502);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("330");
				media.setTimeLength("0");
				media.setTitle("cctv-5");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
			}
		});
		
		media_cctv8.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				media.setChannel("live");
				media.setCountInfo("cctv-8");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.21:554/CACHELABEL/1/unicast/device010034082201/cl06531465010000000906");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/ncctv8.jpg");
				media.setId(222505);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("669");
				media.setTimeLength("0");
				media.setTitle("cctv-8");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
				

			}
		});
		
		media_lnty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				media.setChannel("live");
				media.setCountInfo("电子体育");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.23:554/CACHELABEL/1/unicast/device010034082201/cl05711390440000001328");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/dzty.jpg");
				media.setId(214206);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("283");
				media.setTimeLength("0");
				media.setTitle("电子体育");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
				
				
			}
		});
		
		media_lnws.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				media.setChannel("live");
				media.setCountInfo("辽宁卫视");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.22:554/CACHELABEL/1/unicast/device010034082201/cl05713147840000000498");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/lnws.jpg");
				media.setId(214194);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("6875");
				media.setTimeLength("0");
				media.setTitle("辽宁卫视");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
				
				
				
			}
		});
		
		media_lnds.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				media.setChannel("live");
				media.setCountInfo("都市频道");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.22:554/CACHELABEL/1/unicast/device010034082201/cl05712295850000000646");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/lndspd.jpg");
				media.setId(214195);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("6355");
				media.setTimeLength("0");
				media.setTitle("都市频道");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
				

			}
		});
		
		media_lnfilms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.tabHost.setCurrentTab(1);
				media.setChannel("live");
				media.setCountInfo("影视剧频道");
				media.setDownloaded(0);
				media.setDownloadUrl("rtsp://203.0.113.22:554/CACHELABEL/1/unicast/device010034082201/cl05712248980000000972");
				media.setFilesize(0);
				media.setIconPath("http://3g.tvportal.example/iphoneclient/imgmedia/jpg/lnysjpd.jpg");
				media.setId(214200);
				media.setLable("暂无");
				media.setPuttime("大于一个月");
				media.setSearchflag(0);
				media.setScore("752");
				media.setTimeLength("0");
				media.setTitle("影视剧频道");
				media.setVideotype("电视直播");
				Tab_Channels.instance.gotoMediaInfo(media,null);
			}
		});
	
		Log.i("*************************initview", "init end**************************");
		// 获取分类按钮所在的横向滚动视图
		mediaListHS = (HorizontalScrollView) this
				.findViewById(R.id.media_list_HS);

		// 获取可用于显示MediaGridView对象
		mediaGridView = (PullToRefreshListView) this
				.findViewById(R.id.mediaGridView);
		// Pulling from the end loads the next page. Pulling from the start is not enabled.
		mediaGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		// The banner pager is a list header, so it scrolls away with the videos instead of staying
		// fixed.
		View headerView = getLayoutInflater().inflate(
				R.layout.channel_list_gridheader, null);
		viewPager = (ViewPager) headerView.findViewById(R.id.vp);
		mediaGridView.getRefreshableView().addHeaderView(headerView);

		this.tablerow = (LinearLayout) this
				.findViewById(R.id.tablrow_channels);

		btn_upload = (Button) this.findViewById(R.id.media_list_upload);
		ugcClassifyBtn = (Button) this.findViewById(R.id.ugc_classify_btn);
		ugcClassifyView = (HorizontalScrollView) this.findViewById(R.id.ugc_classify_view);
		ugcClassifyLayout = (LinearLayout) this.findViewById(R.id.ugc_classify_layout);
		ugcClassifyView.setVisibility(View.GONE);
		sortBtn = (Button) this.findViewById(R.id.media_list_sort);
		sortView = (LinearLayout) this.findViewById(R.id.sort_view);
		sortView.setVisibility(View.GONE);
		sortMost = (Button) this.findViewById(R.id.sort_most);
		sortTime = (Button) this.findViewById(R.id.sort_time);

		ivl = (ImageView) this.findViewById(R.id.hs_arrow_left);
		ivr = (ImageView) this.findViewById(R.id.hs_arrow_right);

		// Both adapters get the same two column lists. Switching between them with setAdapter
		// needs no copying of data.
		normalMedialistAdapter = new MediaAdapter(instance, this.mediaList1, this.mediaList2,SingFinalBitmap.getfb());
		ugcMedialistAdapter = new UgcMediaListAdapter(instance, this.mediaList1, this.mediaList2,SingFinalBitmap.getfb());
		mediaAdapter = normalMedialistAdapter;
		mediaGridView.setAdapter(mediaAdapter);

		mediaGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull is completed at once with no request. Only an end pull asks for
				// the next page.
				if (refreshView.isHeaderShown()) {
					mediaGridView.onRefreshComplete();
				} else {
					snedLoadDataMsg();
				}
			}

		});
		
		// 获取二级分类GridView对象
		popWindowGridView = (GridView) this.findViewById(R.id.media_list_popwindows_gridview);
		
		//二级分类页面
		media_list_popwindows_Layout = (RelativeLayout) findViewById(R.id.media_list_popwindows_Layout);
		// The popup grid of second-level categories starts hidden; showAndHideClassify and the
		// category clicks open it.
		media_list_popwindows_Layout.setVisibility(View.GONE);
	}

	/** 初始化Handler对象 */
	private void initHandler() {
		// Bound explicitly to the main looper, so messages posted from HttpThread or sleeper
		// threads run their UI work on the UI thread.
		mHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ZERO : // 从服务器加载数据
						loadData((String) msg.obj,sectypeText1);
						break;
					case ONE : // 加载数据结束
						loadDataDone((List<MediaInterface>) msg.obj);
						break;
					case SHOW_TYPE :
						showCheckedBtn();
						break;
					case THREE :
						mediaList.clear(); // 清除数据
						mediaAdapter.notifyDataSetChanged();
						snedLoadDataMsg((String) msg.obj);
						break;
					case FOUR :
						resloveChannelVideotypeData((String) msg.obj);
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Loads the next page of the current channel; loadData works out where it starts from the size
	 * of mediaList.
	 */
	public void snedLoadDataMsg() {
		snedLoadDataMsg(this.channelUrl);
	}

	//教育二级列表获取
	private void loadEduSecondList() {
		// Fetches the second-level education categories. The result is only stored; setSecondList
		// parses it when a first-level button is clicked.
		String url = "http://203.0.113.10/lntvclient/android/seclevelchannellist";
		new HttpThread(this, url, new HttpThread.HttpListener() {

			@Override
			public void httpListener(String result, int tagID) {
			}

			@Override
			public void httpListener(String result) {
				System.out.println("--------------------------http3");
				secondListStr = result;
				Log.i("EDU_SECOND_LIST", secondListStr);
			}
			
			
		}).start();
	}

	//教育二级列表展示
	private void setSecondList(String tag) {
		// The old second-level buttons are removed first. On a parse failure the row stays empty
		// and the grid keeps its previous adapter.
		ugcClassifyLayout.removeAllViews();
		try {
			// The JSON object is keyed by first-level category name. Clicking button text X shows
			// the entries of array X.
			JSONObject object = new JSONObject(secondListStr);
			array = object.getJSONArray(tag);
			GridViewAdapter saImageItems = new GridViewAdapter(this, array);
			popWindowGridView.setAdapter(saImageItems);
			// Choosing an entry makes it the category, clears the list and reloads from the first
			// item. The first-level buttons all turn black first.
			popWindowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					for(int i=0;i<btnFirstList.size();i++){
						if (channelName.equals("教育")) {
							btnFirstList.get(i).setTextColor(Color.BLACK);
						}
					}
					media_list_popwindows_Layout.setVisibility(View.GONE);
					try {
						videotype = Media_List.this.array.get(position).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isSecAll = true;
					mediaList.clear(); // 清除数据
					mediaAdapter.notifyDataSetInvalidated();
					// 发送加载数据信息
					snedLoadDataMsg();
				}
			});

			// The same entries are also added as buttons in ugcClassifyLayout, with the activity
			// as click handler. onClick recognises them by that parent.
			for (int i = 0; i < array.length(); i++) {
				String title = array.get(i).toString();
				Button t = new Button(this);
				t.setText(title);
				if (videotype != null && videotype.equals(title)) {
					t.setBackgroundResource(000000000);
					currentBtn = t;
					t.setTag("currentBtn");
				} else {
					t.setBackgroundResource(000000000);
				}
				// 注册点击事件
				t.setOnClickListener(this);
				// 设置字体
				t.setTextSize(20);
				// 设置字体颜色
				t.setTextColor(Media_List.this.getResources().getColor(
						R.color.Black));

				ugcClassifyLayout.addView(t);
				btnSecondList.add(t);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	private void loadvideotype(String loadurl){ // 加载数据
		// Button lists start empty for each category request. Only resloveChannelVideotypeData
		// fills btnFirstList again.
		this.btnFirstList.clear();
		// Asks for category entries 0 to 50 in one request, plus the device token, version and
		// network type.
		String loadUrl = new StringBuffer(loadurl)
		.append("&startid=").append(0)
		.append("&endid=").append(50)
		.append("&devicetoken=").append(Constant.IMEI)
		.append("&version=").append(Constant.Version)
		.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance))
		.toString();
		Log.e("http1 loadurl", loadUrl);
		new HttpThread(Media_List.this, loadUrl, new HttpThread.HttpListener() {

			@Override
			public void httpListener(String result, int tagID) {
			}

			@Override
			public void httpListener(String result) {
				System.out.println("--------------------------http1");
				// The category message is posted before the second-level fetch starts, so the
				// buttons are built without waiting for it.
				sendVideotypeLoadDataDoneMsg(result);
				if (Media_List.this.channelName.equals("教育")) {
					loadEduSecondList();
				}
			}
			
		}).start();
	}

	private void loadData(String url,String sectypeText) { // 加载数据
		// Requests one page of six items and posts the parsed result back with message ONE.
		// sectypeText is remembered in sectypeText1, so later page loads through message ZERO keep
		// the same sub-channel.
		if (sectypeText == null) {
			sectypeText = "";
		}
		sectypeText1 = sectypeText;

		// The dialog uses the parent activity as its context, because this activity runs inside a
		// tab host. Any key press dismisses it, and loadDataDone dismisses it when the page
		// arrives.
		progressDialog = ProgressDialog.show(getParent(), "请稍等..",
				"正在请求数据...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				progressDialog.dismiss();
				return false;
			}
		});

		// Page bounds come from what is already loaded. With 0 items the request is startid=1 and
		// endid=6, and with 6 items it is 7 to 12.
		int size = this.mediaList.size();
		if (videotype == null) {
			videotype = "all";
		}
		String type1="all";
		try {
			// If gb2312 is unsupported the parameter falls back to "all", not to the raw name.
			type1 = URLEncoder.encode(videotype, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String loadurl = new StringBuffer(url)
		.append("&startid=").append(size + 1)
		.append("&endid=").append(size + 6)
		.append("&videotype=")
		.append(type1)
		.append("&sorttype=").append(sortType)
		.append("&showuptime=yes")
		.append("&devicetoken=").append(Constant.IMEI)
		.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance))
		.append("&version=").append(Constant.Version)
		.toString();
		System.out.println("loadurl------- : "+loadurl);
		
		// For the education channel the default URL may be replaced. The first branch covers an
		// ordinary sub-channel; the else branch covers the two named special sections and their
		// encoded forms.
		if(channelName.equals("教育")){
			if(!sectypeText1.equals("空中英语")&&!sectypeText1.equals("在线教育")&&!sectypeText1.equals("%D4%DA%CF%DF%BD%CC%D3%FD")&&!sectypeText1.equals("%BF%D5%D6%D0%D3%A2%D3%EF")){
				// When the category is blank, the URL is rebuilt with videotype=all and a fixed
				// sectype of "高中" is appended.
				if(videotype==""||videotype==" "){
					 loadurl = new StringBuffer(url).append("&startid=")
					.append(size + 1).append("&endid=").append(size + 6)
					.append("&videotype=").append("all").append("&sorttype=")
					.append(sortType)
					.append("&showuptime=yes").append("&devicetoken=").append(Constant.IMEI)
					.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance))
					.append("&version=").append(Constant.Version)
					.toString();
					 loadurl =loadurl+"&sectype="+"高中";
				}
			}else {
				// These two percent-escaped values are the stored forms after an earlier encoding.
				// Skipping them keeps the next page load, which passes sectypeText1 back in, from
				// encoding it twice.
				if(!sectypeText1.equals("%D4%DA%CF%DF%BD%CC%D3%FD")&&!sectypeText1.equals("%BF%D5%D6%D0%D3%A2%D3%EF")){
					System.out.println("sectypeText = " + sectypeText1);
					try {
						sectypeText1 =URLEncoder.encode(sectypeText1, "gb2312");
						System.out.println("sssssssssssss2"+sectypeText1);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				 loadurl = new StringBuffer(url).append("&startid=")
						.append(size + 1).append("&endid=").append(size + 6)
						.append("&videotype=").append(sectypeText1).append("&sorttype=")
						.append(sortType)
						.append("&showuptime=yes").append("&devicetoken=").append(Constant.IMEI)
						.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance))
						.append("&version=").append(Constant.Version)
						.toString();
			}
			
		}
		System.out.println("loadurl-------2 : "+loadurl);

		// Runs off the UI thread; the result goes back through sendLoadDataDoneMsg to mHandler.
		new HttpThread(Media_List.this, loadurl, new HttpThread.HttpListener() {

			@Override
			public void httpListener(String result, int tagID) {
			}

			@Override
			public void httpListener(String result) {
				System.out.println("--------------------------http2");
				sendLoadDataDoneMsg(Constant.resloveMediaInterfaceData(result)); // 发送加载结束信息
			}
			
		}).start();
	}

	/** 发送加载频道分类信息 */
	private void sendVideotypeLoadDataDoneMsg(String str) {
		// Each sender wraps one step of the load chain in a message, so the handler runs it later
		// on the UI thread.
		Message msg = new Message();
		msg.what = FOUR;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	/** 发送加载数据信息 */
	private void snedLoadDataMsg(String url) {
		Message msg = new Message();
		msg.what = ZERO;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	/** 发送加载数据结束信息 */
	private void sendLoadDataDoneMsg(List<MediaInterface> list) {
		Message msg = new Message();
		msg.what = ONE;
		msg.obj = list;
		mHandler.sendMessage(msg);
	}

	/** 发送显示分类按钮信息 */
	private void sendShowTypeMsg() {
		Message msg = new Message();
		msg.what = SHOW_TYPE;
		mHandler.sendMessage(msg);
	}

	private void loadDataDone(List<MediaInterface> list) {
		// A null or empty page adds nothing. The refresh indicator is still completed and the
		// progress dialog is still dismissed below.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				mediaList.add(list.get(i));
			}
			// The columns are rebuilt from the whole list, even indices left and odd ones right.
			// Seven items give indices 0, 2, 4, 6 in mediaList1 and 1, 3, 5 in mediaList2.
			mediaList1.clear();
			mediaList2.clear();
			for (int i = 0; i < mediaList.size(); i++) {
				if (i == 0 || i % 2 == 0) {
					mediaList1.add(mediaList.get(i));
				} else {
					mediaList2.add(mediaList.get(i));
				}
			}

			mediaAdapter.notifyDataSetChanged();

		}
		mediaGridView.onRefreshComplete();

		// The right arrow appears only when the button row is wider than its scroll view. The left
		// arrow is hidden, since the row starts scrolled to the left.
		if (tablerow.getWidth() > mediaListHS.getWidth()) {
			ivr.setVisibility(View.VISIBLE);
		} else {
			ivr.setVisibility(View.INVISIBLE);
		}

		Log.i("width", tablerow.getWidth() + ">===<" + mediaListHS.getWidth());

		ivl.setVisibility(View.INVISIBLE);
		// 取消进度框
		progressDialog.dismiss();
		// Same preset selection as in onResume. It covers a preset that arrives before the
		// category buttons existed.
		if(!(videotype1.equals(""))){
			for(int i=0;i<btnFirstList.size();i++){

				if(btnFirstList.get(i).getText().equals(videotype1)){
					videotype1 ="";
					btnFirstList.get(i).setTextColor(Color.RED);
					System.out.println("----------dddddddd-------------"+btnFirstList.get(i).getText());
				}else{
					btnFirstList.get(i).setTextColor(Color.BLACK);
				}
			}
			viewPager.setVisibility(View.GONE);
		}
		
		// The 500 ms wait gives the button row time to lay out. getLeft in showCheckedBtn would
		// return 0 otherwise.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					sendShowTypeMsg();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds the category UI from the category JSON, one layout per channel kind, and then starts
	 * the first page load. The reply "no" builds nothing and loads nothing.
	 */
	private void resloveChannelVideotypeData(String result) {
		if(!result.equals("no")){
			int textTmp = 0;
			// For "拍客", categories go to the popup grid and ugcClassifyLayout, not to tablerow.
			// The upload button is tagged "upload", so onClick can tell it apart.
			if (channelName.equals("拍客")) {
				this.btn_upload.setVisibility(View.GONE);
				this.btn_upload.setTag("upload");
				this.btn_upload.setOnClickListener(this);
				ugcClassifyBtn.setVisibility(View.VISIBLE);
				ugcClassifyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showAndHideClassify();
					}
				});
				ugcClassifyView.setVisibility(View.GONE);
				media_list_popwindows_Layout.setVisibility(View.GONE);
				listHashmap = JSONUtil.resolveJSON(result);
			    GridViewPaiKeAdapter saImageItems = new GridViewPaiKeAdapter(this,listHashmap);
				popWindowGridView.setAdapter(saImageItems);
				popWindowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						media_list_popwindows_Layout.setVisibility(View.GONE);
						videotype = listHashmap.get(position).get("videotype");
						isSecond = true;
						mediaList.clear(); // 清除数据
						mediaAdapter.notifyDataSetInvalidated();
						// 发送加载数据信息
						snedLoadDataMsg();
					}
				});
				for (int i = 0; i < listHashmap.size(); i++) {
					String title = listHashmap.get(i).get("videotype");
					Button t = new Button(this);
					t.setText(title);
					if (videotype != null && videotype.equals(title)) {
						t.setTextColor(Color.RED);
						t.setBackgroundResource(000000000);
						currentBtn = t;
						t.setTag("currentBtn");
					} else {
						t.setTextColor(Color.BLACK);
						t.setBackgroundResource(000000000);
					}
					// 注册点击事件
					t.setOnClickListener(this);
					// 设置字体
					t.setTextSize(20);
					// 设置字体颜色
					t.setTextColor(Media_List.this.getResources().getColor(
							R.color.Black));
					
					ugcClassifyLayout.addView(t);
					btnSecondList.add(t);
				}
			}else if (channelName.equals("教育")) {
				this.btn_upload.setVisibility(View.GONE);
				ugcClassifyBtn.setVisibility(View.GONE);
				ugcClassifyView.setVisibility(View.GONE);
				media_list_popwindows_Layout.setVisibility(View.GONE);
				List<HashMap<String, String>> listHashmap = JSONUtil.resolveJSON(result);
				flag = listHashmap.get(listHashmap.size()-1).get("flag");
				if (flag.equals("1")) {
					sortBtn.setBackgroundResource(R.drawable.edu_gaokao);
					sortBtn.setText("高中");
				}else if (flag.equals("2")) {
					sortBtn.setBackgroundResource(R.drawable.edu_search);
					sortBtn.setText("公务员");
				}else if (flag.equals("3")) {
					sortBtn.setBackgroundResource(R.drawable.edu_kaoyan);
					sortBtn.setText("考研");
				}
				
				// A leading button with no text is added first and treated as the selection when
				// videotype is null or "all".
				Button t = new Button(this);
				t.setBackgroundResource(000000000);
				// 注册点击事件
				t.setOnClickListener(this);
				tablerow.addView(t);
				this.btnFirstList.add(t);
				if (videotype != null && !videotype.equals("all")) {
					t.setTextColor(Color.RED);
					t.setBackgroundResource(000000000);
				}else {
					t.setTextColor(Color.RED);
					t.setBackgroundResource(000000000);
					// 设置全部按钮为可用状态
					currentBtn = t;
					locat = textTmp;
				}
				// 设置字体
				t.setTextSize(20);
				// 设置字体颜色
				t.setTextColor(Media_List.this.getResources().getColor(
						R.color.red));
				for (int i = 0; i < listHashmap.size() - 1; i++) {
					String title = listHashmap.get(i).get("videotype");
					t = new Button(this);

					t.setText(title);
					if (videotype != null && videotype.equals(title)) {
						t.setTextColor(Color.RED);
						t.setBackgroundResource(000000000);
						currentBtn = t;
						t.setTag("currentBtn");
					} else {
						t.setTextColor(Color.BLACK);
						t.setBackgroundResource(000000000);
					}
					System.out.println("11111111111111111111111");
					if (channelName.equals("教育")) {
						if(!t.getText().equals("空中英语")&&!t.getText().equals("在线教育")&&!t.getText().equals("")){
							// Special sections and blank labels get no arrow. The bounds must be
							// set explicitly, because setCompoundDrawables draws a drawable only
							// within its bounds.
							Drawable drawable = getResources().getDrawable(R.drawable.show);
							// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							t.setCompoundDrawables(null, null, drawable, null);
						}
					}
					// 注册点击事件
					t.setOnClickListener(this);
					// 设置字体
					t.setTextSize(20);
					// 设置字体颜色
					t.setTextColor(Media_List.this.getResources().getColor(
							R.color.Black));

					ImageView imageView = new ImageView(this);
					imageView.setBackgroundResource(R.drawable.line);
					tablerow.addView(imageView);
					tablerow.addView(t);
					this.btnFirstList.add(t);
				}
			} else {
				// Other channels: each category entry becomes a divider image followed by a button
				// in tablerow.
				this.btn_upload.setVisibility(View.GONE);
				ugcClassifyBtn.setVisibility(View.GONE);
				ugcClassifyView.setVisibility(View.GONE);
				media_list_popwindows_Layout.setVisibility(View.GONE);
				List<HashMap<String, String>> listHashmap = JSONUtil.resolveJSON(result);
					for (int i = 0; i < listHashmap.size(); i++) {
					String title = listHashmap.get(i).get("videotype");

					Button t = new Button(this);

					t.setText(title);
					if (videotype != null && videotype.equals(title)) {
						t.setTextColor(Color.RED);
						t.setBackgroundResource(000000000);
						currentBtn = t;
						t.setTag("currentBtn");
					} else {
						t.setBackgroundResource(000000000);
					}
					if (channelName.equals("教育")) {
						System.out.println("22222222222222222");
						if(!t.getText().equals("空中英语")&&!t.getText().equals("在线教育")&&!t.getText().equals("")){
							Drawable drawable = getResources().getDrawable(R.drawable.show);
							// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							t.setCompoundDrawables(null, null, drawable, null);
						}
					}
					// 注册点击事件
					t.setOnClickListener(this);
					// 设置字体
					t.setTextSize(20);
					// 设置字体颜色
					t.setTextColor(Media_List.this.getResources().getColor(
							R.color.Black));
					ImageView imageView = new ImageView(this);
					imageView.setBackgroundResource(R.drawable.line);
					tablerow.addView(imageView);
					tablerow.addView(t);
					this.btnFirstList.add(t);

				}
			}

			// The first button becomes the category and turns red. For education that is the
			// untitled leading button, so videotype becomes its empty text.
			if (btnFirstList.size() > 0) {
				videotype = btnFirstList.get(0).getText().toString();
				System.out.println("btnFirstText : "+btnFirstList.get(0).getText().toString());
				btnFirstList.get(0).setTextColor(Color.RED);
			}
			// The page URL comes from the intent extras, not from channelUrl. The first load uses
			// whatever category was chosen just above.
			snedLoadDataMsg(bundle1.getString("url")); // 发送加载数据信息
		}
	}

	/**
	 * Toggles the second-level popup. Hiding also hides the classify row, while showing leaves
	 * that row as it is.
	 */
	private void showAndHideClassify() {
		if (media_list_popwindows_Layout.getVisibility() == View.GONE) {
			media_list_popwindows_Layout.setVisibility(View.VISIBLE);
		} else {
			ugcClassifyView.setVisibility(View.GONE);
			media_list_popwindows_Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Highlights the first-level button whose text equals the given name. The recolouring runs
	 * when the 800 ms timer finishes; the 100 ms ticks do nothing.
	 */
	public void setUnChannels(String unChannelsName) {
		this.unChannels = unChannelsName;
		new CountDownTimer(800, 100) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				for (int i =0;i<btnFirstList.size();i++) {
					if (btnFirstList.get(i).getText().toString().equals(unChannels)) {
						btnFirstList.get(i).setTextColor(Color.RED);
						btnFirstList.get(i).setBackgroundResource(000000000);
					}else {
						btnFirstList.get(i).setTextColor(Color.BLACK);
						btnFirstList.get(i).setBackgroundResource(000000000);
					}
				}
			}
		}.start();
	}

	private void showCheckedBtn() {
		Button btn = (Button) tablerow.findViewWithTag("currentBtn");
		if (btn != null) {

			// scrollBy is relative. A button whose left edge is at 420 scrolls the row 420 pixels
			// further from wherever it is now.
			locat = btn.getLeft();
			logInfo("locat:" + locat);
			// 移动滚动条
			mediaListHS.scrollBy(locat, 0);
		}
	}
	
	//排序方式监听
	private void initSortListener() {
		// Shows each scroll arrow only when there is more of the row to reveal in that direction.
		mediaListHS.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE :
						// Hides the right arrow within 10 px of the end. With a row 800 wide, a
						// view 480 wide and a scroll of 312, 802 is at least 800, so the arrow is
						// hidden.
						if (tablerow.getMeasuredWidth() <= v.getScrollX()
								+ v.getWidth() + 10) {
							ivr.setVisibility(View.INVISIBLE);
						} else {
							ivr.setVisibility(View.VISIBLE);
						}
	
						if (v.getScrollX() > 9) {
							ivl.setVisibility(View.VISIBLE);
						} else {
							ivl.setVisibility(View.INVISIBLE);
						}
						break;
					default :
						break;
				}
				// Returning false lets the scroll view handle the touch, so scrolling still works.
				return false;
			}
		});

		this.sortBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For education the button opens a web page chosen by its current label. Other
				// channels toggle the sort panel.
				if (channelName.equals("教育")) {
					if(sortBtn.getText().toString().equals("高中")){
						Tab_Channels.instance.gotoWoMovie(TVStationExplorer.GAOKAO_URL);
					}else if (sortBtn.getText().toString().equals("公务员")) {
						Tab_Channels.instance.gotoWoMovie(TVStationExplorer.EDU_URL);
					}else if (sortBtn.getText().toString().equals("考研")) {
						Tab_Channels.instance.gotoWoMovie(TVStationExplorer.KAOYAN_URL);
					}
				}else {
					if (isSort) {
						isSort = false;
						sortView.setVisibility(View.GONE);
					} else {
						isSort = true;
						sortView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		sortMost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSort("score");
			}
		});

		sortTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSort("uptime");
			}
		});
	}

	/**
	 * Changes the sorttype parameter and reloads from the first item. The cleared list makes
	 * loadData request items 1 to 6.
	 */
	private void startSort(String type) {
		sortType = type;
		isSort = false;
		sortView.setVisibility(View.GONE);
		mediaList.clear(); // 清除数据
		// 发送加载数据信息
		snedLoadDataMsg();
	}

	//一级频道点击处理
	@Override
	public void onClick(View view) {
		// Handles every category button and the upload button. It resets the sort panel and
		// chooses what to load from the button's text, its channel and its parent layout. It then
		// recolours the first-level buttons.
		sortView.setVisibility(View.GONE);
		sortBtn.setVisibility(View.VISIBLE);
		popWindowGridView.setVisibility(View.VISIBLE);
		isSort = false;
		Button btn = (Button) view;
		// Cleared so a new choice does not inherit the sub-channel of an earlier special-section
		// load.
		sectypeText1="";
		if (btn.getTag() != null && btn.getTag().equals("upload")) {
			if (channelName.equals("拍客")) {
					Constant.gotoUpload(Tab_Channels.instance, this);
			}
		} else {
			String buttontext = btn.getText().toString();
			System.out.println("buttontext : "+buttontext);
			if (buttontext != null) {
				if(this.channelName.equals("教育")){
					// "全部" returns education to all categories and restores the sortBtn shortcut
					// from flag.
					if(buttontext.equals("全部")){
						videotype1.equals("");
						videotype = "all";
						isSecAll = false;
						ugcClassifyView.setVisibility(View.GONE);
						media_list_popwindows_Layout.setVisibility(View.GONE);
						mediaList.clear(); // 清除数据
						mediaAdapter.notifyDataSetInvalidated();
						// 发送加载数据信息
						snedLoadDataMsg();
						if (flag.equals("1")) {
							sortBtn.setBackgroundResource(R.drawable.edu_gaokao);
							sortBtn.setText("高中");
						}else if (flag.equals("2")) {
							sortBtn.setBackgroundResource(R.drawable.edu_search);
							sortBtn.setText("公务员");
						}else if (flag.equals("3")) {
							sortBtn.setBackgroundResource(R.drawable.edu_kaoyan);
							sortBtn.setText("考研");
						}
					}else if (buttontext.equals("空中英语")) {
					
						// The special sections call loadData directly with their name as sectype,
						// and hide the grid and the sort button.
						isSecAll = true;
						videotype = "all";
						popWindowGridView.setVisibility(View.GONE);
						sortBtn.setVisibility(View.GONE);
						loadData(this.channelUrl,"空中英语");
					} else if (buttontext.equals("在线教育")) {
						
						videotype = "all";
						isSecAll = true;
						popWindowGridView.setVisibility(View.GONE);
						sortBtn.setVisibility(View.GONE);
						loadData(this.channelUrl,"在线教育");
					}else {
						viewPager.setVisibility(View.GONE);
						isSecAll = true;
						// A second-level button from ugcClassifyLayout sets the category and
						// clears the list. Any other education button opens the popup with its own
						// second-level list.
						if (btn.getParent() == ugcClassifyLayout) {
							videotype = buttontext;
							mediaList.clear(); // 清除数据
							mediaAdapter.notifyDataSetInvalidated();
						}else {
							media_list_popwindows_Layout.setVisibility(View.VISIBLE);
							media_list_popwindows_Layout.setVisibility(View.VISIBLE);

								if (buttontext.equals("高中")) {
									sortBtn.setBackgroundResource(R.drawable.edu_gaokao);
									sortBtn.setText("高中");
								}else if (buttontext.equals("公务员")) {
									sortBtn.setBackgroundResource(R.drawable.edu_search);
									sortBtn.setText("公务员");
								}else if (buttontext.equals("考研")) {
									sortBtn.setBackgroundResource(R.drawable.edu_kaoyan);
									sortBtn.setText("考研");
								}
							
							setSecondList(buttontext);
						}
					}

				} else{
				// Non-education channels load by button text. The banner stays visible only for
				// "全部" with no pending preset.
				videotype = buttontext;
				if(videotype.equals("全部")){
					if(!videotype1.equals("")){
						viewPager.setVisibility(View.GONE);
					}
				}else {
					viewPager.setVisibility(View.GONE);
				}
				
				mediaList.clear(); // 清除数据
				mediaAdapter.notifyDataSetInvalidated();
				// 发送加载数据信息
				snedLoadDataMsg();
				}
				// Clicking a red first-level button turns it black and closes the popup. Clicking
				// a black one turns it red, and every other first-level button turns black.
				if (btn.getParent() == tablerow) {
					for (int i = 0; i < btnFirstList.size(); i++) {
						if (btn == btnFirstList.get(i)) {
							// Compares the button's default text colour with Color.RED through
							// their string forms, which has the effect of comparing the two int
							// values.
							if (String.valueOf(this.btnFirstList.get(i)
									.getTextColors().getDefaultColor())
									.equals("" + Color.RED)) {
								if(channelName.equals("教育")){
									System.out.println("333333333333333333333");
									if(!btn.getText().equals("空中英语")&&!btn.getText().equals("在线教育")&&!btn.getText().equals("全部")){
										System.out.println("3*************************");
										Drawable drawable = getResources().getDrawable(R.drawable.show);
										// 这一步必须要做,否则不会显示.
										drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
										btnFirstList.get(i).setCompoundDrawables(null, null, drawable,
												null);
									}
								}
								media_list_popwindows_Layout.setVisibility(View.GONE);
								this.btnFirstList.get(i).setTextColor(Color.BLACK);
								
							} else {
								this.btnFirstList.get(i).setTextColor(Color.RED);
								if(channelName.equals("教育")){
									if(!btn.getText().equals("空中英语")&&!btn.getText().equals("在线教育")&&!btn.getText().equals("")){
										Drawable drawable = getResources().getDrawable(R.drawable.remain);
										// 这一步必须要做,否则不会显示.
										drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
										btnFirstList.get(i).setCompoundDrawables(null, null, drawable,
												null);
									}
								}
								

							}
						} else {
							this.btnFirstList.get(i).setTextColor(Color.BLACK);
							if(channelName.equals("教育")){
								System.out.println("44444444444444444444444");
								if(!btnFirstList.get(i).getText().equals("空中英语")&&!btnFirstList.get(i).getText().equals("在线教育")&&!btnFirstList.get(i).getText().equals("")){
									System.out.println("4*************************");
									Drawable drawable = getResources().getDrawable(R.drawable.show);
									// 这一步必须要做,否则不会显示.
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									btnFirstList.get(i).setCompoundDrawables(null, null, drawable,
											null);
								}
							}
						}
					}
				}
				if (btn.getParent() == ugcClassifyLayout) {
					// In education the clicked second-level button gets the highlighted banner
					// background, and all others lose their background.
					if (channelName.equals("教育")) {
						for (int j = 0; j < btnSecondList.size(); j++) {
							if (btn == btnSecondList.get(j)) {
								btnSecondList.get(j).setBackgroundResource(R.drawable.tab_my_banner_click1);
							} else {
								btnSecondList.get(j).setBackgroundResource(000000000);
							}
						}
					}else if (channelName.equals("拍客")) {
						popWindowGridView.setVisibility(View.VISIBLE);
						sortBtn.setVisibility(View.VISIBLE);
						for (int j = 0; j < btnSecondList.size(); j++) {
							if (btn == btnSecondList.get(j)) {
								btnFirstList.get(j).setTextColor(Color.RED);
							} else {
								btnFirstList.get(j).setTextColor(Color.BLACK);
							}
						}
					}
				}
				
				}
			}
	}
	/**
	 * Replaces every occurrence of rFix with rRep. The search continues after the inserted text,
	 * so a replacement that contains rFix is not scanned again.
	 */
	private String StrReplace(String rStr, String rFix, String rRep) {
		String gRtnStr = rStr;
		int l = 0;

		while (l != -1) {
			l = rStr.indexOf(rFix, l);
			if (l != -1) {
				gRtnStr = rStr.substring(0, l) + rRep
						+ rStr.substring(l + rFix.length(), rStr.length());
				rStr = gRtnStr;
				// Tracing "a-b-c" with "-" and "--": a match at 1 gives "a--b-c" and the search
				// goes on from 3. A match at 4 gives "a--b--c", and the search from 6 finds
				// nothing.
				l = l + rRep.length();
			}
		}
		gRtnStr = rStr.substring(0, rStr.length());
		return gRtnStr;
	}
	
	/**
	 * Grid adapter for the "拍客" categories; each cell shows the "videotype" value of one map.
	 */
	public class GridViewPaiKeAdapter extends BaseAdapter {
		private List<java.util.HashMap<String, String>> hashMaps;
		private Context context;
		private LayoutInflater inflater;

		public GridViewPaiKeAdapter(Context c, List<java.util.HashMap<String, String>> listHashmap) {
			hashMaps = listHashmap;
			context = c;
		}

		@Override
		public int getCount() {
			return hashMaps.size();
		}

		@Override
		public Object getItem(int position) {
			// The grid's click handler reads listHashmap by position, so no item object is needed
			// here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their ViewHolder in the tag, so only the text is replaced.
			if (convertView == null) {

				// 获得容器
				convertView = View.inflate(context,
						R.layout.media_list_popwindows_items, null);

				// 初始化组件
				ViewHolder viewHolder = new ViewHolder();

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.ItemText);
				viewHolder.name.setText(hashMaps.get(position).get("videotype").toString());

				convertView.setTag(viewHolder);
			} else {
				ViewHolder tag = (ViewHolder) convertView.getTag();
				tag.name.setText(hashMaps.get(position).get("videotype").toString());
			}
			return convertView;
		}

		public class ViewHolder {

			TextView name;
		}

	}
	/**
	 * Grid adapter over the second-level JSON array; each cell shows one element as a string.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private JSONArray jsonArray;
		private Context context;
		private LayoutInflater inflater;

		public GridViewAdapter(Context c, JSONArray arrays) {
			jsonArray = arrays;
			context = c;
		}

		@Override
		public int getCount() {
			return this.jsonArray.length();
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

				// 获得容器
				convertView = View.inflate(context,
						R.layout.media_list_popwindows_items, null);

				// 初始化组件
				ViewHolder holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.ItemText);

				// On a JSONException the cell keeps its layout default text, or the text of the
				// recycled item it replaces.
				try {
					holder.name.setText(jsonArray.get(position).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				convertView.setTag(holder);
			} else {
				ViewHolder tag = (ViewHolder) convertView.getTag();
				try {
					tag.name.setText(jsonArray.get(position).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		public class ViewHolder {

			TextView name;
		}

	}

	private void logInfo(String message) {
		Log.i("Media_list", message);
	}
	private static void logVerbose(String method, String msg) {
		Log.v("Media_List", method + "   " + msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Finishes the activity whenever it stops, then shuts the banner executor down. A scheduled
	 * executor drops periodic tasks on shutdown by default, so ScrollTask stops running.
	 */
	@Override
	protected void onStop() {
		this.finish();
		System.out.println("Media_List onStop !!!");
		if(scheduledExecutorService != null)
		{
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}
	

	
	// 图片自动切换任务
		private class ScrollTask implements Runnable {
			@Override
			public void run() {
				synchronized (viewPager) {
					System.out.println("currentItem: " + currentItem);
					// Advances to the next page and wraps at the end. With 48 pages, page 47 goes
					// to 0. The actual page change is posted to handler.
					currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}
		}
		

		/**
		 * Serves one ImageView per banner entry, in list order. The pager's page count and the
		 * view list both come from adImageList's size.
		 */
		private class MyAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				return adImageList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				return arg0 == arg1;
			}

			@Override
			public void startUpdate(View container) {

			}

			@Override
			public Object instantiateItem(View container, final int position) {

				((ViewPager) container).addView(imageViews.get(position));
				imageViews.get(position).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// "openvideo" banners open their stored video's info screen and also keep
						// it in Constant.final_media. Every other action type opens its actionUrl
						// and records it as TVStationExplorer's adUrl.
						if (adImageList.get(position).get("actionType").toString().equals("openvideo")) {
							TVStationExplorer.instance.initGoBackView();
							Constant.final_media = (MediaInterface)adImageList.get(position).get("video");
							Tab_Channels.instance.gotoMediaInfo((MediaInterface) adImageList.get(position).get("video"), null);
						}else{
							TVStationExplorer.instance.adUrl = adImageList.get(position).get("actionUrl").toString();
							Tab_Channels.instance.gotoWoMovie(adImageList.get(position).get("actionUrl").toString());
						}
						
						
					}

				});

				return imageViews.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {

				((ViewPager) container).removeView((View) object);
			}

			@Override
			public void finishUpdate(View container) {

			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}

			@Override
			public Parcelable saveState() {
				return null;
			}

		}

		private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

			private int oldPosition = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				// Keeps auto-scrolling in step with manual swipes, so the next tick advances from
				// the page the user chose.
				currentItem = arg0;

				oldPosition = arg0;

			}

		}


}
