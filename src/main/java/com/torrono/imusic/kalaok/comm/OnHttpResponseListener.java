/*
 * LightHttp's callbacks, run on its worker thread, with the response headers and the caller's tag
 * passed back.
 */
package com.torrono.imusic.kalaok.comm;

import org.apache.http.Header;

public interface OnHttpResponseListener
{
	void onException(int command, Exception e, Object tag);
	void onHttpRespondContent(int command, int code, String content, Header[] headers, Object tag);
}
