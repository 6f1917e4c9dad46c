package com.cyvelix.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyvelix.net.ServerAddress;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the unread message count. Every change is announced with
 * ACTION_MESSAGE_CHANGED.
 */
public class MessageManager {
	
	public static final int PAGE_SIZE = 10;
	public static final String HOST = "http://203.0.113.6/iosmsginteface/";
	public static final String URL_SAVEDEVICETOKEN = HOST + "pushmsg_saveDeviceTokenWithAnd.do";
	public static final String URL = HOST + "messagemanage_";

	public static final String URL_LIST = URL + "searchMessageList.do?";
	public static final String URL_CLICK = URL + "searchMessage.do?";
	public static final String URL_DELETE = URL + "deleteMessage.do?";
	
	//推送消息
	public static final String URL_UNDEALCOUNT = URL + "getAllUndealCounts.do?";
	public static final String URL_MARKREAD= URL + "setupMessageStatus.do?";
	public static final String URL_VIDEOINFO = HOST +"pushmsg_videoInfo.do?id=";
	
	public static final String ACTION_MESSAGE_CHANGED = "com.cyvelix.tv.MESSAGE_CHANGED";
	
	public static MessageManager _instance;
	
	private MessageManager(){}
	
	public static int UNREAD_COUNT = 0;
	
	/**
	 * Created lazily on the first call.
	 */
	public static MessageManager getInstance(){
			if(_instance == null){
				_instance = new MessageManager();
			}
		return _instance;
	}
	
	/**
	 * Always starts with devicetoken. Entries are appended as given, without URL encoding, in
	 * HashMap order. Example: {pmid=42} → "devicetoken=<IMEI>&pmid=42".
	 */
	public static String getParams(Map<String, String> params){
		StringBuilder  paramsString = new StringBuilder();
		paramsString.append("devicetoken=").append(Constant.IMEI);
		if(params != null){
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry<String,String> entry = iter.next(); 
				paramsString.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return paramsString.toString();
	}
	
	
	//推送消息
	public void initUndealCount() {
		// what 0 sends the reply to the undealcounts parser in mHandler.
		Message msg = mHandler.obtainMessage(0);
		msg.obj = URL_UNDEALCOUNT + MessageManager.getParams(null);
		sendRequest(msg);
	}
	public void setMessageRead(String pmid) {
		System.out.println("mid"+pmid);
		// A null or empty id sends no request.
		if(pmid==null||pmid.length()==0) return ;
		// what 1 ignores the reply body and lowers UNREAD_COUNT by one.
		Message msg = mHandler.obtainMessage(1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pmid", pmid);
		msg.obj = URL_MARKREAD + MessageManager.getParams(params);
		sendRequest(msg);
	}
	/**
	 * msg.obj holds the URL going in and is replaced by the response body. Only HTTP 200 replies
	 * reach mHandler; any other status drops the message.
	 */
	private void sendRequest(final Message msg){
		AQuery aq = new AQuery(AQUtility.getContext());
		msg.obj = ServerAddress.rewrite(msg.obj.toString());
		aq.ajax(msg.obj.toString(), String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status){
				if(status.getCode()==200){
					msg.obj = object;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	public void saveDeviceToken(){
		AQuery aq = new AQuery(AQUtility.getContext());
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("vo.token", Constant.IMEI);
		params.put("vo.phoneNum", getPhoneNumber());
		aq.ajax(ServerAddress.rewrite(URL_SAVEDEVICETOKEN), params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object,AjaxStatus status){
				System.out.println("saveDeviceToken code:" + status.getCode() + "--" + status.getMessage());
			}
		});
	}
	private String getPhoneNumber(){
		TelephonyManager tm = (TelephonyManager)AQUtility.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null ? tm.getLine1Number(): "";
	}
	/**
	 * A field initializer, so it binds to the looper of the thread that first calls getInstance.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					try {
						System.out.println("------undealcounts----------"+msg.obj.toString());
						JSONObject jo = new JSONObject(msg.obj.toString());
						String countString = jo.getString("undealcounts");
						if(countString!=null&&countString.length()>0){
							UNREAD_COUNT = Integer.parseInt(countString);
							Intent intent = new Intent(MessageManager.ACTION_MESSAGE_CHANGED);
							AQUtility.getContext().sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				
				case 1:
			        sendBroadcast(AQUtility.getContext(),-1);
					break;
					default:
						System.out.println("handled message what:" + msg.what);
				}
			return false;
			}
		});

	/**
	 * num 0 resets the count. Any other value is added, so -1 decrements: 3 → 2. The count can
	 * drop below zero; the receiver then hides the badge.
	 */
	public void sendBroadcast(Context context,int num) {
		
		Intent intent2 = new Intent(MessageManager.ACTION_MESSAGE_CHANGED);
		if(num==0)
		    MessageManager.UNREAD_COUNT=0;
		else
			MessageManager.UNREAD_COUNT += num;
		context.sendBroadcast(intent2);
	}
	/**
	 * Rebroadcasts without changing the count.
	 */
	public void sendBroadcast1(Context context,int num) {
		Intent intent2 = new Intent(MessageManager.ACTION_MESSAGE_CHANGED);
		context.sendBroadcast(intent2);
	}
	
	/**
	 * Shows the badge only for a positive count.
	 */
	private class MessageChangedReceiver extends BroadcastReceiver{
		private TextView mTextView;
		public MessageChangedReceiver(TextView textView){
			mTextView = textView;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(MessageManager.ACTION_MESSAGE_CHANGED)){
				if(mTextView!= null){
					mTextView.setText(String.valueOf(MessageManager.UNREAD_COUNT));
					if(MessageManager.UNREAD_COUNT>0){
						mTextView.setVisibility(View.VISIBLE);
					}else{
						mTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}
	
	/**
	 * Only the latest registration is kept, and uegisterReceiver releases that one, so
	 * register/unregister pairs must not overlap.
	 */
	BroadcastReceiver receiver;
	public void registerReceiver(Context context,TextView messageCount){
		receiver = new MessageChangedReceiver(messageCount);
		IntentFilter filter = new IntentFilter(ACTION_MESSAGE_CHANGED);
		context.registerReceiver(receiver, filter);
		try {
			
			// The badge is set at once only when the count is positive; otherwise its visibility
			// is left as the layout defines it.
			if(UNREAD_COUNT>0){
				messageCount.setText(String.valueOf(UNREAD_COUNT));
				messageCount.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {}
		
	}
	
	public void uegisterReceiver(Context context,TextView messageCount){
		context.unregisterReceiver(receiver);
	}
}
