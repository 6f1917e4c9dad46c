/*
 * Classifies the current connection from the active NetworkInfo. Wifi is detected by
 * AppTools.isWifi, and on mobile the lower-cased APN name from getExtraInfo decides between wap
 * and net. A missing connectivity service or no active network gives empty results.
 */
package com.cyvelix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrono.imusic.kalaok.controller.AppTools;

/**
 * 网络类型探测：给请求地址带上的APN名称，以及wifi/wap/net的判断。
 */
public class NetworkProber {

	private static NetworkInfo active(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or no network is active; both callers below treat null
		// as offline.
		return con == null ? null : con.getActiveNetworkInfo();
	}

	/**
	 * True when the active network is wifi.
	 */
	public static boolean isWifi(Context context) {
		return AppTools.isWifi(context);
	}

	/**
	 * The value of the apn parameter: "Wi-fi" on wifi, else the mobile APN name (e.g. 3gwap,
	 * 3gnet), else "".
	 */
	public static String getNet(Context context) {
		if (isWifi(context)) {
			return "Wi-fi";
		}
		NetworkInfo info = active(context);
		String apn = info == null ? null : info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase();
	}

	/**
	 * "WIFI" on wifi, "WAP" on a wap APN, "NET" on any other mobile network, "" without network.
	 */
	public static String checkNetworkType(Context context) {
		if (isWifi(context)) {
			return "WIFI";
		}
		if (active(context) == null) {
			return "";
		}
		// An APN reported as "3GWAP" becomes "3gwap" and gives "WAP", while "3gnet" gives "NET".
		return getNet(context).contains("wap") ? "WAP" : "NET";
	}
}
