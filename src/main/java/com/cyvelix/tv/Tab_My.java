/*
 * Runs the "my" tab as an ActivityGroup in which each goto method clears the frame layout, embeds
 * one activity through the local activity manager, updates isMain and sets the header title.
 * onResume always rebuilds the main page, so leaving the tab and coming back discards any
 * sub-screen. goOrder fetches product data asynchronously and shows the Order screen only once a
 * parsed reply arrives. The back key uses isMain and the current header title to choose its
 * target.
 */
package com.cyvelix.tv;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvelix.mode.OrderVideo;
import com.cyvelix.mode.OrderVideoResolver;

import net.tsz.afinal.http.AjaxCallBack;

public class Tab_My extends ActivityGroup  {
	private  FrameLayout frameLayout;
	public final static String TAG = "Tab_My";
	public  static Tab_My instance=null;
	/**
	 * True only while My_Main is embedded. onKeyUp reads it to decide whether back leaves the tab.
	 */
	private boolean isMain=true;
	/**
	 * Set from the last successful order query and passed to Order as the "products" extra.
	 */
	String products;//套餐信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_my_tabhost);
		instance = this;
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
	}
	public void gotoMain() {
		TVStationExplorer.instance.showTitle("我的手机台");
		isMain=true;
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, My_Main.class);
		frameLayout.addView(getLocalActivityManager().startActivity("main",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}

	/**
	 * isShowPro is forwarded unchanged as an extra. Pressing back from the Order screen calls this
	 * with "yes".
	 */
	public void gotoOrder(String isShowPro) {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, My_Tab_Order.class);
		intent.putExtra("isShowPro", isShowPro);
		frameLayout.addView(getLocalActivityManager().startActivity("order",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("我的订购");
	}
	
	/**
	 * Requests order data for this device token and business id. Until the callback runs, the
	 * current screen and isMain stay as they are.
	 */
	public void goOrder(final String busId) {
		System.out.println("--------busId----------" + busId);
		String path = "http://203.0.113.11/lntvclient/android/OrderProductServlet?"
				+ "devicetoken=" + Constant.IMEI
				+ "&businessId=" + busId;
		System.out.println("--------path-----------" + path);
		SingFinalBitmap.getfh().get(path, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object isorder) {
				// A null parse result is treated as a network problem and shows a toast. Otherwise
				// Order is embedded under the id "order", the same id gotoOrder uses.
				OrderVideo ordvideo = OrderVideoResolver.orderResolveVideo(isorder.toString());
				if (ordvideo != null) {
					products = ordvideo.getproducts();
					frameLayout.removeAllViews();
					Intent intent = new Intent(Tab_My.this, Order.class);
					intent.putExtra("products", products);
					System.out.println("--------products------------" + products);
					// The plan text is a fixed string, not part of the server reply.
					intent.putExtra("planinfo", "尽享3G迎全运，包月套餐限时巨惠！赶快订购吧！");
					frameLayout.addView(getLocalActivityManager().startActivity("order",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
					isMain=false;
					TVStationExplorer.instance.showTitle("订购");
				} else {
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(TVStationExplorer.instance, "亲，您的网络不给力啊",1).show();
				}
			}
		});		
	}
	public void gotoWatched() {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, My_Tab_Watched.class);
		frameLayout.addView(getLocalActivityManager().startActivity("watched",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("最近观看");
	}
	public void gotoFavorite() {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, My_Tab_Favorites.class);
		frameLayout.addView(getLocalActivityManager().startActivity("favorite",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("我的收藏");
	}
	public void gotoDownload() {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, My_Tab_Download.class);
		frameLayout.addView(getLocalActivityManager().startActivity("download",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("我的下载");
	}
	public void gotoMessage() {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, My_Tab_Message.class);
		frameLayout.addView(getLocalActivityManager().startActivity("message",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("消息管理");
	}
	public void gotoFeedback() {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, More_Feedback.class);
		frameLayout.addView(getLocalActivityManager().startActivity("feedback",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("意见反馈");
	}
	
	public void gotoAboutUs() {
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, More_About.class);
		frameLayout.addView(getLocalActivityManager().startActivity("about",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		isMain=false;
		TVStationExplorer.instance.showTitle("关于我们");
	}

	/**
	 * gotoMain sets its own title, which the string resource below then overwrites.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	    gotoMain();
		TVStationExplorer.instance.showTitle(this.getResources().getString(R.string.tab_my));
		Log.v(TAG, "onResume");
	}
	
	/**
	 * On the main page, back goes home. On a sub-screen whose title is "订购", the title goOrder
	 * sets, it returns to the order list with "yes". Any other sub-screen returns to main. Every
	 * key release is consumed, because the method always returns true and never calls super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 switch (keyCode) {   
			case KeyEvent.KEYCODE_BACK:  
				if(isMain){
					TVStationExplorer.instance.goBackHome();
				}else{
					if(TVStationExplorer.instance.title.equals("订购")){
						instance.gotoOrder("yes");
					}else{
						gotoMain();
					}
				}
        		break;
		}
		return true;
	}
	
}
