/*
 * Receiver that shows a toast whenever it runs while neither Wi-Fi nor mobile data is connected.
 * It ignores the intent's contents, so every broadcast it is registered for triggers the same
 * check.
 */
package com.torrono.imusic.kalaok.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppNetStatusListenerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isNetOn(context)) {
			Toast.makeText(context, "卡拉OK网络连接断开,请检查网络", 1000).show();
		}
	}

	/**
	 * Returns true if either the Wi-Fi or the mobile network reports connected; any other network
	 * type, such as Ethernet, counts as off here.
	 */
	protected boolean isNetOn(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 设备可能不支持某种网络类型，此时返回 null
		return ((wifiNetInfo != null && wifiNetInfo.isConnected())
				|| (mobileNetInfo != null && mobileNetInfo.isConnected()));
	}

}
