/*
 * Stores one string per key in the private home_cache preferences, overwriting any earlier value
 * under the same key.
 */
package com.cyvelix.home;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首页数据缓存：按key保存到SharedPreferences("home_cache")。
 */
public class HomeCacheSave {

	private static final String PREFS_NAME = "home_cache";

	public static void saveCacheByKey(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}
}
