/*
 * Runs one GET request on its own thread and hands the text result to an HttpListener. The request
 * mirrors GetUrl but uses 15-second timeouts, and it calls Constant.handlIPerr when there is no
 * network or an I/O error occurs. Every failure yields "no". stopThread suppresses the callback
 * but does not undo the request.
 */
package com.cyvelix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvelix.net.netlink;
import com.cyvelix.tv.Constant;
import com.cyvelix.net.ServerAddress;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpThread extends Thread{
	
	private Context context;
	private String url=null;
	private HttpListener listener;
	/**
	 * -1 means no tag, and run uses the one-argument callback while tagID is negative.
	 */
	private int tagID=-1;
	private boolean isStop=false;
	
	/**
	 * Implementers must provide both methods, although each thread calls only the one that its
	 * tagID selects.
	 */
	public interface HttpListener{
		void httpListener(String result);
		void httpListener(String result,int tagID);
	} 
	
	public HttpThread(Context context,String url, HttpListener listener){
		this.url = url;
		logVerbose("HttpThread", this.url);
		this.listener = listener;
		this.context = context;
	}
	
	public HttpThread(Context context,String url,int tagID, HttpListener listener)
	{
		this.url = url;
		logVerbose("HttpThread", this.url);
		this.tagID = tagID;
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	public void run() {
		String str = doGet(url);
		// The listener runs on this background thread, not on the UI thread.
		if (!isStop) {
			if (tagID<0) {
				listener.httpListener(str);
			}else{
				listener.httpListener(str, tagID);
			}
		}
		
	}
	
	public void stopThread()
	{
		// The flag is set before interrupting, so a request that still completes delivers nothing.
		isStop = true;
		interrupt(); 
	} 

	public String doGet(String url) {
		String str_response = null;		
		if (netlink.is_have_net(context)) {
			HttpClient httpclient = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				HttpHost proxy = netlink.get_httpClient_host(context);
				if (proxy != null) { 
					httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
				httpclient = new DefaultHttpClient(httpParameters);
				// The log line below prints this rewritten URL, not the one passed in.
				url = ServerAddress.rewrite(url);
				HttpGet request = new HttpGet(url);
				HttpResponse response = httpclient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					str_response = EntityUtils.toString(response.getEntity(),"GB2312");
				}
			} catch (ClientProtocolException e) {
				
			} catch (ParseException e) {
				
			} catch (IOException e) {
				// Only IOException reports the IP error; protocol and parse errors fall through
				// quietly to the "no" result.
				Constant.handlIPerr(context);
			} finally {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
			if (TextUtils.isEmpty(str_response) || str_response.equals("null")) {
				str_response = "no";
			}
			Log.v("HttpThread-response",url+":url---------"+ str_response);
		} else {
			Constant.handlIPerr(context);
			str_response = "no";
		}
		
		return str_response;
	}
	
	
	/**
	 * Tag becomes part of the message text, while the log tag itself is always "HttpThread".
	 */
	private void logVerbose(String Tag,String Text)
	{
		Log.v("HttpThread", Tag+"   "+Text);
	}
 
}
