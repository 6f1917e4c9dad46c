/*
 * Keeps one JSON object of string values, keyed by trimmed names, mirrored to a single text file.
 * The object is read from the file once, when getInstance first builds the singleton. Each addData
 * or removeData changes it in memory and then rewrites the whole file through saveJObject, while
 * getData only reads memory. packageArrayToJson and getArrayFromJson turn string lists into a
 * {"array":[...]} text, and back, so a list can be stored as one value.
 */
package com.torrono.imusic.kalaok.util;

import com.torrono.imusic.kalaok.controller.AppTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLocalCache {

	private static final String J_PATH = "Json_cache.dat";

	public static final String KEY_CRBT_REC = "crtb_rec";
	public static final String KEY_RECORD_REC = "record_rec";
	public static final String KEY_HOME_HOT = "home_hot";
	public static final String KEY_HOME_NEW = "home_new";
	public static final String KEY_HOME_REC = "home_rec";
	public static final String KEY_SPECIAL_LIS = "special_lis";

	public static final String KEY_PLAY_MODE = "play_mode";

	/**
	 * The path is fixed when the single instance is created.
	 */
	private String JPath = (HomeConstant.getRecordDir() + "/" + J_PATH);

	private JSONObject mJObject;

	private static JsonLocalCache mInstance;

	private JsonLocalCache() {
		loadAllData();
	}

	public static JsonLocalCache getInstance() {
		// Created lazily on first use; later calls return the same object, so the file is read
		// only once.
		if (mInstance == null) {
			mInstance = new JsonLocalCache();
		}
		return mInstance;
	}

	private void loadAllData() {
		String d = CommonTools.loadTextfile(JPath);
		// An empty or unreadable file, or text that fails to parse, leaves mJObject null; the next
		// addData then starts from an empty object, and its save replaces the file.
		if (!AppTools.isNull(d)) {
			if (mJObject != null) {
				mJObject = null;
			}
			try {
				mJObject = new JSONObject(d);
			} catch (JSONException e) {
				mJObject = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注意，所有的对象key全部会处理成trim
	 * 
	 * @param key
	 * @param data
	 */
	public void addData(String key, String data) {
		if (key != null && data != null) {
			try {
				key = key.trim();
				data = data.trim();
				if (mJObject == null) {
					mJObject = new JSONObject();
				}
				// Removing first means a repeated key simply replaces the old value.
				mJObject.remove(key);
				mJObject.put(key, data);

				saveJObject(mJObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 删除指定key的json数据
	 * 
	 * @param key
	 */
	public void removeData(String key) {
		if (key != null) {
			if (mJObject == null) {
				mJObject = new JSONObject();
			}
			// The key is used as given, without trimming.
			mJObject.remove(key);
			saveJObject(mJObject);
		}

	}

	/**
	 * 将字符串列表打包成 {"array":[...]} 形式的json
	 * 
	 * @param json
	 * @return
	 */
	public String packageArrayToJson(ArrayList<String> json) {
		String data = null;
		if (json != null) {
			JSONObject ob_data = new JSONObject();
			JSONArray sArray = new JSONArray();
			int len = json.size();
			for (int i = 0; i < len; i++) {
				sArray.put(json.get(i));
			}
			try {
				ob_data.put("array", sArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null list gives null; an empty one gives {"array":[]}.
			data = ob_data.toString();
		}
		return data;
	}

	/**
	 * 从 {"array":[...]} 形式的json中取出字符串列表
	 * 
	 * @param arrayString
	 * @return
	 */
	public ArrayList<String> getArrayFromJson(String arrayString) {
		ArrayList<String> array = null;
		if (arrayString != null) {
			array = new ArrayList<String>();
			JSONObject oj;
			try {
				oj = new JSONObject(arrayString);
				JSONArray jar = oj.optJSONArray("array");
				if (jar != null) {
					int len = jar.length();
					for (int i = 0; i < len; i++) {
						array.add(jar.optString(i));
					}
				}
			} catch (JSONException e) {
				// Text that is not JSON gives null, while valid JSON without an "array" entry
				// gives an empty list.
				array = null;
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 获取缓存数据
	 * 
	 * @param key
	 * @return
	 */
	public String getData(String key) {
		String data = null;
		if (key != null) {
			key = key.trim();
			if (mJObject != null) {
				// org.json optString returns an empty string for a missing key, so a loaded cache
				// gives "" and an unloaded one gives null.
				data = mJObject.optString(key);
			}
			if (data != null) {
				data = data.trim();
			}
		}

		return data;
	}

	private void saveJObject(JSONObject object) {
		if (object != null) {
			String content = object.toString();
			CommonTools.saveTextfile(JPath, content);
		}
	}

}
