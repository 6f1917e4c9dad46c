/*
 * Fetches a billing service list from orderedURL into two shared static lists and asks
 * isBillingURL whether a service is billed for this device. getBilling clears both lists and then
 * appends an id and its name together for each kept entry. The getters hand out the live lists,
 * and the setters replace them outright. Both URLs start empty and must be assigned before either
 * network method runs.
 */
package com.cyvelix.billing;

import android.content.Context;
import android.util.Log;

import com.cyvelix.mode.VideoResolver;
import com.cyvelix.tv.Constant;
import com.cyvelix.util.GetUrl;
import com.cyvelix.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bconstant {

	public static String orderedURL = "";
	
	public static String isBillingURL = "";
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	
	public static final int WEIXIN = 0;
	public static final int FRAND = 1;
	
	
	public static final int SINGLE = 2;
	public static final int PAIKE = 1;
	
	
	public static final String RELATION = "";

	
	/**
	 * list_id[i] and list_name[i] describe the same service, because getBilling always appends to
	 * both lists in the same step.
	 */
	private static List<String> list_id = new ArrayList<String>();
	private static List<String> list_name = new ArrayList<String>();

	
	
	
	
	
	public static List<String> getList_id() {
		return list_id;
	}

	public static void setList_id(List<String> list_id) {
		Bconstant.list_id = list_id;
	}
	
	
	
	public static List<String> getList_name() {
		return list_name;
	}

	public static void setList_name(List<String> list_name) {
		Bconstant.list_name = list_name;
	}



	public static void getBilling(Context context){
		
	
		list_id.clear();;
		list_name.clear();;
		
		
		
		String result = GetUrl.doGet(context, orderedURL);

		if (result != null) {

			List hashmaplist = JSONUtil.resolveJSON(result);

			if (hashmaplist.size() > 1) {// 返回0或1的数据都忽略

				// Starts at 1, so the first parsed entry is always skipped; for example, three
				// entries yield at most two services.
				for (int i = 1; i < hashmaplist.size(); i++) {
					
					String serviceId = ((HashMap<String, String>) hashmaplist
							.get(i)).get("serviceId");
					
					Log.i("serviceId", serviceId);
					
					
					// Entries with this fixed id are left out of both lists.
					if(!serviceId.equals("0000000000")){
						
						list_id.add(serviceId);
						
						String serviceName = ((HashMap<String, String>) hashmaplist
								.get(i)).get("serviceName");

						
						list_name.add(serviceName);
						
						
						Log.i("serviceName", serviceName);
						
					}
					
					
					
				}

			}

		}
		
		
		
		
		
	}
	
	
	
	
	
	
	public static boolean isBilling(Context context,String serviceId){
		
		
		
		// Only the exact string "true" from VideoResolver counts as billed; a null response or any
		// other value returns false.
		String result = GetUrl.doGet(context, isBillingURL+serviceId+"&deviceId"+Constant.IMEI);

		if (result != null) {

			String istrue = VideoResolver.resolveResult(result, "");
			
			if(istrue!=null&&istrue.equals("true")){
				
				
				return true;
				
			}
			
			

		}
		
		
		return false;
		
		
	}
	
	
	/***
	 * 打印
	 * @param message
	 */
	public static void ii(String message) {
		Log.i("Bconstant", message);
	}
	
}
