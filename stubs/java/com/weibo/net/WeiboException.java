// Stand-in for the old Sina weibo SDK's WeiboException: a request the weibo server refused.
package com.weibo.net;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
