/*
 * Sends a form POST with Apache HttpClient, building a fresh client for each call with 10-second
 * connect and read timeouts and shutting it down afterwards.
 */
package com.cyvelix.util;

import android.util.Log;

import com.cyvelix.net.ServerAddress;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * POSTs the params as a form and returns the body, decoded as GB2312 like the other portal
	 * fetchers. Returns null on a non-200 status or any failure.
	 */
	public static String postRequest(String url, List<NameValuePair> params) {
		Log.v("request:", url);
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Both values are milliseconds: 10 seconds to connect and 10 seconds of silence while
			// reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost request = new HttpPost(ServerAddress.rewrite(url));
			// The form fields are URL-encoded as UTF-8, while the reply body is read as GB2312.
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is read in full here, before finally shuts the connection manager down.
				return EntityUtils.toString(response.getEntity(), "GB2312");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				// This runs after the return above as well, so every call that built a client also
				// releases it.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
}
