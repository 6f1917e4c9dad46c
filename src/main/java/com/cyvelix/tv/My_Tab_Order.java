/*
 * Shows a two-tab screen where one ListView switches between the user's ordered services and a
 * product-introduction list. onResume starts both downloads on a five-thread pool through
 * HttpThread. Each callback wraps the response in a Message for a Handler that onResume created on
 * the UI thread. That Handler parses the JSON into lists shared with My_order_list and
 * My_Tab_ProductIntroductionAdapter, then refreshes the adapters. isPro records which tab is
 * showing, so an empty order result only shows the empty notice on the orders tab. Back goes to
 * the channel grid or a Tab_My screen, depending on the launch extra and the current title.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的订购tab页面
 */
@SuppressLint("ShowToast")
public class My_Tab_Order extends Activity {
	public static final String TAG = "My_Tab_Order";
	/**
	 * Set from the "isChannelGoto" extra; onKeyUp only checks whether it ends with "yes".
	 */
	public String isChannelGoto;

	protected LinearLayout llout;
	private Button chanpin_btn;// 产品介绍按钮
	private ListView listView;// 订购信息的listView
	private TextView noOrderTxt;// 暂无订购信息字样
	private Button myor_btn;// 我的订购按钮
	/**
	 * Set in init; solveResult and productResult use it as the Toast context.
	 */
	public static My_Tab_Order instanse = null;
	// 保存订购信息列表
	private List<String> list_name = new ArrayList<String>();// 用户的产品名称
	/**
	 * list_id, list_name, listOrderInfo and listOrderNameInfo are parallel: solveResult adds
	 * exactly one entry to each per kept record, so one index refers to the same order in all
	 * four.
	 */
	private List<String> list_id = new ArrayList<String>();// 服务id
	private List<String[]> listOrderInfo = new ArrayList<String[]>();
	private List<String[]> listOrderNameInfo = new ArrayList<String[]>();

	// 产品介绍_______________
	private List<String> yellowText = new ArrayList<String>();// 黄色默认字体
	private List<String> whiteText = new ArrayList<String>();
	private List<String> businessId = new ArrayList<String>();

	/**
	 * Both adapters hold these same list objects, so solveResult and productResult refill them in
	 * place and then only notify.
	 */
	private My_order_list adapter; // 订购列表适配器
	private My_Tab_ProductIntroductionAdapter adapterpi;// 产品介绍适配器

	private Handler handler;// 用于订购信息
	private Handler prohandler;// 用于产品介绍

	// 线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * True while the product tab is showing; solveResult reads it to decide whether to show the
	 * empty-order notice and toast.
	 */
	private boolean isPro = false;

	/**
	 * onCreat方法注意购买流程所走的页面参数isShowPro=yes
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		isChannelGoto = intent.getStringExtra("isChannelGoto");

		System.out.println("-----isChannelGoto---------------"
				+ isChannelGoto);

		this.setContentView(R.layout.ordered_list);
		MyApplication.getInstance().addActivity(this);
		init();

		conbtn();

		// With isShowPro=yes the product tab is selected at once, but onResume still loads both
		// lists.
		if ((intent.getStringExtra("isShowPro")) != null) {
			if ((intent.getStringExtra("isShowPro")).equals("yes")) {
				chanpinSetOnClick();
			}
		}

	}

	/**
	 * Builds the two tab buttons in code rather than in the layout and sizes them from the screen
	 * dimensions.
	 */
	private void init() {
		instanse = My_Tab_Order.this;
		llout = (LinearLayout) findViewById(R.id.order_ll);
		listView = (ListView) findViewById(R.id.ordered_ListView);
		adapter = new My_order_list(this, list_id, list_name, listOrderInfo,
				listOrderNameInfo);
		adapterpi = new My_Tab_ProductIntroductionAdapter(this, yellowText,
				whiteText, businessId);

		Log.e("订购页登录状态", TVStationExplorer.login+"");
		// The order adapter is attached here only when logged in; the orders-tab button attaches
		// it again on every click regardless.
		if (TVStationExplorer.login == true) {
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		
		 //获取窗口管理器
        WindowManager wm = getWindowManager();
     
        //获取屏幕的宽和高
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int heigth = display.getHeight();
        // Each button takes 48% of the width and 7.7% of the height, truncated to int; on a
        // 1080x1920 screen that is 518x147.
        int width_small = (int) (width * 0.48);
        int heigth_small = (int) (heigth * 0.077);

		// 我的订购
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width_small, heigth_small, 1);
		// Margins scale from a 640x960 reference: 15/640 of the width and 5/960 of the height, so
		// 1080x1920 gives a 25px side margin and a 10px top margin.
		layoutParams.setMargins(width * 15 / 640, heigth * 5 / 960, 0, 0);

		myor_btn = new Button(this.getApplicationContext());
		myor_btn.setLayoutParams(layoutParams);
		myor_btn.setBackgroundResource(R.drawable.wodeon);
		llout.addView(myor_btn, layoutParams);

		// 产品介绍
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				width_small, heigth_small, 1);
		layoutParam.setMargins(0, heigth * 5 / 960, width * 15 / 640, 0);

		chanpin_btn = new Button(this.getApplicationContext());
		chanpin_btn.setLayoutParams(layoutParam);
		chanpin_btn.setBackgroundResource(R.drawable.wodeon);
		chanpin_btn.setBackgroundResource(R.drawable.chanpinoff);
		llout.addView(chanpin_btn, layoutParam);
	}

	/**
	 * 我的订购和产品介绍按钮事件
	 */

	private void conbtn() {

		// 我的订购
		myor_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 展现我的订购各种功能
				isPro = false;
				myor_btn.setBackgroundResource(R.drawable.wodeon);
				chanpin_btn.setBackgroundResource(R.drawable.chanpinoff);
				listView.setDividerHeight(0);
				listView.setAdapter(adapter);
				// The empty-order notice is driven only by list_id, which solveResult keeps equal
				// in length to the other order lists.
				if (list_id.size() == 0) {
					findViewById(R.id.ordered_no_order).setVisibility(
							View.VISIBLE);
				} else {
					findViewById(R.id.ordered_no_order).setVisibility(View.GONE);
				}
			}
		});

		chanpin_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chanpinSetOnClick();
			}
		});

	}

	/**
	 * Shared by the product button and onCreate's isShowPro path. It hides the empty notice
	 * because that notice only applies to the orders tab.
	 */
	private void chanpinSetOnClick() {
		isPro = true;
		// 展现产品介绍
		findViewById(R.id.ordered_no_order).setVisibility(View.GONE);
		myor_btn.setBackgroundResource(R.drawable.wodeoff);
		chanpin_btn.setBackgroundResource(R.drawable.chanpinon);
		listView.setDividerHeight(2);
		listView.setAdapter(adapterpi);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true for every key-up, so only the back key does anything on release.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isChannelGoto != null && isChannelGoto.endsWith("yes")) {
				Tab_Channels.instance.gotoChannelsGrid();
			} else {
				// When the title is "订购", back returns to the order page in Tab_My with "yes";
				// otherwise it returns to Tab_My's main page.
				if(TVStationExplorer.instance.title.equals("订购")){
					Tab_My.instance.gotoOrder("yes");
				}else{
					Tab_My.instance.gotoMain();
				}
			}

			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TVStationExplorer.instance.showTitle("我的订购");
		
		if (TVStationExplorer.login == false) {
			TVStationExplorer.instance.showLogin();
		}
		// initDate and productData each create a new Handler and then submit a request, so both
		// lists are fetched again on every resume.
		initDate();
		TVStationExplorer.instance.showBack();
		
		// 取产品介绍
		productData();
	}

	/** 离开本界面触发事件 */
	protected void onPause() {
		// 隐藏后退按键
		TVStationExplorer.instance.invisibleBack();
		super.onPause();
	};

	/** 离开本界面触发事件 */
	protected void onStop() {
		// 隐藏后退按键
		TVStationExplorer.instance.invisibleBack();
		super.onStop();
	};

	/**
	 * 
	 * 获取网路请求
	 * 
	 */
	public void initDate() {

		// 异步加载请求数据展示

		initHandler();
		// When logged out no request is made, so the order lists keep whatever they last held.
		if (TVStationExplorer.login == true) {
			// 订购查询接口
			String url = "http://203.0.113.11/lntvclient/android/OrderManage?code=snowwolf&deviceId="
					+ Constant.IMEI
					+ "&version="
					+ Constant.Version
					+ "&apn="
					+ NetworkProber
							.getNet(TVStationExplorer.instance);// 取到网络制式

			System.out.println("----------------------订购接口" + url);

			// 添加任务到线程池
			executorService.submit(new HttpThread(TVStationExplorer.instance, url,
					new HttpThread.HttpListener() {

						public void httpListener(String result) {
							Log.i("订购信息1：", result);
							// Both listener overloads forward to sendResult, so either callback
							// form updates the order list.
							sendResult(result);
						}

						@Override
						public void httpListener(String str, int tagID) {
							Log.i("订购信息2：", str);
							sendResult(str);

						}
					}));
		}
	}

	/**
	 * 向TV端请求产品介绍
	 */

	public void productData() {
		// 初始化Handler
		proHandler();

		String url = "http://203.0.113.11/lntvclient/android/getProductsIntroduce?devicetoken="
				+ Constant.IMEI
				+ "&version="
				+ Constant.Version
				+ "&apn="
				+ NetworkProber
						.getNet(TVStationExplorer.instance);

		System.out.println("---产品介绍联网---------------" + url);

		executorService
				.submit(new HttpThread(TVStationExplorer.instance, url,
						new HttpThread.HttpListener() {

							public void httpListener(String result) {
								// 向handler发送结果
								sendProductResult(result);

							}

							// The tagged overload ignores its result, so product data only arrives
							// through the one-argument callback.
							public void httpListener(String str, int tagID) {
							}
						}));
	}

	/**
	 * 创建handler 做json解析和ui操作
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {

		// Created on the calling thread's Looper, so handleMessage, and therefore solveResult,
		// runs on the main thread even though HttpThread delivers from a pool thread.
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String result = (String) msg.obj;
				solveResult(result); // 处理请求

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 向handler发送请求结果
	 */
	private void sendProductResult(String result) {
		Message msg = new Message();
		msg.obj = result;
		// Runs on the pool thread; the Handler moves the string to the UI thread so productResult
		// can change adapter data there.
		this.prohandler.sendMessage(msg);
	}

	/**
	 * 创建handler
	 */
	@SuppressLint("HandlerLeak")
	private void proHandler() {

		this.prohandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String result = (String) msg.obj;
				productResult(result);
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 向handler发送消息 结果处理
	 */
	private void sendResult(String result) {
		Message msg = new Message();
		msg.obj = result;
		this.handler.sendMessage(msg);
	}

	@SuppressLint("ShowToast")
	private void solveResult(String result) {
		list_id.clear();
		list_name.clear();
		listOrderInfo.clear();
		listOrderNameInfo.clear();
		if (!result.equals("no")) {
			List<HashMap<String, String>> maps = JSONUtil.resolveJSON(result);
			// The loop only runs when the parsed list has more than one record.
			if (maps.size() > 1) {
				for (int i = 0; i < maps.size(); i++) {
					String str1 = maps.get(i).get("serviceId");
					// 跳过serviceId为0000000000的记录
					if (!str1.equals("0000000000")) {
						list_id.add(str1);
						String str2 = maps.get(i).get("serviceName") + "("
								+ (maps.get(i).get("servicePrice")) + ")";
						list_name.add(str2);

						String str3 = (String) maps.get(i).get("serviceInfo");
						System.out.println("----str3-----" + str3);
						if (str3 != null) {
							// serviceInfo holds several entries joined by the literal "#$#"; the
							// regex escapes each character, so "a#$#b" becomes {"a","b"}.
							String[] arrp = str3.split("\\#\\$\\#");

							System.out.println("-----------------arrp[0]"
									+ arrp[0]);
							listOrderInfo.add(arrp);
						} else {
							// A missing field still adds a one-element array so this list stays
							// the same length as list_id.
							String[] arrp = { "" };
							listOrderInfo.add(arrp);
						}
						String str4 = maps.get(i).get("channelnamezh");
						if (str4 != null) {
							String[] arrp1 = str4.split("\\#\\$\\#");

							listOrderNameInfo.add(arrp1);
						} else {
							String[] arrp1 = { "" };
							listOrderNameInfo.add(arrp1);
						}

					}
				}
			}

		}
		if (list_id.size() == 0) {
			adapter.notifyDataSetInvalidated();
			if (isPro == false) {
				findViewById(R.id.ordered_no_order).setVisibility(View.VISIBLE);
				// Toast duration 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(My_Tab_Order.this.instanse, "暂无订购信息!", 1).show();

			}
		} else {
			adapter.notifyDataSetInvalidated();
			findViewById(R.id.ordered_no_order).setVisibility(View.GONE);
		}
	}

	/**
	 * Same clear-then-refill pattern as solveResult, but for the product tab. Records are not
	 * filtered, so the three lists always grow together.
	 */
	private void productResult(String result) {
		yellowText.clear();
		whiteText.clear();
		businessId.clear();
		if (!result.equals("no")) {
			List<HashMap<String, String>> maps = JSONUtil.resolveJSON(result);
			if (maps.size() > 0) {

				for (int i = 0; i < maps.size(); i++) {
					// 黄色默认
					String yellowStr = maps.get(i).get("productTitle");
					yellowText.add(yellowStr);
					// 白色特价
					String whiteStr = maps.get(i).get("productInfo");
					whiteText.add(whiteStr);
					String bussinessIdStr = maps.get(i).get("businessId");
					businessId.add(bussinessIdStr);

					System.out.println(maps.get(i).get("productTitle")
							+ "----" + maps.get(i).get("businessId"));
				}
			}
			// The toast only appears for a non-"no" response that parsed to nothing; a "no"
			// response empties the list silently.
			if (yellowText.size() == 0) {
				Toast.makeText(My_Tab_Order.this.instanse, "暂无产品信息!", 1).show();

			}
		}

		// Invalidates even on a "no" response, so the cleared lists are shown as empty.
		adapterpi.notifyDataSetInvalidated();
	}

	/**
	 * 记录日志
	 */
	private void logInfo(String result) {
		Log.i(TAG, result);
	}

	/**
	 * 关闭
	 */
	@Override
	protected void onDestroy() {
		// Stops new tasks; a request already running can still post to its Handler after this.
		executorService.shutdown();
		super.onDestroy();
	}

}
