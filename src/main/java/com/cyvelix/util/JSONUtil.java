/*
 * Parses the whole text as one JSONArray, skips any element that is not an object, and copies each
 * object's keys with their values turned into strings.
 */
package com.cyvelix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Reads a portal reply, a JSON array of objects, into one map per object. Every value comes
	 * back as text: JSON null as "null", a nested array or object as its JSON text. A reply that
	 * is not an array gives an empty list, never null.
	 */
	public static List<HashMap<String, String>> resolveJSON(String json) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for numbers, strings or nulls in the array, so such
				// elements add no map.
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, obj.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
