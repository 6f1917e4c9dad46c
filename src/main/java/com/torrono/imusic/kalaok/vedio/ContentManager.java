/*
 * Fetches details of one content item by its numeric ID from the content-manager service's
 * querycontentinfo operation, asking for a JSON reply.
 */
package com.torrono.imusic.kalaok.vedio;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentManager {
	/**
	 * The int ID is sent as its decimal text in the single contentID parameter.
	 */
	public String queryContentInfo(int contentID) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("contentID", String.valueOf(contentID)));
		return HttpUtils.httpGetTool(nvps, RestUrlPath.CONTENTMANAGER_URL, "querycontentinfo", RestUrlPath.RETURN_TYPE_JSON);
	}
}
