/*
 * Callback pair for a command's outcome: either an exception, or a status code with body text.
 */
package com.torrono.imusic.kalaok.comm;

public interface OnHttpPostListener
{
	void onException(int command, Exception e);
	void onHttpRespondContent(int command, int code, String content);
}
