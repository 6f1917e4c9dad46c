/*
 * Builds an OrderVideo from a response string in two ways. orderResolveVideo relies on
 * JSONUtil.resolveJSON and reads only the first map. resolveVideo parses with org.json, trying a
 * single object first and falling back to the first element of an array. Both return null when
 * nothing usable is found.
 */
package com.cyvelix.mode;

import com.cyvelix.util.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderVideoResolver
{
	public OrderVideoResolver()
	{
		
	}
	public static OrderVideo orderResolveVideo(String res)
	{
		OrderVideo ordervideo = null;
		System.out.println("--------res:"+res);
		List<HashMap<String,String>> maps = JSONUtil.resolveJSON(res);
		// Only the first map is read; a missing key becomes a null field in the OrderVideo.
		if(maps.size()>0){
			HashMap<String, String> map= maps.get(0);
			if(map.size()>0)
			{
				

				String isorder=map.get("isorder");
				String status=map.get("status");
				String playurl=map.get("playurl");
				String products=map.get("products");
				String planinfo = map.get("planinfo");
				
				ordervideo = new OrderVideo(isorder,status,playurl,products,planinfo);
				
			}
		}	
		return ordervideo;
	}

	public static OrderVideo  resolveVideo(String res){
		OrderVideo ordervideo = null;
		//JSONObject
		try {
			JSONObject jsonObj = new JSONObject(res);
			// getString throws JSONException if any of the five keys is absent, which also sends
			// the flow on to the array attempt.
			String isorder = jsonObj.getString("isorder");
			String status = jsonObj.getString("status");
			String playurl = jsonObj.getString("playurl");
			String products = jsonObj.getString("products");
			String planinfo = jsonObj.getString("planinfo");
			ordervideo = new OrderVideo(isorder,status,playurl,products,planinfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
			//JSONArray
			try {
				JSONArray jsonArray = new JSONArray(res);
				// Throws JSONException for an empty array, which is caught below and leaves the
				// result null.
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				String isorder = jsonObj.getString("isorder");
				String status = jsonObj.getString("status");
				String playurl = jsonObj.getString("playurl");
				String products = jsonObj.getString("products");
				String planinfo = jsonObj.getString("planinfo");
				ordervideo = new OrderVideo(isorder,status,playurl,products,planinfo);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return ordervideo;
	}
}
