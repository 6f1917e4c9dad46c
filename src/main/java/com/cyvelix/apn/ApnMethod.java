/*
 * Decides, before a "live" channel plays, whether mobile data must go through a WAP access point,
 * and switches to one when it can. whetherChangeApn is the entry point. When isNeedChangeApn is
 * set and the subscriber ID starts with 46001, it checks the preferred APN and the Wi-Fi state. It
 * then turns Wi-Fi off and, below major version 4, finds or inserts a 3gwap row and makes it
 * preferred through the telephony carriers provider. On newer releases it instead shows a dialog
 * leading to the APN settings screen.
 */
package com.cyvelix.apn;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.tv.TVStationExplorer;

/*
 * 描述：加入wap网络类，必要时切换到联通3gwap接入点
 */
public class ApnMethod {

	/**
	 * Gate for the whole check: while false, whetherChangeApn returns true for every media item
	 * without touching networking.
	 */
	public static boolean isNeedChangeApn = false;
	public static Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Returns true to let playback go on; returns false when the subscriber ID does not match,
	 * when no WAP row could be found or made preferred, or after showing the settings dialog,
	 * which is asynchronous and so cannot report back.
	 */
	public static boolean whetherChangeApn(MediaInterface media, Context context) {

		boolean result = true;
		// getChannel() must not return null here, or equals throws.
		if(media.getChannel().equals("live")){
			if (isNeedChangeApn) {// 是否需要转换到wap
				boolean isLiantong = getUserType(context);
				if (isLiantong) {
					boolean setdefault = whetherDefaultApnIsWap(context);
					// isWifi为true表示wifi已关闭
					boolean isWifi = getWifiStatues(context);
					Log.i("ApnMethod", "wifi statues" + isWifi);
					// isWifi is true when Wi-Fi is off, so this branch means nothing needs
					// changing.
					if (setdefault && isWifi) {// 1.当前为联通用户，3gwap是默认apn，wifi已关闭
						return result;

					} else {
						if (setdefault) {// 2.当前为联通用户，3gwap是默认apn，wifi开着，关闭之
							closeWifi(context);
							return result;
						} else {// 3. 动态 apn
							boolean isGinger = getSystemVersion();
							if (isGinger) {
								// 1.转换apn需要判断wifi
								if (!isWifi) {// wifi开着，关闭之
									closeWifi(context);
								}
								// 2.判断是否有3gwap的apn存在
								int wapId = -1;// _id of the apn
								boolean isExist = whetherWapApnExisted(context);
								if (!isExist) {
									wapId = addWapApn(context);
								} else {
									wapId = getWapApnId(context);
								}
								// wapId stays -1 when the insert failed or the query found no row,
								// which falls through to return false.
								if (wapId != -1) {
									boolean isSet = setDefaultApn(wapId,
											context);// set Default apn
									if (isSet) {// true 设置成功，继续
										return result;
									}
								}
							} else {
								// 目前情况，允许APN页面设置
								gotoEditApn(isWifi, context);

							}

						}

					}
				}
				result = false;
			}
		}
		

		return result;
	}

	/**
	 * Inverted sense: returns true when Wi-Fi is disabled.
	 */
	private static boolean getWifiStatues(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return !wifiManager.isWifiEnabled() ? true : false;
	}

	/**
	 * 
	 * 只管联通版本
	 * 
	 */
	private static boolean whetherDefaultApnIsWap(Context context) {

		String defaultApn = "";
		// Only the first row of the preferred-APN view is read; with no row defaultApn stays empty
		// and the method returns false. Lowercasing lets "3GWAP" match too.
		Cursor mCursor = context.getContentResolver().query(PREFERRED_APN_URI,
				null, null, null, null);

		if (mCursor != null && mCursor.moveToNext()) {
			defaultApn = mCursor.getString(mCursor.getColumnIndex("apn"))
					.toLowerCase();

		}
		if (defaultApn.equals("3gwap")) {

			Log.i("ApnMethod", "default is 3gwap");
			return true;

		} else {

			Log.i("ApnMethod", "default is not 3gwap");
			return false;
		}

	}

	private static void closeWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);

	}

	/**
	 * Compares only the major part of the release string: "2.3.7" gives 2 and returns true, "4.1"
	 * gives 4 and returns false. An unparseable release leaves -1, which also returns true.
	 */
	private static boolean getSystemVersion() {
		boolean is21Version = false;// 版本号小于4时为true

		String version = android.os.Build.VERSION.RELEASE;
		int dotIndex = version.indexOf(".");
		if (dotIndex >= 0) {
			version = version.substring(0, dotIndex);
		}
		Log.i("ApnMethod", "version : " + version);
		int versionCode = -1;
		try {
			versionCode = Integer.parseInt(version);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		if (versionCode < 4) {
			is21Version = true;
		}
		return is21Version;
	}

	/**
	 * 
	 * @return 第一条wap接入点为3gwap或uniwap时返回true，否则返回false
	 */
	public static boolean whetherWapApnExisted(Context context) {
		int wapApnId = -1;

		Cursor mCursor = context.getContentResolver().query(APN_LIST_URI,
				new String[] { "_id", "name", "apn", "type" },
				"apn like '%wap%'", null, null);

		if (mCursor != null && mCursor.moveToNext()) {
			wapApnId = mCursor
					.getShort(mCursor.getColumnIndex("_id"));
			
			String name = mCursor.getString(mCursor.getColumnIndex("name"));
			String apn = mCursor.getString(mCursor.getColumnIndex("apn"));
			String type = mCursor.getString(mCursor.getColumnIndex("type"));
			Log.i("ApnMethod", "name:" + name + "apn:" + apn + "type:" + type);
			if(apn.equalsIgnoreCase("3gwap")||apn.equalsIgnoreCase("uniwap")){
				Log.i("ApnMethod", "IsWapApnExisted : " + wapApnId+ "and name :"+name);
				return true;
			}

		}

		Log.i("ApnMethod", "IsWapApnExisted : " + wapApnId);
		return false;

	}

	/**
	 * Returns the _id of the first row whose apn contains "wap", or -1 when there is none or the
	 * query returns null.
	 */
	private static int getWapApnId(Context context) {
		int wapApnId = -1;
		Cursor mCursor = context.getContentResolver().query(APN_LIST_URI,
				new String[] { "_id" }, "apn like '%wap%'", null, null);
		if (mCursor != null) {
			if (mCursor.moveToNext()) {
				wapApnId = mCursor.getInt(mCursor.getColumnIndex("_id"));
			}
			mCursor.close();
		}
		return wapApnId;
	}

	/**
	 * The SIM operator string is split after its third character, so "12345" gives mcc "123" and
	 * mnc "45"; a string shorter than three characters throws. Returns the new row's _id, or -1
	 * when insert returns null or throws SQLException.
	 */
	public static int addWapApn(Context context) {

		int wapApnId = -1;
		TelephonyManager iPhoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String s = iPhoneManager.getSimOperator();
		final ContentResolver resolver = context.getContentResolver();
		final ContentValues values = new ContentValues();

		values.put("name", "north_tv_wap");
		values.put("apn", "3gwap");
		values.put("type", "wap");
		values.put("numeric", s);
		values.put("mcc", s.substring(0, 3));
		Log.i("mcc", s.substring(0, 3));
		values.put("mnc", s.substring(3, s.length()));
		Log.i("mnc", s.substring(3, s.length()));
		values.put("proxy", "010.000.000.172");
		values.put("port", "80");
		values.put("mmsproxy", "");
		values.put("mmsport", "");
		values.put("user", "");
		values.put("server", "");
		values.put("password", "");
		values.put("mmsc", "");

		Cursor c = null;
		try {
			Uri newRow = resolver.insert(APN_LIST_URI, values);
			if (newRow != null) {
				c = resolver.query(newRow, null, null, null, null);
				final int idIndex = c.getColumnIndex("_id");
				c.moveToFirst();
				final long id = c.getShort(idIndex);

				wapApnId = (int) id;
				Log.i("Robert", "New ID: " + id + ": Inserting new APN succeeded!");
				
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}

		if (c != null) {
			c.close();
		}

		return wapApnId;

	}

	/**
	 * 
	 * @return 最终确认是否默认的wap
	 */
	public static boolean setDefaultApn(int wapApnId, Context context) {
		boolean res = false;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// The provider picks the preferred APN from the apn_id written to the preferapn row.
		values.put("apn_id", wapApnId);
		try {
			resolver.update(PREFERRED_APN_URI, values, null, null);
			// res becomes true whenever the query returns a cursor, whatever number of rows it
			// holds.
			Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {
					"name", "apn" }, "_id=" + wapApnId, null, null);
			if (c != null) {
				res = true;
				c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * 提示用户关闭Wi-Fi并打开APN设置界面
	 */
	private static void gotoEditApn(final boolean isWifi,
			final Context context) {
		// The dialog is built on TVStationExplorer.instance, so that activity must exist when this
		// runs. Wi-Fi is closed only if it was on (isWifi false); the negative button just
		// dismisses.
		new AlertDialog.Builder(
				TVStationExplorer.instance).setTitle("温馨提示:")
				.setMessage("\t\t目前，观看直播需要用户关闭Wi-Fi并切换为wap接入点方式。")
				.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!isWifi) {
							closeWifi(context);
						}
						Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
						context.startActivity(intent);

					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * 判断是否为联通用户（IMSI以46001开头）
	 */
	private static boolean getUserType(Context context) {
		boolean is3Gwap = false;
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telManager.getSubscriberId();
		// A null subscriber ID, for example with no SIM, gives false.
		if (subscriberId != null && subscriberId.startsWith("46001")) {
			Log.i("ApnMethod", "是联通用户");
			is3Gwap = true;
		}

		return is3Gwap;
	}

}
