/*
 * Shows the purchase screen for paid content. Products arrive as an intent string and become
 * panels: one fixed primary panel plus extra panels added to a collapsible container. Each order
 * button shows a progress dialog and sends a GET request on a pool thread. The thread posts the
 * raw reply to mHandler with an arg1 code naming which panel sent it. The handler then reports the
 * result and moves the user to another tab. The extra panels attach to llout, which only init
 * assigns, so init must run for a product before moreOrderLayout or onWayToChargeLayout.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.Channel;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.OrderVideoSecondResolver;
import com.cyvelix.mode.Products;
import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.GetUrl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Order extends ActivityGroup {
	public static final String ISORDER = "isorder";
	/**
	 * Static and set from outside this screen. When non-null, products are sorted by their ptype
	 * and the header texts use this media's video type. When null, products are placed by their
	 * list position.
	 */
	public static MediaInterface orderMedia = null;
	public Order instance;
	protected ScrollView sv;
	protected int svheigth;
	protected LinearLayout llout;
	protected TextView more_head;
	protected Button moreshowbtn;
	protected String planinfo, playUrl;
	//===============布局中的高度===================================
	protected	int height,btheigth,goheigth;
	//===============产品===============================================
	protected List<Products> mylist;
	/**
	 * Tracks whether llout is expanded; the more button toggles it and init resets it to hidden.
	 */
	protected boolean isshow = false;// 是否已经展开
	protected String mainType = "";
	/**
	 * Holds the switch key for the current loop pass in initLayout: a parsed ptype or a list
	 * index.
	 */
	int m;// 当前产品的类型或序号
	protected int id;
	protected int bid; 
	   /**
	    * Shared by every order button: each click replaces it, and the handler dismisses whichever
	    * dialog was shown last.
	    */
	   ProgressDialog myDialog;
	/**
	 * Runs the blocking order requests off the main thread; onDestroy shuts it down.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Sets the host explorer's title to the order caption; onCreate calls it before building the
	 * layout.
	 */
	public static void ShowVideoType() {
		TVStationExplorer.instance.showTitle(TVStationExplorer.instance
				.getResources().getString(R.string.mediainfo_order));
	}
	/**
	 * These three codes go in Message.arg1 and tell the handler which panel's reply it holds. The
	 * code 1 is kept apart for the scroll request.
	 */
	private final int FristOrder=10;
	private final int SecondOrder=11;
	private final int ThirdOrder=12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initLayout, because initLayout looks up views by id.
		setContentView(R.layout.order);
		ShowVideoType();
		instance = this;
		initLayout();
	}
	public void initLayout() {
		sv = (ScrollView) findViewById(R.id.order_sv);
		Intent it = getIntent();
		// Reads the extras that drive the whole screen. "playUrl" also picks the branch the
		// handler takes after a successful order.
		String products = it.getStringExtra("products");
		planinfo = it.getStringExtra("planinfo");
		playUrl = it.getStringExtra("playUrl");
		myordvideo(products);
		// ==============多少个产品============================================
		for (int i = 0; i < mylist.size(); i++) {
			// 根据传递过来的类型值赋值
			if (orderMedia != null) {
				// A ptype that is not a number makes parseInt throw. Type 1 builds the primary
				// panel, type 2 a package panel, and type 3 a pay-per-view panel; other values are
				// skipped.
				m = Integer.parseInt(mylist.get(i).getPtype());
				switch (m) {
				case 1:
					Products pr = mylist.get(i);
					init(pr);
					break;
				case 2:
					Products pr2 = mylist.get(i);
					moreOrderLayout(pr2);
					break;
				case 3:
					final Products pr3 = mylist.get(i);
					onWayToChargeLayout(pr3);
					break;
				
				}
			} else {
				// Without orderMedia, only the first two products get a panel (index 0 primary,
				// index 1 package); items from index 2 on are ignored.
				m = i;
				switch (m) {
				case 0:
					Products pr = mylist.get(i);
					init(pr);
					break;
				case 1:
					Products pr2 = mylist.get(i);
					moreOrderLayout(pr2);
					break;
				
				}
			}
			System.out.println("------i-----------" + i);
		}
	}

	/**
	 * Fills the fixed views of the primary product and wires its order button. It then resets the
	 * "more" container to hidden and wires its expand and collapse toggle.
	 */
	public void init(final Products pr) {
		// =========定制产品===========================================
		TextView first_tv = (TextView) findViewById(R.id.first_tv);
		TextView second_tv = (TextView) findViewById(R.id.second_tv);
		TextView thrid_tv = (TextView) findViewById(R.id.thrid_tv);
		TextView fourth_tv = (TextView) findViewById(R.id.fourth_tv);
		TextView fifth_tv = (TextView) findViewById(R.id.fifth_tv);
		TextView morefirst_tv = (TextView) findViewById(R.id.moreFirst_tv);
		final Button order = (Button) findViewById(R.id.orderFirst_btn);
		// =========第一条===========================
		if (orderMedia == null) {
			first_tv.setText(Html
					.fromHtml("尊敬的用户您好，您当前点播的节目属于收费栏目<font color='#ff0000'>"
							+ pr.getPname()
							+ "</font>，欢迎订购3G电视超值产品套餐，无限精彩给你好看"));
		} else {
			first_tv.setText(Html
					.fromHtml("尊敬的用户您好，您当前点播的节目属于收费栏目<font color='#ff0000'>"
							+ orderMedia.getVideotype()
							+ "</font>，欢迎订购3G电视超值产品套餐，无限精彩给你好看"));
		}
		// =========第二条===========================
		second_tv.setText(pr.getPname());

		// =========第三条===========================
		thrid_tv.setText(pr.getPcost());

		// ==========第四条==================================
		fourth_tv.setText(Html.fromHtml("<font color='#ff0000'>"
				+ pr.getPname() + "</font>" + pr.getPinfo()));

		// ==========第五条==================================
		fifth_tv.setText(Html.fromHtml("<font color='#ffa500'>" + planinfo
				+ "</font>"));

		// ==========第六条==================================
		if (orderMedia != null) {

			morefirst_tv
					.setText(Html
							.fromHtml("回馈会员，品类齐上阵！订购下列任一产品均可观看<font color='#ff0000'>"
									+ orderMedia.getVideotype()
									+ "</font>3G电视汇聚无限资讯，更多视频震撼来袭"));

		} else {
			// With a single product there is nothing to list under "more", so a no-more-products
			// notice is shown instead of the promotion text.
			if (mylist.size() == 1) {
				morefirst_tv.setText(Html
						.fromHtml("<font color='#000000'>该栏目暂无更多可订购产品！"));
			} else {

				morefirst_tv
						.setText(Html
								.fromHtml("<font color='#000000'>回馈会员，品类齐上阵！订购下列任一产品均可观看</font><font color='#ff0000'>"
										+ pr.getPname()
										+ "</font><font color='#000000'>3G电视汇聚无限资讯，更多视频震撼来袭</font>"));
			}
		}
		// =============第一条按钮===================================
		if (pr.getIsorder() != null && pr.getIsorder().equals("yes")) {
			order.setBackgroundResource(R.drawable.ordered);
		} else {
			order.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    // The dialog uses the parent activity as its context.
				    myDialog=ProgressDialog.show(getParent(),"订购中", " 请稍候 ... ",true);
					executorService.submit(new Runnable() {
						public void run() {
							// The URL is built inside run, so NetworkProber.getNet is called on
							// the pool thread at click time.
							String path = "http://203.0.113.10/lntvclient/android/OperaManage?code="
									+ "YOUR_CLIENT_CODE" + "&deviceId="
									+ Constant.IMEI + "&operatype=1&pcode="
									+ pr.getPcode() + "&version=" + Constant.Version+ "&apn=" + NetworkProber.getNet(TVStationExplorer.instance);
							// The reply is handed to the main thread through mHandler rather than
							// used here, because views, toasts and the dialog must be touched on
							// the UI thread.
							String response = GetUrl.doGet(Order.this, path);

							Message msg=new Message();
							msg.arg1=FristOrder;
							msg.obj=response;
							mHandler.sendMessage(msg);
						}
					});

				}
			});
		}
		// ===================更多栏目===========================================
		llout = ((LinearLayout) findViewById(R.id.more_oderll));
		moreshowbtn = (Button) this.findViewById(R.id.moreoder_btn);
		llout.setVisibility(View.GONE);
		moreshowbtn.setBackgroundResource(R.drawable.more_btngo);
		moreshowbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Records the button's current top before expanding, so the scroll step moves the
				// view down by that many pixels.
				goheigth=moreshowbtn.getTop();
				if (!isshow) { // 展开
					llout.setVisibility(View.VISIBLE);
					isshow = true;
					moreshowbtn.setBackgroundResource(R.drawable.more_btnback);
					// The scroll is queued through the handler (code 1) and is not done inside
					// this click call.
					Message msg = new Message();
					msg.arg1=1;
					mHandler.sendMessage(msg);	
				} else {
					// 收起
					llout.setVisibility(View.GONE);
					isshow = false;
					moreshowbtn.setBackgroundResource(R.drawable.more_btngo);
				}
			}
		});

	}
	/**
	 * Runs on the thread that created the activity. It dismisses the dialog and reads the reply. A
	 * reply of "no" goes to the explorer's HTTP error handler. Any other reply is parsed into a
	 * Video and judged by its description.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.arg1){
			case 1:
				sv.smoothScrollBy(0, goheigth);
				break;
			case FristOrder:
				myDialog.dismiss();
				String response=(String)msg.obj;
				// A null obj throws here; the handler only accepts the string that doesn't pass
				// back.
				if (response.equals("no")) {
				TVStationExplorer.instance.handleHttpError();
			}else {
				Video video = VideoResolver.resolveVideo(response);
				// Both "operation succeeded" and "order relationship already exists" count as
				// success, so ordering an owned product twice still leads to the success path.
				if (video != null && (video.getDescription().equals("操作成功")||video.getDescription().equals("订购关系已经存在"))) {
					Intent in=new Intent();
					// Tells the caller through the result intent that the order went through.
					in.putExtra(ISORDER, true);
					setResult(RESULT_OK,in);
					// Three cases follow. A real playUrl gives a plain success toast and
					// navigation. A null playUrl returns to tab 0 and the order list. "noHave"
					// gives a success toast asking the user to replay, and a return to the current
					// channel.
					if (playUrl!=null&&!playUrl.equals("noHave")) {
					Toast.makeText(Order.this.instance, "已经成功订购。", 0)
							.show();

					if (orderMedia != null) {
						// Unlike SecondOrder, this branch only switches to the first tab; it does
						// not set a play URL or open the media.
						TVStationExplorer.instance.tabHost.setCurrentTab(0);
					} else {
						Tab_My.instance.gotoOrder("yes");
					}
				} else if (playUrl==null) {
					Toast.makeText(Order.this.instance, "已经成功订购。", 0)
					.show();
					TVStationExplorer.instance.tabHost.setCurrentTab(0);
					Tab_My.instance.gotoOrder("yes");
				}else{
					Toast.makeText(Order.this.instance, "已经成功订购。亲!您的网速不给力。请重新播放", 0)
					.show();
					if(orderMedia != null){
						// The channel is found by Media_Channels.instance.currentChannelPos in the
						// explorer's channel list, so that index must be valid for channelList.
						Channel channel= TVStationExplorer.instance.channelList.get(Media_Channels.instance.currentChannelPos);
						Tab_Channels.instance.gotoChannel(channel);
					}
				}}
					else{
					Toast.makeText(Order.this.instance,"订购失败，请注销，重新登录后尝试订购。", 0).show();
				}
			}
			break;
			case SecondOrder:
				myDialog.dismiss();
				String s=(String)msg.obj;
				if (s.equals("no")) {
					TVStationExplorer.instance.handleHttpError();
				} else {

					
					Video v = VideoResolver.resolveVideo(s);

					if (v != null && (v.getDescription().equals("操作成功")||v.getDescription().equals("订购关系已经存在"))) {
						Intent in=new Intent();
						in.putExtra(ISORDER, true);
						setResult(RESULT_OK,in);
						if (playUrl!=null&&!playUrl.equals("noHave")) {
							Toast.makeText(Order.this.instance, "已经成功订购。", 0)
									.show();

							if (orderMedia != null) { 
								// Hands the URL received by this screen to the media before
								// reopening it, so playback can start right away after a package
								// order.
								orderMedia.setPlayUrl(playUrl);
								Channel channel= TVStationExplorer.instance.channelList.get(Media_Channels.instance.currentChannelPos);
								Tab_Channels.instance.gotoChannel(channel);
								TVStationExplorer.openMedia(
										TVStationExplorer.instance, orderMedia);
							} else {
								Tab_My.instance.gotoOrder("yes");
							}
						} else if (playUrl==null) {
							TVStationExplorer.instance.tabHost.setCurrentTab(0);
							Toast.makeText(Order.this.instance, "已经成功订购。", 0)
							.show();
							Tab_My.instance.gotoOrder("yes");
						}else{
							Toast.makeText(Order.this.instance, "已经成功订购。亲!您的网速不给力。请重新播放", 0)
							.show();
							if(orderMedia != null){
								Channel channel= TVStationExplorer.instance.channelList.get(Media_Channels.instance.currentChannelPos);
								Tab_Channels.instance.gotoChannel(channel);
								Tab_Channels.instance.gotoMediaInfo(orderMedia, null); 
							}
						} 
					} else {
						Toast.makeText(Order.this.instance,
								"订购失败，请注销，重新登录后尝试订购。", 0).show();
					}
				}
				break;
				case ThirdOrder:
					myDialog.dismiss();
					String jsonStr = (String) msg.obj;
					if (jsonStr.equals("no")) {
						TVStationExplorer.instance.handleHttpError();
					} else {
						Video v = VideoResolver.resolveVideo(jsonStr);
						if (v != null && (v.getDescription().equals("操作成功")||v.getDescription().equals("订购关系已经存在"))) {
							Intent it=new Intent();
							it.putExtra(ISORDER, true);
							setResult(RESULT_OK,it);
							// This branch checks only for "noHave", so a null playUrl goes to the
							// success path here.
							if (!playUrl.equals("noHave")) {
							Toast.makeText(Order.this.instance, "已经成功订购。", 0)
									.show();
							if (orderMedia != null) {
								orderMedia.setPlayUrl(playUrl);
								
								Channel channel= TVStationExplorer.instance.channelList.get(Media_Channels.instance.currentChannelPos);
								Tab_Channels.instance.gotoChannel(channel);
							} else {
								Tab_My.instance.gotoOrder("yes");
							}
						} else {
							Toast.makeText(Order.this.instance, "已经成功订购。亲!您的网速不给力。请重新播放", 0)
							.show();
							if(orderMedia != null){
								Channel channel= TVStationExplorer.instance.channelList.get(Media_Channels.instance.currentChannelPos);
								Tab_Channels.instance.gotoChannel(channel);
								
								
							}
						} 
						  
						} else {
							// The failure text here asks the user to order again, while the other
							// two cases ask them to log out and back in.
							Toast.makeText(Order.this.instance, "未成功订购，请您重新订购。", 0).show();
						}
					}
					break;
			}
		}
		
	};
	
	public void myordvideo(String products) {
		// Replaces mylist with whatever the resolver parses from the intent string; initLayout
		// then walks that list.
		mylist = OrderVideoSecondResolver.orderResolveVideoSecond(products);

	}

	/**
	 * Builds one package panel in llout: a header row with the product name, its cost, and its own
	 * order button, then a description line. Replies come back under SecondOrder.
	 */
	@SuppressWarnings("deprecation")
	public void moreOrderLayout(final Products pr) {
		// =====================最大的布局============================
		LinearLayout.LayoutParams llbigmax = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llbigmax.topMargin = 10;
		LinearLayout bigMax = new LinearLayout(getApplicationContext());
		bigMax.setBackgroundResource(R.drawable.order_background);
		bigMax.setOrientation(LinearLayout.VERTICAL);
		// llout comes from init. When this runs first, llout is still unset.
		llout.addView(bigMax, llbigmax);

		// ========第一层==================================
		LinearLayout.LayoutParams llbignext = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout bigNext = new LinearLayout(getApplicationContext());
		bigNext.setOrientation(LinearLayout.HORIZONTAL);
		bigMax.addView(bigNext, llbignext);

		// ====标头标签==============================================
		LinearLayout.LayoutParams lltv1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		TextView more_head = new TextView(getApplicationContext());
		more_head.setBackgroundResource(R.drawable.moreorder_head);
		more_head.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		more_head.setText(pr.getPname());
		bigNext.addView(more_head, lltv1);
		// ===============================================================
		LinearLayout.LayoutParams llfr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
		FrameLayout frame = new FrameLayout(getApplicationContext());
		bigNext.addView(frame, llfr);

		// ========1/2==================
		FrameLayout.LayoutParams fltv = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView more_end = new TextView(getApplicationContext());
		more_end.setBackgroundResource(R.drawable.order_end);
		more_end.setGravity(Gravity.FILL_VERTICAL);
		more_end.setText(pr.getPcost());
		frame.addView(more_end, fltv);
		// ========2/2=========================
		FrameLayout.LayoutParams flbt = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flbt.gravity = Gravity.RIGHT;
		flbt.rightMargin = 15;
		flbt.topMargin = 12;
		Button moreorder_btn = new Button(getApplicationContext());
		if (pr.getIsorder() != null && pr.getIsorder().equals("yes")) {
			moreorder_btn.setBackgroundResource(R.drawable.ordered);
		} else {
			moreorder_btn.setBackgroundResource(R.drawable.order_btn);
			moreorder_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog=ProgressDialog.show(getParent(),"订购中", " 请稍候 ... ",true);
					executorService.submit(new Runnable() {
						// Here the URL is a field of the anonymous Runnable, so it is built on the
						// UI thread when submit is called, not later on the pool thread.
						String path = "http://203.0.113.10/lntvclient/android/OperaManage?code="
						+ "YOUR_CLIENT_CODE" + "&deviceId="
						+ Constant.IMEI + "&operatype=1&pcode="
						+ pr.getPcode() + "&version=" + Constant.Version+ "&apn=" + NetworkProber.getNet(TVStationExplorer.instance);
						public void run() {
							
							String response = GetUrl.doGet(Order.this, path);

							Message msg=new Message();
							msg.arg1=SecondOrder;
							msg.obj=response;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
		// The button goes into the frame after the cost text, so it is drawn on top of the right
		// end of that text.
		frame.addView(moreorder_btn, flbt);

		// ====第二层============================
		LinearLayout.LayoutParams lltv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lltv.leftMargin = 30;
		lltv.rightMargin = 30;
		lltv.topMargin = 10;
		lltv.bottomMargin = 10;
		TextView more = new TextView(getApplicationContext());
		more.setText(Html.fromHtml("<font color='#ff0000'>" + pr.getPname()
				+ "</font>" + pr.getPinfo()));
		bigMax.addView(more, lltv);

	}

	/**
	 * Adds a pay-per-view panel to llout with the product info and an order button. Unlike the
	 * other panels, it never checks the ordered flag, so its button is always active. Replies come
	 * back under ThirdOrder.
	 */
	public void onWayToChargeLayout(final Products pr) {
		// ============中间边框===============================
		FrameLayout.LayoutParams llminmax = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llminmax.topMargin = 15;
		FrameLayout minMax = new FrameLayout(getApplicationContext());
		minMax.setBackgroundResource(R.drawable.order_background);
		llout.addView(minMax, llminmax);
		// =====================中间文字===================
		FrameLayout.LayoutParams llmintv = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llmintv.leftMargin = 30;
		llmintv.topMargin = 25;
		TextView mintv = new TextView(getApplicationContext());
		mintv.setText(Html.fromHtml("按次点播: <font color='#ffa500'>"
				+ pr.getPinfo() + "</font>"));
		minMax.addView(mintv, llmintv);
		// ======================中间按钮===============
		FrameLayout.LayoutParams llminbtn = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llminbtn.topMargin = 10;
		llminbtn.rightMargin = 15;
		llminbtn.gravity = Gravity.RIGHT;
		Button min_btn = new Button(getApplicationContext());
		min_btn.setBackgroundResource(R.drawable.order_btn);
		min_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog=ProgressDialog.show(getParent(),"订购中", " 请稍候 ... ",true);
				executorService.submit(new Runnable() {
					// As in moreOrderLayout, the URL is fixed when the task is created on the UI
					// thread.
					String path = "http://203.0.113.10/lntvclient/android/OperaManage?code="
							+ "YOUR_CLIENT_CODE" + "&deviceId="
							+ Constant.IMEI + "&operatype=1&pcode="
							+ pr.getPcode() + "&version=" + Constant.Version+ "&apn=" + NetworkProber.getNet(TVStationExplorer.instance);
					public void run() {
						String response = GetUrl.doGet(Order.this, path);

							Message msg=new Message();
							msg.arg1=ThirdOrder;
							msg.obj=response;
							mHandler.sendMessage(msg);
					}
				});
		}
		});
		minMax.addView(min_btn, llminbtn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the host's back control while this screen is in front; onPause and onStop hide it
		// again.
		TVStationExplorer.instance.showBack();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key stops any options menu from opening on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the screen was opened without a media item, going back also refreshes the order
			// list in Tab_My before the default back handling runs.
			if (orderMedia == null) {
				Tab_My.instance.gotoOrder("yes");

			}
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Turns pixels into density-independent pixels, rounded to the nearest whole unit. For
	 * example, 45 px at density 2.0 gives 22.5 + 0.5 = 23.0, so 23.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Measures the view with no size limits, so the result is its natural height and not its
	 * laid-out height. No layout pass is needed. The cast fails if the id is not a LinearLayout.
	 */
	public int getComponentheight(int id){
		  LinearLayout tv=(LinearLayout) findViewById(id);
		  tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		  int height =tv.getMeasuredHeight();
		  return height;
	}
	
	/**
	 * Same approach as getComponentheight, but for a Button.
	 */
	public int getbuttonheight(int id){
		  Button tv=(Button) findViewById(id);
		  tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		  int height =tv.getMeasuredHeight();
		  return height;
	}
	/**
	 * Same approach for a TextView.
	 */
	public int gettextviewheight(int id){
		TextView tv=(TextView) findViewById(id);
		tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height =tv.getMeasuredHeight();
		return height;
	}
	@Override
	protected void onDestroy() {
		// shutdown stops new order tasks from being accepted but lets running ones finish, and
		// those still post their replies to mHandler.
		executorService.shutdown();
		super.onDestroy();
	}

}
