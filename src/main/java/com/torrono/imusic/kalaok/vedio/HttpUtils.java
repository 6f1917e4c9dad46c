/*
 * Builds a URL from Configuration.BASEURL and the given path parts, appends the parameters as an
 * encoded query, and runs a blocking GET with a fresh Apache HTTP client.
 */
package com.torrono.imusic.kalaok.vedio;

import com.cyvelix.net.ServerAddress;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GET on the open API: Configuration.BASEURL + service path + method + return-type suffix, with
 * the parameters as the query.
 */
public class HttpUtils {

	/**
	 * Returns the reply body (UTF-8), or null when the request fails or the reply is not 200.
	 */
	public static String httpGetTool(List<NameValuePair> params, String servicePath, String method, String returnType) {
		String url = Configuration.BASEURL + servicePath + method + returnType;
		if (params != null && !params.isEmpty()) {
			// Names and values are URL-encoded as UTF-8 and joined with "&"; null or empty params
			// leave the URL without "?".
			url += "?" + URLEncodedUtils.format(params, "UTF-8");
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(ServerAddress.rewrite(url));
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Every call makes its own client, so shutting down its connection manager here
			// releases that call's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
