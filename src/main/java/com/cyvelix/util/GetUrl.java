/*
 * Performs a blocking HTTP GET on the calling thread and returns the body as text. The string "no"
 * stands for every failure. It checks connectivity through netlink, applies a proxy when one is
 * reported, and rewrites the URL through ServerAddress. The client is shut down after each
 * request.
 */
package com.cyvelix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvelix.net.netlink;
import com.cyvelix.net.ServerAddress;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetUrl {

	public static String doGet(Context context, String url) {
		Log.v("request:", url);
		String str_response = null;
		if (netlink.is_have_net(context)) {
			HttpClient httpclient = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the read timeout are 10 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpHost proxy = netlink.get_httpClient_host(context);
				if (proxy != null) {
					httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
				httpclient = new DefaultHttpClient(httpParameters);
				url = ServerAddress.rewrite(url);
				HttpGet request = new HttpGet(url);
				HttpResponse response = httpclient.execute(request);
				// Only status 200 yields a body; any other status leaves the response null.
				if (response.getStatusLine().getStatusCode() == 200) {
					System.out.println("isDeletOne" + " ============ " + url
							+ "==============" + str_response);
					// The body is decoded as GB2312 whatever charset the server declares.
					str_response = EntityUtils.toString(response.getEntity(),"GB2312");
				}
			} catch (Exception e) {

			} finally {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
			// An empty body and the literal text "null" are both folded into "no", so callers test
			// a single sentinel.
			if (TextUtils.isEmpty(str_response) || str_response.equals("null")) {
				str_response = "no";
			}
			Log.v("GetUrl-response:", str_response);
		} else {
			str_response = "no";
		}
		return str_response;
	}

	public static void handlerHttpError() {
	}

}
