/*
 * Performs one blocking HTTP GET and returns the body decoded as GB2312, or the string "no" when
 * there is no network, the request throws, the status is not 200, or the body is empty or the
 * literal "null". The URL is first passed through ServerAddress.rewrite, and a proxy from netlink
 * is used when one is configured. Each call builds its own client and shuts it down, so calls
 * share no connection state.
 */
package com.cyvelix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvelix.net.netlink;
import com.cyvelix.net.ServerAddress;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class OrderGetUrl {
	public static String orderDoGet(Context context, String strUrl) {
		Log.v("request:", strUrl);
		String response = null;
		if (!netlink.is_have_net(context)) {
			response = "no";
		} else {
			HttpClient httpClient = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				// Both the connect and the read timeouts are 10 seconds, which bounds how long a
				// call can block.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpHost host = netlink.get_httpClient_host(context);
				if (host != null) {
					httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
				}
				httpClient = new DefaultHttpClient(httpParameters);
				strUrl = ServerAddress.rewrite(strUrl);
				HttpGet httpget = new HttpGet(strUrl);
				HttpResponse res = httpClient.execute(httpget);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// A status other than 200 leaves response null, which becomes "no" below.
					response = EntityUtils.toString(res.getEntity(), "GB2312");
				}
			} catch (Exception e) {
				// a failed request is reported as "no" below
			} finally {
				if (httpClient != null) {
					// The client is created for this call only, so its connections are released
					// here.
					httpClient.getConnectionManager().shutdown();
				}
			}
			// Callers that had network therefore get either a real body or the single marker "no",
			// never null.
			if (TextUtils.isEmpty(response)||response.equals("null")) {
				response = "no";
			}
			Log.v("OrderGetUrl---------response:", response);
		}
		return response;
	}

	public static void handlerHttpError() {

	}
}
