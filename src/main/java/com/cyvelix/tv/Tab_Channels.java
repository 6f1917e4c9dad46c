/*
 * Hosts the channel tab as an activity group that shows one child activity at a time inside a
 * single FrameLayout. Each embedding goto method clears the container, starts its child through
 * the local activity manager with CLEAR_TOP, and adds that child's decor view. Navigation state is
 * shared through TVStationExplorer.instance.channelTag. onCreate, onResume and the handler read it
 * to choose between the channel grid and media detail, then reset it to "no". gotoMediaInfo drives
 * playback: it fetches an order status, then plays, opens an order screen, or runs a Pay flow
 * before playing.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unicom.xiaowo.Pay;
import com.cyvelix.mode.Channel;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.OrderVideo;
import com.cyvelix.mode.OrderVideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.order.VideoOrder;
import com.cyvelix.player.PlayerMainActivity;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.JSONUtil;
import com.cyvelix.util.UpdateUtil;
import com.cyvelix.weibo.WeiboMethod;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Tab_Channels extends ActivityGroup {

	public static final String TAG = "Tab_Channels";
	/**
	 * Written by paySmallWo from the "url" field of the pay response before the pay call starts.
	 */
	private static String playUrl;

	private AlertDialog myDialog = null;
	private FrameLayout container = null;
	
	public Channel channel;
	/**
	 * Assigned in onCreate so that other classes can reach the group that was created last.
	 */
	public static Tab_Channels instance;
	private MediaInterface media;
	private int type = 1;
	/**
	 * Holds channel.getNameEn() from the most recent gotoChannel call, and stays empty until one
	 * runs.
	 */
	public String nameEn = "";

	/**
	 * Bundle key under which the serializable media is passed to the player, order and detail
	 * screens.
	 */
	public static final String MEDIA_KEY = "media";
	public static final int MEDIA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_channel);
		logInfo("onCreate");
		instance = this;
		initView();
		// The grid is shown here only when no tag is set or the tag is "no". A "Media_Info" tag is
		// left for onResume, which runs after onCreate.
		Log.e(TAG, "tag: " + TVStationExplorer.instance.channelTag);
		if (TVStationExplorer.instance.channelTag == null
				|| TVStationExplorer.instance.channelTag.equals("no"))
			gotoChannelsGrid();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logInfo("onResume");
		System.out.println("Tab_Channels onResume start");
		// The order matters. The "Media_Info" and "no" checks must both run before the reset
		// below, so a tag set elsewhere is acted on exactly once. Any other tag, such as
		// "Media_Channels", leaves the current child in place on this resume only.
		if (TVStationExplorer.instance.channelTag != null
				&& TVStationExplorer.instance.channelTag.equals("Media_Info")) {
			logInfo("onResume->gotoMediaInfo");
			Log.i("", TVStationExplorer.instance.media.toString());
			gotoMediaInfo(TVStationExplorer.instance.media,
					TVStationExplorer.instance.myDialog);
		}
		if (TVStationExplorer.instance.channelTag != null
				&& TVStationExplorer.instance.channelTag.equals("no")) {
			Log.e(TAG, "gotoChannelsGrid——onResume");
			gotoChannelsGrid();
		}

		TVStationExplorer.instance.channelTag = "no";
		System.out.println("Tab_Channels onResume end");
	}

	/**
	 * Message 1 repeats the "Media_Info" branch of onResume on the thread that built this handler,
	 * and onResumeDetail posts it. It also resets the tag to "no" afterwards.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (TVStationExplorer.instance.channelTag != null
						&& TVStationExplorer.instance.channelTag
								.equals("Media_Info")) {
					logInfo("onResume->gotoMediaInfo");
					gotoMediaInfo(TVStationExplorer.instance.media,
							TVStationExplorer.instance.myDialog);
				}
				TVStationExplorer.instance.channelTag = "no";
				break;
			}
		}
	};

	public void onResumeDetail() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Keys go to the current child first, and the group's default handling runs only if the child
	 * does not consume them. With no child at all, false is returned and the default handling is
	 * skipped.
	 */
	public boolean dispatchKeyEvent(KeyEvent arg0) {
		Activity activity = getCurrentActivity();
		if (activity == null)
			return false;
		boolean ret = getCurrentActivity().dispatchKeyEvent(arg0);
		if (!ret)
			ret = super.dispatchKeyEvent(arg0);
		return ret;
	}

	private void initView() {
		container = (FrameLayout) findViewById(R.id.containerBody);
	}

	public void gotoChannelsGrid() {
		// Clears the list's stored channel URL whenever a Media_List instance exists, before the
		// grid is shown again.
		if (Media_List.instance != null)
			Media_List.instance.channelUrl = "";
		container.removeAllViews();
		Intent intent = new Intent(this, Media_Channels.class);
		container.addView(getLocalActivityManager()
				.startActivity("Media_Channels",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	/**
	 * The container is cleared even when channel is null, and in that case no child is added and
	 * the tag is left unchanged. The "Media_Channels" tag keeps the next onResume from switching
	 * back to the grid.
	 */
	public void gotoChannel(Channel channel) {
		this.channel = channel;
		container.removeAllViews();
		Intent intent = new Intent(this, Media_List.class);
		if (channel != null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", channel.getUrl());
			bundle.putString("videotype", channel.getVideoType2());
			bundle.putString("urlvideotype", channel.getUrlVideoType());
			bundle.putString("title", channel.getName());
			intent.putExtras(bundle);

			nameEn = channel.getNameEn();
System.out.println("nameEn : " + nameEn);
			container.addView(getLocalActivityManager()
					.startActivity("mediaList",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());

			TVStationExplorer.instance.channelTag = "Media_Channels";
		}
	}
	
	/**
	 * Passes btnName through the static Media_List.videotype1 rather than through the bundle. The
	 * static is assigned before the child starts so that the child sees it when it is created.
	 */
	public void gotoChannel(Channel channel,String btnName) {
		this.channel = channel;
		container.removeAllViews();
		Media_List.videotype1 = "";
		Media_List.videotype1 = btnName;
		System.out.println("--ssssss----"+btnName);
		Intent intent = new Intent(this, Media_List.class);
		if (channel != null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", channel.getUrl());
			bundle.putString("videotype", channel.getVideoType2());
			bundle.putString("urlvideotype", channel.getUrlVideoType());
			bundle.putString("title", channel.getName());
			intent.putExtras(bundle);
		}
		nameEn = channel.getNameEn();
		container.addView(getLocalActivityManager()
				.startActivity("mediaList",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());

		TVStationExplorer.instance.channelTag = "Media_Channels";
	}

	public void gotoIktv() {
		container.removeAllViews();
		Intent intent = new Intent(this, Iktv.class);
		container.addView(getLocalActivityManager()
				.startActivity("iktv",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	// 查看是否订购了梦tv
	public void isOrderDream() {
		// Works only for a logged-in user; otherwise the login view is shown and back is hidden.
		// The request carries the IMEI, the version and the current network type, and it runs on
		// executorService. A result of "no" is ignored, and only lists with more than one entry
		// are scanned.
		if (TVStationExplorer.login) {
			String url = "http://203.0.113.10/lntvclient/android/OrderManage"
					+ "?code=snowwolf"
					+ "&deviceId="
					+ Constant.IMEI
					+ "&version="
					+ Constant.Version
					+ "&apn="
					+ NetworkProber.getNet(TVStationExplorer.instance);
			System.out.println("----------------------订购接口" + url);
			executorService.submit(
					new HttpThread(TVStationExplorer.instance, url,
							new HttpThread.HttpListener() {
								@Override
								public void httpListener(String result) {
									if (!result.equals("no")) {
										List<HashMap<String, String>> data = JSONUtil
												.resolveJSON(result);
										if (data.size() > 1) {
											for (int i = 0; i < data.size(); i++) {
												String serviceId = data.get(i)
														.get("serviceId");
												System.out
														.println(i
																+ "----梦tv-"
																+ serviceId);
												// A match sends message 2 and ends the scan at once.
												// Message 3 is sent only when the final entry is
												// reached without a match. For example, with entries
												// [other, other], message 3 is sent at i == 1; with
												// [other, match], message 2 is sent at i == 1.
												if (serviceId
														.equals("8091004900")) {
													handler.sendEmptyMessage(2);
													return;
												}
												if (i == data.size() - 1
														&& !serviceId
																.equals("8091004900"))
													handler.sendEmptyMessage(3);
											}
										}
									}
								}
								@Override
								public void httpListener(String result, int tagId) {
								      Log.i("订购信息2：", result);
								}
							}));
		} else {
			TVStationExplorer.instance.showLogin();
			TVStationExplorer.instance.invisibleBack();
		}
	}

	// 去往梦tv
	public void gotoDreamTv(boolean isOrder) {
		// Launches another app's component in a new task and passes it the stored phone number
		// (empty if none is saved) and isOrder as "yes" or "no". If startActivity throws, for
		// example because that app is absent, an upgrade prompt through UpdateUtil is shown
		// instead.
		String isOr;
		if (isOrder) {
			isOr = "yes";
		} else {
			isOr = "no";
		}
		Intent itent = new Intent();
		itent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName comp = new ComponentName("com.chinasvc.bucphone",
				"com.chinasvc.bucphone.ui.welcomePage.WelcomeActivity");
		String phoneNum = getSharedPreferences("phoneNum", Context.MODE_PRIVATE)
				.getString("phoneNum", "");
		System.out.println("梦tv" + isOr);
		System.out.println("梦tv" + phoneNum);
		itent.putExtra("phoneNum", phoneNum);
		itent.putExtra("isOrder", isOr);
		itent.setComponent(comp);
		itent.setAction("android.intent.action.VIEW");
		try {
			startActivity(itent);
		} catch (Exception e) {
			UpdateUtil.AlertUpgrade(this, "", "",
					"http://update.partner.example/player_v3.apk");
		}
	}

	/**
	 * Dismisses the dialog most recently handed to gotoMediaInfo, if there is one.
	 */
	public void dismissDialog() {
		if (myDialog != null)
			myDialog.dismiss();
	}

	public void gotoMyOrderList() {
		container.removeAllViews();
		Intent intent = new Intent(this, My_Tab_Order.class);
		// Marks the order list as opened from this tab; it reuses the "mediaList" child id.
		intent.putExtra("isChannelGoto", "yes");
		container.addView(getLocalActivityManager()
				.startActivity("mediaList",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	public void gotoMediaInfo(final MediaInterface media, final AlertDialog myDialog) {
		// The dialog is stored first so that dismissDialog can close it later, even after the
		// request callback has run.
		this.myDialog = myDialog;
		// In the free section, any response that parses to an OrderVideo starts playback with no
		// dialog. In the paid path, isorder "yes" plays, "no" dismisses the dialog and opens the
		// order screen, and any other value is passed on to paySmallWo as the vac code.
		if (media.getChannel().equals("freesection")) { // 免费的
			String path = Constant.createFreeRequestPath(media);
			Log.d(TAG, "------RequestPath------------" + path);
			SingFinalBitmap.getfh().get(path, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					OrderVideo ordvideo = OrderVideoResolver.resolveVideo(t
							.toString());
					if (ordvideo != null) {
						gotoPlay(media, null);
					} else {
						Toast.makeText(Tab_Channels.this,
								getResources().getString(R.string.no_net_tips),
								3000).show();
					}
				}
			});

		} else {
			String path = Constant.createPayRequestPath(media);
			Log.d(TAG, "------RequestPath------------" + path);
			SingFinalBitmap.getfh().get(path, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {

					OrderVideo ordvideo = OrderVideoResolver
							.orderResolveVideo(t.toString());
					if (ordvideo != null) {
						if (ordvideo.getisorder().equals("yes")) {
							gotoPlay(media, myDialog);
						} else if (ordvideo.getisorder().equals("no")) {
							if (myDialog != null) {
								myDialog.dismiss();
							}
							jumpToOrder(ordvideo, media);
						} else {
							paySmallWo(ordvideo.getisorder(),
									String.valueOf(media.getId()),
									getPhoneInfo(TVStationExplorer.instance),
									"android", Constant.Version, media, myDialog);
						}
					} else {
						Toast.makeText(Tab_Channels.this,
								getResources().getString(R.string.no_net_tips),
								3000).show();
					}
					super.onSuccess(t);
				}
			});

		}
	}

	/**
	 * Returns the device id reported by TelephonyManager, which Android grants only with the
	 * phone-state permission. gotoMediaInfo passes it as the deviceToken argument.
	 */
	public static String getPhoneInfo(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getDeviceId();
	}

	private void paySmallWo(String vacCode, String videoId, String deviceToken,
			String imei, String version, final MediaInterface media,
			final AlertDialog myDialog) {
		// The request path is built by Constant.SmallWo from all five string arguments in the
		// order they are given here.
		String url = "http://203.0.113.10/lntvclient" + Constant.SmallWo(vacCode, videoId, deviceToken, imei, version);
		System.out.println("-----url------aa--" + url);
		SingFinalBitmap.getfh().get(url, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {
				try {
					// A missing "url", "resultCode", "vacCode", "money" or "orderid" key throws
					// JSONException. That exception is only printed, so the pay call never starts.
					JSONObject payObject = (JSONObject) new JSONTokener(t.toString()).nextValue();
					playUrl = payObject.getString("url");
					System.out.println("--xiaoWoPlayurl--"+payObject.get("url"));
					System.out.println("--orderid777ididididid--"+payObject.get("orderid"));
					System.out.println("---0000000000-"+media.getTitle());
					// Only resultCode "000" starts Pay.payChannel, using the server's vacCode,
					// money and orderid together with the media title. Any other code is only
					// logged.
					if (payObject.get("resultCode").equals("000")) {
						Pay.getInstance().payChannel(Tab_Channels.this,"示例视频台","示例传媒有限公司", payObject.getString("vacCode"), 
								media.getTitle(), payObject.getString("money"), payObject.getString("orderid"), new Pay.UnipayPayResultListener() {
									@Override
									public void PayResult(String data, int result, int extraCode, String message) {
										System.out.println("-result--"+result+"---"+extraCode);
										// Result 1 starts playback, while results 2 and 3 just
										// dismiss the dialog. Any other result does nothing.
										switch (result) {
										case 1:
											System.out.println("这个节目支付成功");
											gotoPlay(media, myDialog);
											break;

										case 2:
											System.out.println("支付失败");
											if (myDialog != null) {
												myDialog.dismiss();
											}
											break;
											
										case 3:
											System.out.println("支付取消");
											if (myDialog != null) {
												myDialog.dismiss();
											}
											break;
										}
									}
								});
					} else {
						System.out.println("生成订单失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

			@Override
			public void onLoading(long count, long current) {
				Log.e("xiaowo加载中。。。" + count, "加载中。。。" + count);
				Log.e("xiaowo加载中。。。" + current, "加载中。。。" + current);
				super.onLoading(count, current);
			}

		});
	}

	private void jumpToOrder(OrderVideo ordvideo, MediaInterface media) { // 跳转到订购界面
		// The media travels both in the static VideoOrder.orderMedia and in the bundle. It is
		// started with request code 1, which onActivityResult does not route to GotoPreview.
		Intent intent = new Intent(this, VideoOrder.class);
		VideoOrder.orderMedia = media;
		intent.putExtra("Uri", ordvideo.getplayurl());
		if (media != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(MEDIA_KEY, media);
			intent.putExtras(bundle);
		}

		intent.putExtra("products", ordvideo.getproducts());
		intent.putExtra("planinfo", ordvideo.getPlaninfo());
		intent.putExtra("playUrl", ordvideo.getplayurl());

		startActivityForResult(intent, 1);
	}

	private void gotoPlay(MediaInterface media, AlertDialog myDialog) {
		// getIntentType runs first and may set an empty channel to "tv". Launch is 1 only for
		// "live", so media with an empty channel becomes "tv" and gets launch 0.
		Intent intent = getIntentType(media);
		if (media != null) {
			Bundle bundle = new Bundle();
			if ("live".equals(media.getChannel()))
				bundle.putInt("launch", 1);
			else
				bundle.putInt("launch", 0);
			bundle.putSerializable(MEDIA_KEY, media);
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void gotoWoMovie(String url) {
		container.removeAllViews();
		Intent intent = new Intent(this, Womovie_web.class);
		// The url extra is added only when a url is given.
		if (url != null)
			intent.putExtra("url", url);
		container.addView(getLocalActivityManager()
				.startActivity("womovie",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	public void backtoMediaInfo(MediaInterface media) {
		container.removeAllViews();
		Intent intent = new Intent(this, MediaInfoSingle.class);
		if (media != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(MEDIA_KEY, media);
			intent.putExtras(bundle);
		}
		container.addView(getLocalActivityManager()
				.startActivity("mediaInfo",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	private Intent getIntentType(MediaInterface media) {

		// 没有频道时按电视处理
		if (TextUtils.isEmpty(media.getChannel()))
			media.setChannel("tv");
		Intent i = new Intent(this, PlayerMainActivity.class);
		return i;
	}

	private static void logVerbose(String method, String msg) {
		Log.v(TAG, method + "   " + msg);
	}

	private void logInfo(String s) {
		Log.i(TAG, s);
	}

	public void setMedia(MediaInterface media) {
		this.media = media;
	}

	public MediaInterface getMedia() {
		return media;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int gotoOrder(String products, String planinfo, String playUrl,
			MediaInterface media) { // 跳转到订购界面

		container.removeAllViews();
		Order.orderMedia = media;
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("playUrl", playUrl);
		intent.putExtra("planinfo", planinfo);
		intent.putExtra("products", products);
		System.out.println("playUrl------------------" + playUrl);
		System.out.println("planinfo------------------" + planinfo);
		System.out.println("products------------------" + products);

		container.addView(getLocalActivityManager()
				.startActivity("Order",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		return 112;

	}

	public void orderAfterPlay(OrderVideo ordvideo, MediaInterface media) { // 跳转到播放界面
		// Starts Media_play as a separate activity rather than embedding it, and sends the order's
		// play URL as both "Uri" and "playUrl". The extra fromFree is set to "1".
		Intent intent = new Intent(this, Media_play.class);
		Log.v(TAG, ordvideo.getplayurl());
		intent.putExtra("Uri", ordvideo.getplayurl());
		if (media != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(MEDIA_KEY, media);
			intent.putExtras(bundle);
		}
		intent.putExtra("fromFree", "1");
		intent.putExtra("products", ordvideo.getproducts());
		intent.putExtra("planinfo", ordvideo.getPlaninfo());
		intent.putExtra("playUrl", ordvideo.getplayurl());
		startActivity(intent);

	}

	public void gotoTestPlay(OrderVideo ordvideo, MediaInterface media) { // 跳转到播放界面
		// Same as orderAfterPlay except that fromFree is not set.
		Intent intent = new Intent(this, Media_play.class);
		Log.v(TAG, ordvideo.getplayurl());
		intent.putExtra("Uri", ordvideo.getplayurl());
		if (media != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(MEDIA_KEY, media);
			intent.putExtras(bundle);
		}

		intent.putExtra("products", ordvideo.getproducts());
		intent.putExtra("planinfo", ordvideo.getPlaninfo());
		intent.putExtra("playUrl", ordvideo.getplayurl());
		startActivity(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logInfo("onActivityResult");
		// isBack is cleared on every result, whatever the code. GotoPreview runs only for
		// RESULT_OK with request code 111. The result is always forwarded to
		// WeiboMethod.QqIsLogin.
		TVStationExplorer.isBack = false;
		if (resultCode == RESULT_OK) {
			logInfo("onActivityResult  OK");
			if (requestCode == 111)
				Constant.GotoPreview(this, data);
		}
		
		WeiboMethod.QqIsLogin(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fixed pool of five threads used by isOrderDream's HTTP calls. It is created when the
	 * activity is constructed.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

}
