/*
 * Runs the app's main screen as a four-tab host (home, channels, my, upload) with a shared title
 * bar whose back, search and login buttons act on the current title and tab. Other screens reach
 * it through the static instance field. onCreate builds the tabs, can show an ad overlay, and then
 * calls showMsgDialog, which checks for a new version and shows the first unread message. Network
 * calls run on an eight-thread pool and return their results to the main thread through handler
 * messages: what 10 for the version check and 20 for login state. Uploads wait in a queue that
 * runs one HttpUploader at a time, and downloaded and watched media are kept as rows through
 * DBHelper.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvelix.mode.Channel;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.MediaResolver;
import com.cyvelix.mode.MessageInfo;
import com.cyvelix.mode.UploadFile;
import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.service.NotificationService;
import com.cyvelix.service.UpdateService;
import com.cyvelix.sql.DBHelper;
import com.cyvelix.sql.UploadDB;
import com.cyvelix.util.LoginModel;
import com.cyvelix.util.GetUrl;
import com.cyvelix.util.HttpUploader;
import com.cyvelix.util.JSONUtil;
import com.cyvelix.net.ServerAddress;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Many fields here are public or static because tab screens, dialogs and background threads call
 * back into this activity through instance instead of holding their own reference.
 */
@SuppressLint("HandlerLeak")
public class TVStationExplorer extends TabActivity {

	private static final String TAG = "TVStationExplorer";

	/**
	 * Assigned in onCreate and cleared in eixt; getwideandhigh, orderGetIn, getResult and
	 * getWatched all dereference it, so they need onCreate to have run first.
	 */
	public static TVStationExplorer instance = null;
	/**
	 * Global login state. setLoginButtonText and handler case 20 set it, and invisibleMessageIcon
	 * reads it to pick the button image.
	 */
	public static Boolean login = false;

	//考试URL
	public static String GAOKAO_URL = "http://203.0.113.7/examsearchitem/admitinfoaction_toIndex.do";//高考
	public static String EDU_URL = "http://203.0.113.7/gwysearchitem/gwySearchConditionAction_tocondition.do";//教育
	public static String KAOYAN_URL = "http://203.0.113.7/kysearchitem/";//考研
	public static String TIAN_SHANG_DIAO_XIAN_BING_URL = "http://203.0.113.7/ugc/activity/skypie/index.jsp";
	
	
	/**
	 * onResume posts a visit record only while both flags are true; in this class both are only
	 * ever set back to true.
	 */
	public static Boolean isBack = true;
	public static Boolean isBackTwo = true;
	private ImageView adImage ;
	private RelativeLayout adLayout ;
	private LinearLayout homeLayout ;
	private ImageView cancelImage ;
	/**
	 * 返回按钮
	 */
	public ImageView go_back;
	public ImageView tv_img;
	public ImageView searchImage;
	private TextView showTitle;
	/**
	 * 标记tagtab
	 */
	public String myTabTag;

	public SharedPreferences shared;
	/**
	 * Iktv菜单的按钮
	 */
	private Button iktvMenu;
	public TabHost tabHost;
	/**
	 * ChangeLoginBtn records the last tab that is neither search nor upload, and the title-bar
	 * button labelled 取消 returns to it.
	 */
	public String navigateTag = "Tab_Home";

	public AlertDialog myDialog = null;

	// 后台上传任务
	public List<HttpUploader> uploadTasks = new ArrayList<HttpUploader>();

	private TabWidget tagWidget;

	public String title = null;
	private String downloadURL = "";
	private String version = "";
	private String updateinfo = "";
	// 是否需要更新
	private String needUpdate = "";

	public List<MediaInterface> downloadList;
	public List<Channel> channelList;
	public FinalBitmap fb;

	private String  key,value,extra,mesSge;
	public String mAdstr;

	private boolean isHaveTask = false;

	/**
	 * Shared by orderGetIn, getResult, the onResume visit record and the handleHttpError timer, so
	 * at most eight of these jobs run at once; onDestroy shuts it down.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(8);

	private Button btn_login;

	/**
	 * Stays null until conn's onServiceConnected runs; upload and RunTask call it directly, so the
	 * service must be bound before an upload starts.
	 */
	private NotificationService.MyBinder binder;

	// 轮播广告地址
	public String adUrl = "";

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tabhost);
		ProgressDialog MyDialog = ProgressDialog.show(TVStationExplorer.this, " ", " Loading. Please wait ... ", true);
		MyDialog.dismiss();
		// 该行加如activity列表中
		MyApplication.getInstance().addActivity(this);

		adImage = (ImageView) findViewById(R.id.first_ad_img);
		homeLayout = (LinearLayout) findViewById(R.id.first_home_layout);
		cancelImage = (ImageView) findViewById(R.id.ad_cancel_img);
		adLayout = (RelativeLayout) findViewById(R.id.first_ad_layout);

		// The ad image is neither cached in memory nor on disk, and is decoded as RGB_565 at two
		// bytes per pixel to keep the full-screen bitmap small.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		// With no ad URL the overlay is skipped and the message dialog starts at once; otherwise
		// showMsgDialog waits until the ad is tapped or closed.
		if (getIntent().getStringExtra("adImgUrl") == null) {
			adLayout.setVisibility(View.GONE);
			homeLayout.setVisibility(View.VISIBLE);
			showMsgDialog();
		} else {
			imageLoader.displayImage(getIntent().getStringExtra("adImgUrl"), adImage, options);
		}
		
		adImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tab index 1 is Tab_Channels because of the order of the addTab calls below: Home
				// 0, Channels 1, My 2, Upload 3.
				tabHost.setCurrentTab(1);
				adUrl = getIntent().getStringExtra("href");
				Tab_Channels.instance.gotoWoMovie(adUrl);
				adLayout.setVisibility(View.GONE);
				homeLayout.setVisibility(View.VISIBLE);
				showMsgDialog();
			}
		});
		cancelImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				adLayout.setVisibility(View.GONE);
				homeLayout.setVisibility(View.VISIBLE);
				showMsgDialog();
			}
		});
		extra = getIntent().getStringExtra("extra");
		mesSge = getIntent().getStringExtra("message");

		// instance has to be set before getwideandhigh and the background jobs, because they call
		// methods on the static field rather than on this.
		instance = this;
		Log.d(TAG, "instance: " + instance);
		getwideandhigh();
		// Rebuilds the upload list from the database and sets isHaveTask, which isHaveTask(intent)
		// later reads to decide whether to show the pending-upload prompt.
		isHaveTask();
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		value = intent.getStringExtra("value");
		mAdstr = intent.getStringExtra("AdStr");
		System.out.println("首页轮播广告-------------------------------------" + mAdstr);

		try {
			Constant.CONTEXT = this;
		} catch (Exception e) {
			System.out.println("TVStationExplorer类错误");
		}
		// 初始化全局的handler
		initHandler();
		// 加载图片相同资源加载
		Constant.initResource(this);
		tabHost = getTabHost();
		tagWidget = getTabWidget();
		// Each tab inflates its own view_tabnavi indicator; attachToRoot is false because addTab
		// attaches the indicator itself.
		RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_tabnavi, tagWidget, false);
		ImageView imgview = (ImageView) tabIndicator.findViewById(R.id.nav_icon);
		// The back button picks a destination from the title last passed to showTitle, checking
		// the branches in order; the first title that matches wins.
		go_back = (ImageView) findViewById(R.id.go_back);
		/** 按当前标题返回上一级页面 **/
		go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				initGoBackViewBack();
				// From the ticket page it goes back to the media page for the media held in
				// Constant.final_media.
				if (title.equals("沃影订票")) {
					Tab_Channels.instance.backtoMediaInfo(Constant.final_media);
				} else if (title.equals("详情")) {
					TVStationExplorer.instance.initGoBackViewBack();
					// Finds the channel whose English name matches the open media's channel; if
					// none matches, videoType stays 0 and the first channel opens.
					int videoType = 0;
					for (int i = 0; i < TVStationExplorer.instance.channelList.size(); i++) {
						if (MediaInfoSingle.media.getChannel().equals(TVStationExplorer.instance.channelList.get(i).getNameEn())) {
							videoType=i;
							break;
						}
					}
						Tab_Channels.instance.gotoChannel(TVStationExplorer.instance.channelList.get(videoType));
						TVStationExplorer.instance.showTitle(TVStationExplorer.instance.channelList.get(videoType).getName());
				} else if (title.equals("焦点") || title.equals("影视") || title.equals("娱乐") || title.equals("直播") || title.equals("拍客")
						|| title.equals("沃影") || title.equals("辽宁先锋")||title.equals("教育")
						||title.equals("民心频道") ||title.equals("天上掉馅饼") || title.equals("魔力帮女郎") || title.equals("民心网") || title.equals("天上掉馅饼")|| title.equals("体育")|| title.equals("听书")) {
					Tab_Channels.instance.gotoChannelsGrid();
				} else if (title.equals("K歌")) {
					Tab_Channels.instance.gotoChannelsGrid();
					Iktv.instance.finish();
				} else if (title.equals("")) {
					// With an empty title it returns to the channel Tab_Channels is showing, or to
					// the home tab if Tab_Channels has no channel.
					if (Tab_Channels.instance.channel == null) {
						tabHost.setCurrentTab(0);
					} else {
						Tab_Channels.instance.gotoChannel(Tab_Channels.instance.channel);
					}
				}  else if (title.equals("最近观看") || title.equals("我的收藏") || title.equals("我的下载") || title.equals("消息管理") || title.equals("意见反馈")
						|| title.equals("关于我们")) {
					Tab_My.instance.gotoMain();
				} else if (title.equals("订购")) {
					Tab_My.instance.gotoOrder("yes");
				} else if (title.equals("我的订购")) {
					// An isChannelGoto ending in "yes" means the order page was opened from the
					// channels side, so back returns to the channel grid and not to the My main
					// page.
					if (My_Tab_Order.instanse.isChannelGoto != null && My_Tab_Order.instanse.isChannelGoto.endsWith("yes")) {
						Tab_Channels.instance.gotoChannelsGrid();
					} else {
						Tab_My.instance.gotoMain();
					}
				}

				else if(title.equals("教育")){

					for (int i = 0; i < TVStationExplorer.instance.channelList.size(); i++) {
						if (TVStationExplorer.instance.channelList.get(i).getName().equals("教育")) {
							Channel channel = TVStationExplorer.instance.channelList.get(i);
							TVStationExplorer.logVerbose("setOnItemClickListener", channel.getUrl());
							Tab_Channels.instance.gotoChannel(channel);
						}
					}
				}
				else {
					Tab_Channels.instance.gotoChannelsGrid();
				}

			}
		});
		tv_img = (ImageView) findViewById(R.id.tv_img);
		// 搜索
		searchImage = (ImageView) findViewById(R.id.searchImage);
		searchImage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TVStationExplorer.this, Tab_Search.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.main_out);
			}
		});

		// Only tab 0 starts with the highlighted icon because it is the tab selected at start;
		// both icon arrays are indexed by tab position.
		imgview.setBackgroundResource(Constant.tab_click_arriconId[0]);
		TabSpec ts1 = tabHost.newTabSpec("Tab_Home");
		ts1.setIndicator(tabIndicator);
		ts1.setContent(new Intent(this, Tab_Home.class));
		tabHost.addTab(ts1);
		RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_tabnavi, tagWidget, false);
		ImageView imgview1 = (ImageView) tabIndicator1.findViewById(R.id.nav_icon);
		imgview1.setBackgroundResource(Constant.tab_arriconId[1]);
		TabSpec ts2 = tabHost.newTabSpec("Tab_Channels");
		ts2.setIndicator(tabIndicator1);
		ts2.setContent(new Intent(this, Tab_Channels.class));
		tabHost.addTab(ts2);
		RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_tabnavi, tagWidget, false);
		ImageView imgview2 = (ImageView) tabIndicator2.findViewById(R.id.nav_icon);
		// 我的消息未读数量
		imgview2.setBackgroundResource(Constant.tab_arriconId[2]);
		TextView view = (TextView) tabIndicator2.findViewById(R.id.nav_count);
		TextView view1 = (TextView) tabIndicator2.findViewById(R.id.nav_count);
		TabSpec ts4 = tabHost.newTabSpec("Tab_My");
		ts4.setIndicator(tabIndicator2);
		ts4.setContent(new Intent(this, Tab_My.class).putExtra("tag", myTabTag));
		tabHost.addTab(ts4);
		RelativeLayout tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_tabnavi, tagWidget, false);
		ImageView imgview3 = (ImageView) tabIndicator3.findViewById(R.id.nav_icon);
		imgview3.setBackgroundResource(Constant.tab_arriconId[3]);
		TabSpec ts5 = tabHost.newTabSpec("Tab_Upload");
		ts5.setIndicator(tabIndicator3);
		ts5.setContent(new Intent(this, Tab_Upload.class));
		tabHost.addTab(ts5);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (MediaInfoSingle.instance != null) {
					MediaInfoSingle.instance.inVisibleMrelatedList();
				}
				// The search icon shows only on the home tab.
				if (tabHost.getCurrentTab()==0 ) {
					searchImage.setVisibility(View.VISIBLE);
				} else {
					searchImage.setVisibility(View.GONE);
				}
				// The title-bar button reads 上传 on the Upload tab, index 3, where it starts an upload.
				btn_login.setText(tabHost.getCurrentTab() == 3 ? "上传" : "");
				// Re-highlights the icons on every change, indexing Constant's two arrays by child
				// position, so each array needs an entry for every tab.
				for (int i = 0; i < tagWidget.getChildCount(); i++) {
					View v = tagWidget.getChildAt(i);
					if (tabHost.getCurrentTab() == i) {
						v.findViewById(R.id.nav_icon).setBackgroundResource(Constant.tab_click_arriconId[i]);
					} else {
						v.findViewById(R.id.nav_icon).setBackgroundResource(Constant.tab_arriconId[i]);
					}
				}
			}
		});
		// Starts the asynchronous channel fetch; channelList is empty until it succeeds, and the
		// back-button branch that indexes channelList relies on it being filled.
		initData();
		tabHost.setCurrentTab(0);
		// Replaces the indicator's default click so that tapping Channels always resets it to the
		// channel grid, even when that tab is already selected.
		tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(1);
				if (Tab_Channels.instance != null) {
					Tab_Channels.instance.gotoChannelsGrid();
				}
			}
		});

		// Tapping the last indicator selects tab 3 and, when Tab_My exists, also sends it to its
		// main page.
		tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(3);
				if (Tab_My.instance != null) {
					Tab_My.instance.gotoMain();
				}
			}
		});
		initView();
		initLogin();
		initService();
		// Must run after isHaveTask() above, since it copies the flag that searchDB set.
		isHaveTask(intent);
		System.out.println("extra "+extra);
		//系统推送内容
		if(extra!=null){
			
			// A push payload is a JSON object with string fields "type" and "value" and optionally
			// "pmid"; for example type "url" with a web address opens PushUrl at that address.
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, Object>>(){}.getType();
			Map<String, Object> content = gson.fromJson(extra, type);
			String type1 = (String) content.get("type");
			String value1 = (String) content.get("value");
			
			System.out.println("推送：type"+type1+"  "+"value = "+value1);
			
		// The message is marked read through its pmid only when both type and value are non-empty.
		if(!TextUtils.isEmpty(type1) && !TextUtils.isEmpty(value1)){
				
				MessageManager manager = MessageManager.getInstance();
				manager.setMessageRead((String)content.get("pmid"));
				
			// For type "video" the value is sent as the id to fetch the video details, and the
			// resolved media is shown through showMediaInfo, which switches to the channels tab.
			if ("video".equals(type1)) {
				String loadUrl ;
				StringBuffer buffer = new StringBuffer();
				 loadUrl = buffer.append("http://203.0.113.6/iosmsginteface/pushmsg_videoInfo.do?id=").append(value1).toString();
				System.out.println("推送请求"+loadUrl);
				FinalHttp fh = new FinalHttp();
				fh.get(loadUrl, new AjaxCallBack<String>() {

					public void onSuccess(String result) {
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, String>>(){}.getType();
						Map<String, String> content = gson.fromJson(result, type);
						MediaInterface info = MediaResolver.resolveMedia(content);
						TVStationExplorer.instance.showMediaInfo(info, null);
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			} else if ("url".equals(type1)) {
				Intent in = new Intent();
				in.setClass(this, PushUrl.class);
				in.putExtra("webUrl", value1);
				startActivity(in);
			}
		
		}
			
}		
	}

	private List<MessageInfo> mListInfo;
	MessageInfo response;
	private List<MessageInfo> noLookListInfo;
	private AQuery aq1;
	private AQuery aq;

	
	
	/**
	 * Runs the version check and then asks for the first ten messages; if any is unread, a dialog
	 * shows the title of the first unread one.
	 */
	public void showMsgDialog() {
			// 检查新版本
			isNewest();
			
			//获取消息
			int startCount = 0 ;
			// Asks the server for the message window from 0 to 10.
			int endCount = startCount + 10 ;
			Map<String, String> params = new HashMap<String, String>();
			params.put("startCount", String.valueOf(startCount));
			params.put("endCount", String.valueOf(endCount));
			
			aq = new AQuery(this);
			aq1 = new AQuery(this);
			
			String url = "http://203.0.113.6/iosmsginteface/messagemanage_searchMessageList.do?" + MessageManager.getParams(params);
			
			mListInfo = new ArrayList<MessageInfo>(0) ;
			noLookListInfo = new ArrayList<MessageInfo>(0) ;
			// Stored in the field so the callback below can use it to parse the list.
			type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			
			// Every message URL passes through ServerAddress.rewrite before the request, as the
			// detail URL below does too.
			url = ServerAddress.rewrite(url);
			aq.ajax(url, String.class, new AjaxCallback<String>() {
				

				@Override
				public void callback(String url, String object, AjaxStatus status) {
					int code = status.getCode();
					// Only an HTTP 200 reply is parsed; any other status shows nothing.
					if(code==200){
						urlRes = object;
						List<MessageInfo> result = new Gson().fromJson(urlRes.toString(), type);
						mListInfo.addAll(result) ;
						for (int i = 0; i < mListInfo.size(); i++) {
							// Messages with mesflag 0 are treated as unread; only the first of
							// them goes into the dialog.
							if (mListInfo.get(i).getMesflag()== 0) {
								noLookListInfo.add(mListInfo.get(i));
							}
						}
						
						if (noLookListInfo.size() > 0) {
							
							//弹出对话框的内容
							AlertDialog.Builder builder = new AlertDialog.Builder(TVStationExplorer.this);
							builder.setTitle("示例电视");
							builder.setMessage(noLookListInfo.get(0).getTitle());
							
							builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							
							// Messages of type 1 get only the close button; others also get 查看,
							// which fetches the full message, marks it read and opens its URL in
							// PushUrl.
							if (noLookListInfo.get(0).getType() != 1) {
								builder.setNegativeButton("查看", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Map<String, String> params = new HashMap<String, String>();
										params.put("pmid", String.valueOf(noLookListInfo.get(0).getPmid()));
										String url = "http://203.0.113.6/iosmsginteface/messagemanage_searchMessage.do?" + MessageManager.getParams(params);
										url = ServerAddress.rewrite(url);
										aq1.ajax(url, String.class, new AjaxCallback<String>() {
											@Override
											public void callback(String url, String object, AjaxStatus status) {
												response = new MessageInfo();
												response = new Gson().fromJson(object, MessageInfo.class);
												// If the detail reply cannot be parsed into a
												// message, nothing is marked read and no page opens.
												if (response == null) {
													return;
												}
												MessageManager.getInstance().setMessageRead(String.valueOf(response.getPmid()));
												Intent intent = new Intent();
												intent.setClass(TVStationExplorer.this , PushUrl.class);
												intent.putExtra("webUrl", response.getUrl());
												startActivity(intent);
											}
										});
									}
								});
							}
							builder.show() ;
						}
					}
				}
			});
		}
	

	/**
	 * Posting to the handler lets this be called from any thread, while the tab switch itself runs
	 * on the main thread.
	 */
	public void backHome() {
		handler.post(backHome);
	}

	Runnable backHome = new Runnable() {
		@Override
		public void run() {
			tabHost.setCurrentTab(0);
		}
	};
	

	/**
	 * Checks login state with the server only when the "phoneUsed" preference canGetIn is false;
	 * with defaults (true, and phone number "0") no request is sent. The reply goes to the handler
	 * as what 20.
	 */
	private void orderGetIn() {
		executorService.submit(new Thread() {

			@Override
			public void run() {

				shared = instance.getSharedPreferences("phoneUsed", 0);

				Boolean can = shared.getBoolean("canGetIn", true);

				String phonenum = shared.getString("phoneMUN", "0");

				System.out.println("--888---" + phonenum);

				if (can == false) {
					
					String path = "http://203.0.113.11/lntvclient/android/IsLogin?code=YOUR_CLIENT_CODE&deviceId=" + Constant.IMEI + "&phonenumber=" + phonenum
							+ "&version=" + Constant.Version + "&apn=" + NetworkProber.getNet(instance);
					String login = GetUrl.doGet(instance, path);
					Message msg = new Message();
					msg.what = 20;
					msg.obj = login;
					handler.sendMessage(msg);
				}

			}
		});
	}

	private void isHaveTask() {
		searchDB();
	}

	/**
	 * Rebuilds the static Uploading_Adapter.files from the upload table, keeping only rows whose
	 * video file still exists.
	 */
	private void searchDB() {
		// Clears first so that a second call does not duplicate the entries.
		if (Uploading_Adapter.files.size() > 0) {
			Uploading_Adapter.files.clear();
		}
		UploadDB db = new UploadDB(this, "upload", null, 1);
		SQLiteDatabase rd = db.getReadableDatabase();
		Cursor cursor = rd.query("upload", new String[] { "_id", "name", "title", "path", "tag", "size", "time" }, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			// The flag reflects only whether rows exist, so it is true even when every row's file
			// is missing and the list stays empty.
			isHaveTask = true;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String path = cursor.getString(cursor.getColumnIndex("path"));
				String tag = cursor.getString(cursor.getColumnIndex("tag"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				File f = new File(path);
				if (f.exists()) {
					UploadFile file = new UploadFile();
					file.setUploading(false);
					// _id and size are stored as text by addUploadDB, so they are parsed back to
					// int here; a non-numeric value would throw.
					file.setDBid(Integer.parseInt(id));
					file.setName(name);
					file.setTitle(title);
					file.setPath(path);
					file.setTag(tag);
					file.setSize(Integer.parseInt(size));
					file.setTime(time);
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 3);
					file.setPreviewImg(bitmap);
					// Each file's position is its index in the shared list at the moment it is
					// added.
					file.setPosition(Uploading_Adapter.files.size());
					Uploading_Adapter.files.add(file);
				}
				cursor.moveToNext();
			}
		} else {
			isHaveTask = false;
		}
		Log.i("files.size", Uploading_Adapter.files.size() + "");
		try {
			// The cursor is closed only when the SDK level read from Build.VERSION.SDK is below
			// 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		rd.close();
		db.close();
	}

	/**
	 * Measures the tab bar and the top bar with UNSPECIFIED specs, which give their natural size,
	 * and stores the two heights and the screen height in the "wideandhigh" preferences as
	 * tahosth, toph and pheight.
	 */
	protected void getwideandhigh() {
		TabWidget taHost = (TabWidget) findViewById(android.R.id.tabs);
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// 测量
		taHost.measure(w, h);
		int width = taHost.getMeasuredWidth();
		int height = taHost.getMeasuredHeight();
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.included_top);

		w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// 测量
		rl.measure(w, h);
		width = taHost.getMeasuredWidth();
		int height1 = rl.getMeasuredHeight();
		shared = instance.getSharedPreferences("wideandhigh", 0);

		shared.edit();

		// 取屏幕距离高度
		Display display = this.getWindowManager().getDefaultDisplay();
		// 屏幕宽
		int pwidth = display.getWidth();
		// 屏幕高
		int pheight = display.getHeight();

		SharedPreferences.Editor ed = shared.edit();
		ed.putInt("tahosth", height);
		ed.putInt("toph", height1);
		ed.putInt("pheight", pheight);
		ed.commit();
	}

	/**
	 * Records the tag as the tab to return to, except for the search and upload tabs.
	 */
	protected void ChangeLoginBtn(String tag) {
		if (!tag.equals("Tab_Search") && !tag.equals("Tab_Upload")) {
			navigateTag = tag;
			if (login) {
			} else {
			}
		}
	}
	TextView tabCount ;
	String urlRes;
	Type type;
	/**
	 * iktvMenu forwards its click to Iktv.instance, so it should only be visible while that screen
	 * exists; showIktvBtn and invisibleIktvBtn toggle it.
	 */
	private void initView() {
		
		showTitle = (TextView) findViewById(R.id.title);
		iktvMenu = (Button) findViewById(R.id.iktv_menu);
		iktvMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Iktv.instance.showMenu();
			}
		});
	}

	/** 显示返回按钮 **/
	public void initGoBackView() {
		System.out.println("------------7878-----隐藏");
		go_back.setVisibility(View.VISIBLE);
		tv_img.setVisibility(View.INVISIBLE);
	}

	public void initGoBackViewBack() {
		System.out.println("显示");
		go_back.setVisibility(View.INVISIBLE);
		tv_img.setVisibility(View.VISIBLE);
	}

	/**
	 * 将传递过来的title传入
	 * 
	 * @param title
	 */
	public void showTitle(String title) {
		// The stored title drives both the back button's dispatch and the login button's 消息管理
		// branch.
		this.title = title;
		showTitle.setText(title);
		tv_img.setVisibility(View.GONE);
	}

	public void showImage() {
		tv_img.setVisibility(View.VISIBLE);
	}

	public void initLogin() {
		// The click handler below checks the title before the button text, so on the 消息管理 page the
		// button always offers to clear messages, whatever its text.
		btn_login = (Button) findViewById(R.id.login);
		setLoginButtonText();
		orderGetIn();
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title.equals("消息管理")) {
					My_Tab_Message.instance.showClearDialog();
				} else if (btn_login.getText().equals("登录")) {
					searchImage.setVisibility(View.GONE);
				} else if (btn_login.getText().equals("上传")) {
					// The button reads 上传 only on the upload tab, where the tab-change listener
					// sets it.
					Tab_Upload.instance.controlBtn();
				} else if (btn_login.getText().equals("注销")) {
					// Asks for confirmation before logout.
					new AlertDialog.Builder(TVStationExplorer.instance).setIcon(android.R.drawable.stat_sys_warning).setTitle("提示:")
							.setMessage("注销后部分功能需要再次注册,\n是否确认注销?")
							.setPositiveButton("注销", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}

							}).setNegativeButton("取消", null).create().show();
				} else if (btn_login.getText().equals("取消")) {
					// 取消 returns to the last tab ChangeLoginBtn recorded.
					tabHost.setCurrentTabByTag(navigateTag);
				}
			}
		});
	}

	public void setLoginButtonText() {
		// Once login is true it stays true here; only handler case 20 can set it back to false.
		if (Constant.isLogin() || login) {
			login = true;
		} else {
			login = false;
		}
		
		
	}

	public void changeLogin() {
		if (btn_login != null) {
			if (login) {
			} else {
			}
		}
	}

	private void initHandler() {
		// Created on the main thread, so background jobs pass results here as what 10 (version
		// reply) or 20 (login reply); other codes, such as the 1 from handleHttpError, fall
		// through to default.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				String result;
				Video video;
				switch (msg.what) {
				case 10:
					result = (String) msg.obj;
					// The reply "no" carries no version data, but needUpdate still keeps whatever
					// an earlier reply set.
					if (!result.equals("no")) {
						video = VideoResolver.resolveVideo(result);
						// Takes the version data only when both the version and the download URL
						// are present and are not the text "null".
						if (video != null && video.getVersion() != null && video.getDownloadurl() != null && !video.getVersion().equals("null")
								&& !video.getDownloadurl().equals("null")) {
							version = video.getVersion();
							downloadURL = video.getDownloadurl();
							updateinfo = video.getUpdateinfo();
							needUpdate = video.getNeedUpdate();
							// Turns the two-character sequence backslash-n into real line breaks,
							// so "fix A\nfix B" shows on two lines.
							if (updateinfo != null && updateinfo.contains("\\n")) {
								updateinfo = updateinfo.replace("\\n", "\n");
							} else {
								updateinfo = "客户端有更新，请您下载使用新版客户端！";
								updateinfo = video.getUpdateinfo();
							}
						}
					}
					if (needUpdate != null && needUpdate.equals("yes")) {
						AlertUpgrade();
					}
					break;
				case 20:
					if (login != null) {
						// This local login shadows the static field, which is why the branches
						// below name TVStationExplorer.login explicitly.
						String login = msg.obj.toString();
						video = VideoResolver.resolveVideo(login);
						if (video == null) {
							break;
						}
						// The user counts as logged in only on an exact match with the text 用户已登录;
						// any other text sets login to false.
						if (video.getLogin().equals("用户已登录")) {
							TVStationExplorer.login = true;
							instance.changeLogin();
						} else {
							TVStationExplorer.login = false;
							instance.changeLogin();
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent carrying upload=true while the activity is running jumps straight to the
		// upload tab.
		if (intent.getBooleanExtra("upload", false)) {
			tabHost.setCurrentTabByTag("Tab_Upload");
		}
		super.onNewIntent(intent);
	}

	public boolean isHave() {
		return isHave;
	}

	/**
	 * 设置是否有未完成的上传任务
	 * 
	 * @param isHave
	 */
	public void setHave(boolean isHave) {
		this.isHave = isHave;
	}

	private boolean isHave = false;

	/**
	 * Copies the flag from searchDB; choosing 查看 opens the upload tab, and 取消 clears isHave so the
	 * prompt counts as handled.
	 */
	private void isHaveTask(Intent intent) {
		isHave = isHaveTask;
		if (isHave) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.stat_sys_upload).setTitle("提示").setMessage("\t\t您有未完成的上传任务\n请点击查看").setPositiveButton("查看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tabHost.setCurrentTabByTag("Tab_Upload");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isHave = false;
				}
			}).create().show();
		}
	}

	/**
	 * Returns false for every key, so the event is never consumed here; the only effect is to
	 * reset to tab 0 on back from an untitled screen after an ad link.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent mEvent) {
		logVerbose("onKeyDown", "start!");
		// 回退轮播广告的地址
		System.out.println("----------------------+++++++++++++++++++++++++++++++++++++");

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (showTitle.getText().toString().equals("")) {
				if (!adUrl.equals("")) {
					tabHost.setCurrentTab(0);// 在首页时候回退退出广告的addUrl
				}
			}
			return false;
		}
		return false;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		logVerbose("onKeyDown", "start!");
		// 回退轮播广告的地址
		Log.d("-----------back---- adUrl ==== ", adUrl);
		Log.d("-----------back---- showTitle ==== ", showTitle.getText().toString());

		// Every back key event, both down and up, selects the home tab; returning false without
		// calling super means this activity does not handle the key any further.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			tabHost.setCurrentTab(0);// 在首页时候回退退出广告的addUrl
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		logVerbose("onDestroy", "start!");
		Log.d(TAG, "onDestroy");
		// shutdown stops new jobs but lets queued and running ones finish, and those jobs may
		// still call the handler afterwards.
		executorService.shutdown();

		// Paired with the bindService call in initService.
		unbindService(conn);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Fetches the channel list, builds each Channel with a list URL and a second URL carrying a
	 * videotype parameter, caches the raw JSON in the "channel" preferences and then loads the
	 * download list.
	 */
	private void initData() {
		channelList = new ArrayList<Channel>();
		final SharedPreferences sharedPreferences = getSharedPreferences("channel", 0);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		
		/** 从服务器读取频道 **/
		String mUrl = "http://203.0.113.11/lntvclient/android/dynamicChannelListServlet";
		SingFinalBitmap.getfh().get(mUrl, new AjaxCallBack<String>() {
			public void onSuccess(String channelJson) {
				List<HashMap<String, String>> channelMaps = JSONUtil.resolveJSON(channelJson);
				if (channelMaps.size() > 0) {
					for (int i = 0; i < channelMaps.size(); i++) {

						Channel channel = new Channel();
						channel.setName(channelMaps.get(i).get("NAMECH"));
						channel.setImageUrl(channelMaps.get(i).get("IMG"));
						channel.setNameEn(channelMaps.get(i).get("NAMEEN"));
						channel.setUrl(new StringBuffer("http://203.0.113.11/lntvclient/android/NewChannelListAndroid?code=YOUR_CLIENT_CODE&channel=").append(channelMaps.get(i).get("NAMEEN")).toString());
						// The videotype parameter is filled with the literal text "videotype", not
						// with a value from the map.
						channel.setUrlVideoType(new StringBuffer("http://203.0.113.11/lntvclient/android/NewChannelListAndroid?code=YOUR_CLIENT_CODE&channel=").append(channelMaps.get(i).get("NAMEEN")).append("&videotype=").append("videotype").toString());
						channelList.add(channel);
					}
				}
				editor.putString("channelJson", channelJson);
				editor.commit();
				// The download list is loaded only after a successful channel fetch; download()
				// also loads it lazily when it is still null.
				downloadList = add_db2media(TVStationExplorer.this, "Download");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * add_media2db returns -1 when there is no download URL, 0 when the toast treats the video as
	 * already listed, and otherwise the new row's id.
	 */
	public void download(MediaInterface media) {
		long num = add_media2db(this, "Download", media);
		if (num == -1) {
			Toast.makeText(this, "加入下载列表失败\n。", Toast.LENGTH_LONG).show();
		} else if (num == 0) {
			Toast.makeText(this, "该视频已经加到下载列表\n请到我的手机台下载列中查看。", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "已经添加到下载列表\n请到我的手机台下载列表单击下载。", Toast.LENGTH_SHORT).show();
			// A new entry is appended to the list in memory instead of reloading every row from
			// the database.
			if (downloadList == null) {
				downloadList = add_db2media(this, "Download");
			} else {
				downloadList.add(media);
			}
		}
		// Whatever the result, the user is taken to the My tab's download page.
		tabHost.setCurrentTabByTag("Tab_My");
		Tab_My.instance.gotoDownload();
	}

	/**
	 * Queues an upload: saves it to the database if new, marks it uploading, adds a notification
	 * and starts it only if the queue was empty. For example, a second upload added while one runs
	 * waits until DelTask reaches it.
	 */
	public void upload(UploadFile file) {
		tabHost.setCurrentTabByTag("Tab_Upload");
		// A file that is already marked uploading is added to the shared upload list here with its
		// position set to the list size.
		if (file.isUploading()) {
			file.setPosition(Uploading_Adapter.files.size());
			Uploading_Adapter.files.add(file);
		}
		addUploadDB(file);
		file.setUploading(true);
		// Progress is passed on to Tab_Upload only while that screen exists.
		HttpUploader uploader = new HttpUploader(file, file.getPath(), this, new Tab_Upload.AddRate() {
			public void addRate(String path, int rate) {
				if (Tab_Upload.instance != null) {
					Tab_Upload.instance.addRates(path, rate);
				}
			}
		});
		uploadTasks.add(uploader);
		logVerbose("uploadtasks", uploadTasks.size() + "");
		binder.addNotification(file.getDBid(), file.getRate(), file.getTitle());
		// A size of 1 after the add means nothing was running, so this upload starts at once.
		if (uploadTasks.size() == 1) {
			RunTask(file);
		}
	}

	/**
	 * Runs the head of the queue on a new thread; a file that is no longer marked uploading is
	 * skipped through DelTask, which starts the next one.
	 */
	private void RunTask(UploadFile file) {
		if (file.isUploading()) {
			new Thread(uploadTasks.get(0)).start();
			binder.notifyNotification(file);
		} else {
			DelTask();
		}
	}

	/**
	 * Expects a non-empty queue, since remove(0) throws on an empty list.
	 */
	public void DelTask() {
		uploadTasks.remove(0);
		if (uploadTasks.size() > 0) {
			RunTask(uploadTasks.get(0).getVideo());
		}
	}

	/**
	 * Removes the notification and every queued task with that database id.
	 */
	public void DelNotification(int id) {
		binder.delNotification(id);
		DelitsTask(id);
	}

	private void DelitsTask(int id) {
		for (int i = 0; i < uploadTasks.size(); i++) {
			if (uploadTasks.get(i).getVideo().getDBid() == id) {
				uploadTasks.remove(i);
			}
		}
	}

	/**
	 * Gives a new file (DBid -1) an id from the clock and inserts its seven columns in the order
	 * searchDB reads them back. For example, 1700000000123 ms mod 2000000000 gives id 123, which
	 * always fits in an int.
	 */
	private void addUploadDB(UploadFile file) {
		if (file.getDBid() == -1) {
			UploadDB upload = new UploadDB(this, "upload", null, 1);
			int id = (int) (System.currentTimeMillis() % 2000000000);
			file.setDBid(id);
			SQLiteDatabase wd = upload.getWritableDatabase();
			wd.execSQL("insert into upload values (?,?,?,?,?,?,?)", new Object[] { String.valueOf(id), String.valueOf(file.getName()), String.valueOf(file.getTitle()), String.valueOf(file.getPath()), String.valueOf(file.getTag()), String.valueOf(file.getSize()), String.valueOf(file.getTime()) });
			Log.i("tvstation", "addfile");
			wd.close();
			upload.close();
		}
	}

	public MediaInterface media;

	/**
	 * Stores the media and dialog for the channels side and switches tabs through the my handler,
	 * so the switch runs on the main looper.
	 */
	public void showMediaInfo(MediaInterface media, AlertDialog myDialog) {
		channelTag = "Media_Info";
		this.media = media;
		this.myDialog = myDialog;
		my.sendEmptyMessage(1);
	}

	public String channelTag;

	/**
	 * A field initializer runs while the activity is built on the main thread, so this handler is
	 * tied to the main looper.
	 */
	Handler my = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tabHost.setCurrentTabByTag("Tab_Channels");
			super.handleMessage(msg);
		}
	};

	public void showChannelsTabByTag() {
		tabHost.setCurrentTabByTag("Tab_Channels");
	}
	public  void goBackHome(){
		tabHost.setCurrentTabByTag("Tab_Home");
	}
	private static void logVerbose(String method, String msg) {
		Log.v(TAG, method + "   " + msg);
	}

	/**
	 * Reads every row of the table (the -1 argument) and maps columns 1 to 13 by position into
	 * MediaInterface objects, skipping column 0; a null cursor gives an empty list.
	 */
	private static ArrayList<MediaInterface> add_db2media(Context context, String tabname) {
		ArrayList<MediaInterface> list = new ArrayList<MediaInterface>();
		Cursor result = null;
		DBHelper dbh = DBHelper.GetInstance(context, null);
		result = dbh.Read(tabname, -1);
		if (result != null) {
			result.moveToFirst();
			while (!result.isAfterLast()) {
				int id = result.getInt(1);
				String title = result.getString(2);
				String playurl = result.getString(3);
				String downloadurl = result.getString(4);
				String timelength = result.getString(5);
				String iconpath = result.getString(6);
				String videotype = result.getString(7);
				String channel = result.getString(8);
				String puttime = result.getString(9);
				int downloaded = result.getInt(10);
				Log.v("********", "db downloaded:" + downloaded);
				int filesize = result.getInt(11);
				String playfilepath = result.getString(12);
				int playnum = result.getInt(13);
				MediaInterface Media = new MediaInterface(id, title, playurl, downloadurl, timelength, iconpath, null, videotype, channel, puttime, null);
				Media.setDownloaded(downloaded);
				Media.setFilesize(filesize);
				Media.setPlayFilePath(playfilepath);
				Media.setPlaynum(playnum);
				list.add(Media);
				result.moveToNext();
			}
			try {
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					result.close();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Builds the row map with downloaded and filesize reset to 0 and no local file path; a media
	 * without a download URL shows a toast and returns -1 without touching the database.
	 */
	private static long add_media2db(Context context, String tabname, MediaInterface media) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("id", media.getId());
		map.put("title", media.getTitle());
		map.put("playurl", media.getPlayUrl());
		map.put("downloadurl", media.getDownloadUrl());
		map.put("timelength", media.getTimeLength());
		map.put("iconpath", media.getIconPath());
		map.put("videotype", media.getVideotype());
		map.put("channel", media.getChannel());
		map.put("puttime", media.getPuttime());
		map.put("playnum", media.getPlaynum());
		map.put("downloaded", 0);
		map.put("filesize", 0);
		map.put("playfilepath", null);
		long l = 0;
		if (media.getDownloadUrl() == null) {
			Toast.makeText(context, "下载失败\n无效的下载地址。", Toast.LENGTH_LONG).show();
			l = -1;
		} else {
			DBHelper dbh = DBHelper.GetInstance(context, null);
			l = dbh.Inser(tabname, map);
		}
		return l;
	}

	/**
	 * Goes through the static instance, so it needs the activity to be created and not yet cleared
	 * by eixt.
	 */
	public static ArrayList<MediaInterface> getWatched() {
		ArrayList<MediaInterface> list = add_db2media(instance, "Played");
		return list;
	}
    private void isNewest(){
		getResult();
	}
    
	/**
	 * The dialog's key listener consumes the back key, so the user must choose either 立即下载 or 以后再说
	 * to close it.
	 */
	private void AlertUpgrade() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("示例电视  " + version).setMessage(updateinfo).setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				gotoDown();
			}
		}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		}).create().show();
	}

	/**
	 * 启动更新服务下载新版apk
	 */
	private void gotoDown() {
		startService(new Intent(TVStationExplorer.this, UpdateService.class));
	}

	/**
	 * Sends the device id, network type and app version in a GET on the pool; the raw reply goes
	 * to the handler as what 10.
	 */
	private void getResult() {
		executorService.submit(new Thread() {
			public void run() {

				String path = "http://203.0.113.11/lntvclient/android/AndroidVersion?devicetoken=" + Constant.IMEI + "&apn=" + NetworkProber.getNet(TVStationExplorer.instance) + "&version=" + Constant.Version;
				System.out.println("-----------------升级提示"+path);
				String result = GetUrl.doGet(TVStationExplorer.instance, path);

				Message msg = new Message();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		// Registration errors are ignored so a failing receiver does not stop onResume.
		try {
			MessageManager.getInstance().registerReceiver(this , tabCount);
		} catch (Exception e) {
		}
		instance.invisibleBack();
		// Reports the visit with a POST whose form body is empty; all the data travels in the
		// query string.
		if (isBack && isBackTwo) {
			executorService.submit(new Thread() {
				@Override
				public void run() {
					String path = new StringBuffer("http://203.0.113.11/lntvclient").append("/android/userVisitRecord?devicetoken=").append(Constant.IMEI).append("&apn=").append(NetworkProber.getNet(instance)).append("&version=").append(Constant.Version).toString();

					path = ServerAddress.rewrite(path);
					HttpPost httpPost = new HttpPost(path);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						new DefaultHttpClient().execute(httpPost);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		super.onResume();
		// Set after the check, so the visit is reported on a resume only if isBackTwo was already
		// true at that point.
		isBackTwo = true;
	}

	@Override
	protected void onPause() {
		isBack = true;
		super.onPause();
		try {
			// Exceptions are ignored here as well, matching the registration in onResume.
			MessageManager.getInstance().uegisterReceiver(this , tabCount);
		} catch (Exception e) {
		}
	}
    public boolean canShowToast = true;
	/**
	 * Lets at most one error message through every three seconds: for example, calls at 0 s and 1
	 * s send only one, and a call at 3.1 s sends again. The reset sleeps on a pool thread.
	 */
	public void handleHttpError() {
		if (canShowToast) {
			canShowToast = false;
			handler.sendEmptyMessage(1);
			executorService.submit(new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					canShowToast = true;
				}
				
			});
		}
	}
	/**
	 * Records the media in the Played table, then plays the local file when called from the
	 * download screen and the stream URL otherwise.
	 */
	public static void openMedia(Context context, MediaInterface media) {
		if (add_media2db(context, "Played", media) > 0) {
			logVerbose("openMedia", "add_media2db ok!");
		}
		String url = null;
		if (context == My_Tab_Download.ininstance) {
			url = media.getPlayFilePath();
		} else {
			url = media.getPlayUrl();
		}
		Log.i("Main", "openMedia    url:" + media.getPlayFilePath());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		// Any URL not starting with rtsp is labelled video/mp4 so a video player handles it; rtsp
		// URLs pass with no MIME type.
		if (url.startsWith("rtsp") == false) {
			intent.setDataAndType(uri, "video/mp4"); // 设置文件名称且声明文件的类型(一些声明)
		} else {
			intent.setData(uri);
		}
		context.startActivity(intent);
	}

	public static void openMediaURL(Context c, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + url);
		intent.setDataAndType(uri, "video/mp4"); // 设置文件名称且声明文件的类型(一些声明)
		c.startActivity(intent);
	}


	public void showLogin() {
		LoginModel.showWindow(this, btn_login);
	}

	public void unBind() {
		unbindService(conn);
	}

	public void showBack() {
		go_back.setVisibility(View.VISIBLE);
	}

	public void invisibleBack() {
		go_back.setVisibility(View.INVISIBLE);
	}

	public void showIktvBtn() {
		iktvMenu.setVisibility(View.VISIBLE);
		showBack();
	}
	public void showMessageIcon() {
	}  
	public void invisibleMessageIcon(){
		// Picks the button image from the login flag.
		if (login) {
			btn_login.setBackgroundResource(R.drawable.login_icon);
		} else {
			btn_login.setBackgroundResource(R.drawable.no_login_icon);
		}
	}
	
	public void invisibleIktvBtn() {
		iktvMenu.setVisibility(View.INVISIBLE);
		invisibleBack();
	}

	public int currendTab() {
		return tabHost.getCurrentTab();
	}

	public void showSearchImage() {
		searchImage.setVisibility(View.VISIBLE);

	}
	
	public void setCurrentTab(int index){
		tabHost.setCurrentTab(index);
	}
	
	/**
	 * 清除各页面的静态实例
	 */
	public void eixt(){
		// Clears the static references each screen registers; afterwards any call through
		// TVStationExplorer.instance fails until onCreate sets it again.
		login=false;
		// Must come before instance is set to null, since it goes through that reference.
		instance.channelTag = null;
		instance = null;
		Media_List.instance = null;
		Womovie_web.instence = null;
		Tab_Search.instance = null;
		Tab_Upload.instance = null;
		Tab_Channels.instance = null;
		Tab_My.instance = null;
		Tab_Live.instance = null;
		Tab_Live_Main.instance = null;
		Tab_Home.instance = null;
		Tab_Live.instance = null;
		Tab_Search.instance = null;
		My_Tab_Order.instanse = null;
		My_Tab_Message.instance = null;
		My_Tab_Favorites.instance = null;
		My_Tab_Download.ininstance  = null;
		MessageManager._instance = null;
		MediaInfoUGC.instance= null;
		MediaInfoTV.instance= null ;
		MediaInfoSingle.instance = null;
		Media_List.instance=null;
		Loading.instance= null;
		Iktv.instance= null;
	}
	//图片框架
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before the ad image is loaded.
	 */
	DisplayImageOptions options ;
	
	
	/**
	 * Sets binder once the notification service connects and passes it this activity and the
	 * package name; any exception is ignored, so binder can stay null.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) { }

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				binder = (NotificationService.MyBinder) service;
				String packName = getPackageName();
				binder.initData(TVStationExplorer.this, packName);
			} catch (Exception e) { }
		}
	};
	
	/**
	 * Binds only when no binder is held yet; BIND_AUTO_CREATE starts the service if it is not
	 * running.
	 */
	private void initService() {
		try {
			if (binder == null) {
				Intent intent = new Intent(this, NotificationService.class);
				bindService(intent, conn, BIND_AUTO_CREATE);
			}

		} catch (Exception e) {
		}
	}
	
}
