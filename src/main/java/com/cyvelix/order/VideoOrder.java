/*
 * Shows an ordering screen for paid video products and places the orders. The launching intent
 * supplies a product string, plan text and a play URL; the product string is parsed into mylist,
 * and each product fills either the fixed top section, a panel built in code inside the
 * collapsible llout area, or a pay-per-view panel. Each order button shows a progress dialog,
 * sends the request on a three-thread pool and posts the reply to mHandler, which runs on the UI
 * thread, sets the activity result and navigates onward. The static orderMedia decides both how
 * products are placed and where the user goes after ordering or pressing back.
 */
package com.cyvelix.order;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.OrderVideoSecondResolver;
import com.cyvelix.mode.Products;
import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.R;
import com.cyvelix.tv.TVStationExplorer;
import com.cyvelix.tv.Tab_Channels;
import com.cyvelix.tv.Tab_My;
import com.cyvelix.util.GetUrl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoOrder  extends ActivityGroup {

	/**
	 * Set to this in onCreate and used as the Context for every toast in mHandler.
	 */
	public VideoOrder instance;
	private Intent intent;
	protected LinearLayout fixedll;

	protected List<Products> mylist;
	protected int id;
	protected int height;
	protected int bid;
	protected LinearLayout llout;
	/**
	 * Tracks whether llout is expanded. Each click on moreshowbtn flips it and swaps the button
	 * background to match.
	 */
	protected boolean isshow = false;
	protected Button moreshowbtn;
	protected TextView more_head;
	protected ScrollView sv;
	protected int svheigth;
	protected int btheigth;
	/**
	 * Top offset of moreshowbtn, read on each click. mHandler later scrolls the ScrollView down by
	 * this amount.
	 */
	protected int goheigth;
	/**
	 * Static, so it is shared with the screens that open this one and outlives any one instance.
	 * When null, initLayout places products by position, and back or a successful order returns
	 * through Tab_My.
	 */
	public static MediaInterface orderMedia = null;
	/**
	 * Result extra keys: ISORDER carries true after a successful order and CURRENTVIDEO carries
	 * orderMedia.
	 */
	public static final String ISORDER = "isorder";
	public static final String CURRENTVIDEO = "currentvideo";
	protected String mainType = "";
	/**
	 * Taken from the "playUrl" extra. After a successful order, null, "noHave" and any other value
	 * each lead to a different next screen.
	 */
	protected String playUrl ;
	
	/**
	 * Runs the order requests off the UI thread so a network call never blocks drawing. It is shut
	 * down in onDestroy.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	/**
	 * Needs TVStationExplorer.instance to be set already; it only changes the host's title text.
	 */
	public static void ShowVideoType() {
		TVStationExplorer.instance.showTitle(TVStationExplorer.instance.getResources().getString(R.string.mediainfo_order));
	}
	
	/**
	 * setContentView must come before initLayout, because initLayout and init look up their views
	 * by id in the order layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order);
		
		ShowVideoType();
		instance = this ;
		intent = getIntent();
		initLayout();	
	}
	
	//声明变量
	int m;
	/**
	 * Shared by all order buttons. The most recently shown dialog is the one mHandler dismisses
	 * when a reply arrives.
	 */
	ProgressDialog myDialog;
	protected String planinfo;
	
	public void initLayout() {
		
		sv = (ScrollView) findViewById(R.id.order_sv);
		

		Intent it = getIntent();
		String products = it.getStringExtra("products");
		planinfo = it.getStringExtra("planinfo");
		playUrl = it.getStringExtra("playUrl");
		
		//解析订购产品
		myordvideo(products);
		
		// With orderMedia set, each product is placed by its ptype: "1" goes to the fixed section,
		// "2" to a panel in the "more" list and "3" to a pay-per-view panel; other codes are
		// skipped. Without orderMedia, only index 0 (fixed section) and index 1 (one "more" panel)
		// are used. For example, a list of three products shows just the first two. init must run
		// before the other two builders, because it assigns llout.
		for (int i = 0 ; i < mylist.size();i++) {
			//根据点播类型选第一个产品显示的效果
			if (orderMedia != null) {
				// A ptype that is not numeric throws NumberFormatException here and aborts
				// onCreate.
				m = Integer.parseInt(mylist.get(i).getPtype());
				switch (m) {
				case 1:
					Products pr1 = mylist.get(i);
					init(pr1);
					break;
				case 2:
					Products pr2 = mylist.get(i);
					moreOrderLayout(pr2);
					break;
				case 3:
					Products pr3 = mylist.get(i);
					onWayToChargeLayout(pr3);
					break;
				}
			} else {
				m = i;
				switch (m) {
				case 0:
					Products pr1 = mylist.get(i);
					init(pr1);
					break;
				case 1:
					Products pr2 = mylist.get(i);
					moreOrderLayout(pr2);
					break;
				}
			}	
			System.out.println("------i-----------"+i);

			
		}
		
	}
	
	/**
	 * Fills the fixed top section from one product and wires its order button and the "more"
	 * toggle. It also looks up llout, which moreOrderLayout and onWayToChargeLayout add their
	 * panels to.
	 */
	public void init(Products pr) {
		
		TextView first_tv = (TextView) findViewById(R.id.first_tv);
		TextView second_tv = (TextView) findViewById(R.id.second_tv);
		TextView thrid_tv = (TextView) findViewById(R.id.thrid_tv);
		TextView fourth_tv = (TextView) findViewById(R.id.fourth_tv);
		TextView fifth_tv = (TextView) findViewById(R.id.fifth_tv);
		TextView morefirst_tv = (TextView) findViewById(R.id.moreFirst_tv);
		Button order = (Button) findViewById(R.id.orderFirst_btn);
		// The headline names the product itself when there is no current media, and otherwise the
		// media's video type.
		if (orderMedia == null) {
			
			first_tv.setText(Html.fromHtml("尊敬的用户您好，您当前点播的节目属于收费栏目<font color='#ff0000'>"+pr.getPname()+"</font>，欢迎订购3G电视超值产品套餐，无限精彩给你好看"));
			
		}else {
			first_tv.setText(Html.fromHtml("尊敬的用户您好，您当前点播的节目属于收费栏目<font color='#ff0000'>"+orderMedia.getVideotype()+"</font>，欢迎订购3G电视超值产品套餐，无限精彩给你好看"));
			
		}
		second_tv.setText(pr.getPname());
		thrid_tv.setText(pr.getPcost());
		fourth_tv.setText(Html.fromHtml("<font color='#ff0000'>"+pr.getPname()+"</font>"+pr.getPinfo()));
		fifth_tv.setText(Html.fromHtml("<font color='#ffa500'>"+planinfo+"</font>"));
		
		// Picks the caption above the "more" list. It names orderMedia's type when set; says no
		// more products exist when the list holds exactly one product; otherwise it names this
		// product.
		if (orderMedia != null) {
			morefirst_tv.setText(Html.fromHtml("回馈会员，品类齐上阵！订购下列任一产品均可观看<font color='#ff0000'>"+orderMedia.getVideotype()+"</font>3G电视汇聚无限资讯，更多视频震撼来袭"));
		}else if (mylist.size() == 1){
			morefirst_tv.setText(Html.fromHtml("<font color='#000000'>该栏目暂无更多可订购产品！"));
		}
		else {
			morefirst_tv.setText(Html.fromHtml("<font color='#000000'>回馈会员，品类齐上阵！订购下列任一产品均可观看</font><font color='#ff0000'>"+pr.getPname()+"</font><font color='#000000'>3G电视汇聚无限资讯，更多视频震撼来袭</font>"));
		}
		//判断是否订购
		if (pr.getIsorder() != null && pr.getIsorder().equals("yes")) {
			order.setBackgroundResource(R.drawable.ordered);
		}else {
			order.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog = ProgressDialog.show(VideoOrder.this, "订购中", " 请稍候 ... ", true);
					executorService.submit(new Runnable() {
						
						@Override
						public void run() {
							// The URL is built inside run, so the IMEI, version and network type
							// are read on the worker thread when the task executes. The product
							// code pcode selects what is ordered.
							String path = "http://203.0.113.10/lntvclient/android/OperaManage?code=CLIENT_CODE&deviceId="+Constant.IMEI+"&operatype=1&pcode="+pr.getPcode()+"&version="+Constant.Version+"&apn="+NetworkProber.getNet(TVStationExplorer.instance);
							String login = GetUrl.doGet(VideoOrder.this,path);
							Message msg = new Message();
							// arg1 tells mHandler which button's reply this is. The reply text
							// travels in obj.
							msg.arg1 = FristOrder;
							msg.obj = login;
							mHandler.sendMessage(msg);
						}
					});							
				}	
			});
		}
		
		llout = (LinearLayout) findViewById(R.id.more_oderll);
		moreshowbtn = (Button) findViewById(R.id.moreoder_btn);	
		// The "more" list starts collapsed on every init, together with the matching "go" button
		// image.
		llout.setVisibility(View.GONE);
		moreshowbtn.setBackgroundResource(R.drawable.more_btngo);
		moreshowbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The offset is captured before the list is shown, so the later scroll moves the
				// view down by the button's position at click time.
				goheigth = moreshowbtn.getTop();
				if (!isshow) {
					
					llout.setVisibility(View.VISIBLE);
					isshow = true;
					moreshowbtn.setBackgroundResource(R.drawable.more_btnback);
					// The scroll is sent through mHandler rather than done inline, so it runs on a
					// later pass of the UI loop, after the visibility change has been requested.
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);	
				}else {
					llout.setVisibility(View.GONE);
					isshow = false;
					moreshowbtn.setBackgroundResource(R.drawable.more_btngo);
					
				}
				
			}
		});
		
		
	}
	
	public void myordvideo(String products) {
	

			// Replaces mylist with whatever the resolver returns for the raw products string.
			// initLayout iterates over it right afterwards.
			mylist = OrderVideoSecondResolver.orderResolveVideoSecond(products);

	}
	
	/**
	 * Adds one vertical panel to llout. The panel has a header row (the product name, plus a frame
	 * holding the cost with the order button laid over its right edge) and the product info text
	 * below. Requires llout to have been set by init.
	 */
	public void moreOrderLayout(Products pr) {
		
		LinearLayout.LayoutParams llbigmax = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);//布局的属性
		llbigmax.topMargin = 10;
		LinearLayout bigMax = new LinearLayout(getApplicationContext());//布局
		bigMax.setBackgroundResource(R.drawable.order_background);
		bigMax.setOrientation(LinearLayout.VERTICAL);//竖直
		
		llout.addView(bigMax,llbigmax);
		
		LinearLayout.LayoutParams llbignext = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout bigNext = new LinearLayout(getApplicationContext());
		bigNext.setOrientation(LinearLayout.HORIZONTAL);
		bigMax.addView(bigNext,llbignext);
		
		// Both header children use weights (1.0 for the name, 1.5 for the cost frame), so the
		// row's width is split between them rather than by their text length.
		LinearLayout.LayoutParams lltv1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		
		TextView more_head = new TextView(getApplicationContext());
		more_head.setBackgroundResource(R.drawable.moreorder_head);
		more_head.setGravity(Gravity.CENTER);
		more_head.setText(pr.getPname());
		bigNext.addView(more_head,lltv1);
		
		LinearLayout.LayoutParams llfr= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.5f);
		
		FrameLayout fa = new FrameLayout(getApplicationContext());
		
		bigNext.addView(fa,llfr);
		
		FrameLayout.LayoutParams fltv = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TextView more_end = new TextView(getApplicationContext());
		more_end.setBackgroundResource(R.drawable.order_end);
		more_end.setGravity(Gravity.FILL_VERTICAL);
		more_end.setText(pr.getPcost());
		fa.addView(more_end,fltv);
		
		FrameLayout.LayoutParams flbt= new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		Button moreorder_btn = new Button(getApplicationContext());   
		
		// In the FrameLayout the button sits over the cost text, pinned to the right with 15 px
		// right and 12 px top margins.
		flbt.gravity = Gravity.RIGHT;
		flbt.rightMargin = 15;
		flbt.topMargin = 12;
		
		
		if (pr.getIsorder() != null && pr.getIsorder().equals("yes")) {
			
			moreorder_btn.setBackgroundResource(R.drawable.ordered);
		
		}else {
			
			moreorder_btn.setBackgroundResource(R.drawable.order_btn);
			
			moreorder_btn.setOnClickListener(new OnClickListener() {
			
			
					@Override
					public void onClick(View v) {
							// This dialog is shown on the parent activity of the ActivityGroup,
							// whereas the fixed-section button uses this activity.
							myDialog = ProgressDialog.show(VideoOrder.this.getParent(), "订购中", " 请稍候 ... ", true);
						       
				        executorService.submit(new Runnable(){
				        	// Unlike the fixed-section button, this URL is built when the Runnable
				        	// is created, so the field values are read on the UI thread at click
				        	// time.
				        	String path = "http://203.0.113.10/lntvclient/android/OperaManage?code=CLIENT_CODE&deviceId="+Constant.IMEI+"&operatype=1&pcode="+pr.getPcode()+"&version="+Constant.Version+"&apn="+NetworkProber.getNet(TVStationExplorer.instance);
				        	@Override
				        	public void run() {
				        		
				        		String login = GetUrl.doGet(VideoOrder.this,path);
				        		Message msg = new Message();
								msg.arg1 = SecondOrder;
								msg.obj = login;
								mHandler.sendMessage(msg);
				        	}    
				        }
				        );
					}
			});
		}
			
		fa.addView(moreorder_btn,flbt);
		
		LinearLayout.LayoutParams lltv = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		lltv.leftMargin = 30;
		lltv.rightMargin = 30;
		lltv.topMargin = 10;
		lltv.bottomMargin = 10;
		TextView more = new TextView(getApplicationContext());
		more.setText(Html.fromHtml("<font color='#ff0000'>"+pr.getPname()+"</font>"+pr.getPinfo()));
		bigMax.addView(more,lltv);
		
	}
	/**
	 * Adds a pay-per-view panel to llout with the product info and an order button. The isorder
	 * flag is not checked here, so the button is always clickable.
	 */
	public void onWayToChargeLayout(Products pr) {
		
		FrameLayout.LayoutParams llminmax = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		llminmax.topMargin = 15;
		FrameLayout minMax = new FrameLayout(getApplicationContext());
		minMax.setBackgroundResource(R.drawable.order_background);
		llout.addView(minMax,llminmax);
		
		FrameLayout.LayoutParams llmintv = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		llmintv.leftMargin = 30;
		llmintv.topMargin = 25;
		TextView mintv = new TextView(getApplicationContext());
		mintv.setText(Html.fromHtml("按次点播: <font color='#ffa500'>"+pr.getPinfo()+"</font>"));
			
		minMax.addView(mintv,llmintv);
		 
		FrameLayout.LayoutParams llminbtn = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llminbtn.topMargin = 10;
		llminbtn.rightMargin = 15;
		llminbtn.gravity = Gravity.RIGHT;
		Button min_btn = new Button(getApplicationContext());
		min_btn.setBackgroundResource(R.drawable.order_btn);
		min_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog = ProgressDialog.show(VideoOrder.this.getParent(), "订购中", " 请稍候 ... ", true);
				executorService.submit(new Runnable(){
		        	String path = "http://203.0.113.10/lntvclient/android/OperaManage?code=CLIENT_CODE&deviceId="+Constant.IMEI+"&operatype=1&pcode="+pr.getPcode()+"&version="+Constant.Version+"&apn="+NetworkProber.getNet(TVStationExplorer.instance);
		        	@Override
		        	public void run() {
		        		
		        		String login = GetUrl.doGet(VideoOrder.this,path);
		        		Message msg = new Message();
						msg.arg1 = ThirdOrder;
						msg.obj = login;
						mHandler.sendMessage(msg);
		        	}    
		        }
		        );
			}
		});
		minMax.addView(min_btn,llminbtn);
		
	}
	
	/**
	 * The codes 10 to 12 stay distinct from 1, which mHandler uses for the scroll request.
	 */
	private final int FristOrder = 10;
	private final int SecondOrder = 11;
	private final int ThirdOrder = 12;
	
	// arg1 == 1 scrolls to the expanded list; the order codes carry the server reply of each order button
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){ 
        	
        // The handler is created during construction on the main thread, so this runs on the UI
        // thread and may touch views and start screens.
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
        	switch (msg.arg1) {
			case FristOrder:
				// The dialog is dismissed first so it closes on every outcome, including a network
				// failure.
				myDialog.dismiss();
				String login1 = (String) msg.obj;
				// A reply of "no" is treated as a network failure and handed to the host's error
				// handling. Any other reply is parsed as a video response.
				if (!(login1.equals("no"))) {
					Video video = VideoResolver.resolveVideo(login1);
					// Only a parsed description equal to the success text counts as an order. Any
					// other reply shows the please-log-in toast.
					if (video != null && video.getDescription().equals("操作成功")) {
						
						Intent in = new Intent();
				    	in.putExtra(VideoOrder.ISORDER, true);
				    	in.putExtra(VideoOrder.CURRENTVIDEO, VideoOrder.orderMedia);
				    	// The result is set before navigating, so the caller sees ISORDER true
				    	// even when this screen is not finished.
				    	VideoOrder.this.setResult(Activity.RESULT_OK, in);
				    	
				    	// With a null playUrl, the user returns to Tab_My's order view. With
				    	// "noHave", a slow-network toast is shown and, if a media item exists, its
				    	// info page is reopened. With a real URL, the URL is stored on orderMedia
				    	// and the screen finishes, or the user goes to Tab_My when there is no
				    	// media.
				    	if (playUrl == null ||(playUrl != null && playUrl.equals("noHave"))) {
				    		if (playUrl == null) {
				    			Toast.makeText(instance, "已经成功订购。", 0).show();
				    			Tab_My.instance.gotoOrder("yes");
				    		}else {
				    		Toast.makeText(instance, "已经成功订购。亲!您的网速不给力。请重新播放", 0).show();
				    		if (orderMedia != null) {
				    			Tab_Channels.instance.gotoMediaInfo(orderMedia, null);
							}
				    		}
				    	}else {
				    		Toast.makeText(instance, "已经成功订购。", 0).show();
				    		if (orderMedia != null) {
				    			orderMedia.setPlayUrl(playUrl);
					    		VideoOrder.this.finish();
							}else {
								Tab_My.instance.gotoOrder("yes");
							}
									    		
				    	}
					}
					else {
			    		Toast.makeText(instance, "您未登录，未成功订购，请您登录后重新订购。", 0).show();
			    	}
					
					
				}
				else {
					TVStationExplorer.instance.handleHttpError();
				}
				break;
			// Same flow as the first button, except that a non-success reply asks the user to
			// order again instead of to log in.
			case SecondOrder:
				myDialog.dismiss();
				String login2 = (String) msg.obj;
				if (!(login2.equals("no"))) {
					Video video = VideoResolver.resolveVideo(login2);
					if (video != null && video.getDescription().equals("操作成功")) {
						
						Intent in = new Intent();
				    	in.putExtra(VideoOrder.ISORDER, true);
						
				    	in.putExtra(VideoOrder.CURRENTVIDEO, VideoOrder.orderMedia);
				    	VideoOrder.this.setResult(Activity.RESULT_OK, in);
				    	
				    	if (playUrl == null ||(playUrl != null && playUrl.equals("noHave"))) {
				    		if (playUrl == null) {
				    			Toast.makeText(instance, "已经成功订购。", 0).show();
				    			Tab_My.instance.gotoOrder("yes");
				    		}else {
				    		Toast.makeText(instance, "已经成功订购。亲!您的网速不给力。请重新播放", 0).show();
				    		if (orderMedia != null) {
				    			Tab_Channels.instance.gotoMediaInfo(orderMedia, null);
				    		}
				    		}
				    	}else {
				    		Toast.makeText(instance, "已经成功订购。", 0).show();
				    		if (orderMedia != null) {
				    			orderMedia.setPlayUrl(playUrl);
					    		VideoOrder.this.finish();
							}else {
								Tab_My.instance.gotoOrder("yes");
							}
									    		
				    	}
					}
					else {
			    		Toast.makeText(instance, "未成功订购，请您重新订购。", 0).show();
			    	}
					
					
				}
				else {
					TVStationExplorer.instance.handleHttpError();
				}
				break;
			case ThirdOrder:
				myDialog.dismiss();
				String login3 = (String) msg.obj;
				if (!(login3.equals("no"))) {
					Video video = VideoResolver.resolveVideo(login3);
					if (video != null && video.getDescription().equals("操作成功")) {
						
						Intent in = new Intent();
				    	in.putExtra(VideoOrder.ISORDER, true);
				    	in.putExtra(VideoOrder.CURRENTVIDEO, VideoOrder.orderMedia);
				    	VideoOrder.this.setResult(Activity.RESULT_OK, in);
				    	
				    	// This case has no null branch, so playUrl must be non-null when a
				    	// pay-per-view order succeeds.
				    	if (playUrl.equals("noHave")) {

				    		Toast.makeText(instance, "已经成功订购。亲!您的网速不给力。请重新播放", 0).show();
				    		if (orderMedia != null) {
				    			Tab_Channels.instance.gotoMediaInfo(orderMedia, null);
				    		}	    	
				    	}else {
				    		Toast.makeText(instance, "已经成功订购。", 0).show();
				    		if (orderMedia != null) {
				    			orderMedia.setPlayUrl(playUrl);
					    		VideoOrder.this.finish();
							}else {
								Tab_My.instance.gotoOrder("yes");
							}
									    		
				    	}
					}
					else {
			    		Toast.makeText(instance, "未成功订购，请您重新订购。", 0).show();
			    	}
					
					
				}
				else {
					TVStationExplorer.instance.handleHttpError();
				}
				break;
        		
        	case 1:
        		// Scrolls by the button's top offset recorded at the click. If that offset was 0,
        		// the view does not move.
        		sv.smoothScrollBy(0, goheigth);
        		break;
        	}
        }   
        };
    
   
    
	@Override
	protected void onResume() {
		super.onResume();
		// The host's back control is shown while this screen is in front, and hidden again in
		// onPause and onStop.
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
            // The menu key is consumed on key down, so no options menu opens.
            if(keyCode == KeyEvent.KEYCODE_MENU) {   
                    return true;   
            }   
            return super.onKeyDown(keyCode, event);   
    }   
    
    @Override   
    public boolean onKeyUp(int keyCode, KeyEvent event) {   
            if(keyCode == KeyEvent.KEYCODE_BACK) {   
            	// Without a current media item, back first sends Tab_My to its order view. The
            	// screen then finishes, and the event still passes to super.
            	if (orderMedia == null) {
             	   Tab_My.instance.gotoOrder("yes");
				}
            	finish();
            }   
            
            return super.onKeyUp(keyCode, event);   
    } 
   
    /**
     * Divides by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * dip. For example, at density 1.5, 150 px gives 100.5, which becomes 100, and 151 px gives
     * about 101.2, which becomes 101.
     */
    public static   int  px2dip(Context context, float  pxValue) {  
        final   float  scale = context.getResources().getDisplayMetrics().density;  
        return   ( int )(pxValue / scale +  0.5f );  
  }
    
    public int getComponentheight(int id) {
    	
    	LinearLayout tv = (LinearLayout)findViewById(id);
    	// Measuring with UNSPECIFIED in both directions gives the layout's natural height, without
    	// any limit from its parent. The cast throws if the id is not a LinearLayout.
    	tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	
    	int height = tv.getMeasuredHeight();
    	
    	return height;
    }
    
    public int getbuttonheight(int id) {
    	
    	Button tv = (Button)findViewById(id);
    	tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	
    	int height = tv.getMeasuredHeight();
    	
    	return height;
    }
    
   
  public int gettextviewheight(int id) {
  	
  	TextView tv = (TextView)findViewById(id);
  	tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
  	
  	int height = tv.getMeasuredHeight();
  	
  	return height;
  }
    
    @Override
    protected void onDestroy() {
    	
    	// shutdown stops new order tasks from being accepted. Tasks already submitted still run to
    	// completion.
    	executorService.shutdown();
    	
    	super.onDestroy();
    }

}
