/*
 * Looks up the phone number tied to an IMSI through the DEP service's findphonenumberbyimsi
 * operation, requesting XML.
 */
package com.torrono.imusic.kalaok.vedio;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DEPManager {
	/**
	 * Static, unlike ContentManager's method, so no instance is needed; imsi is the only parameter
	 * sent.
	 */
	public static String findPhoneNumberByIMSI(String imsi) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("imsi", imsi));
		return HttpUtils.httpGetTool(nvps, RestUrlPath.DEP_URL, "findphonenumberbyimsi", RestUrlPath.RETURN_TYPE_XML);
	}
}
