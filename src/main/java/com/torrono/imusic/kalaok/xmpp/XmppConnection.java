package com.torrono.imusic.kalaok.xmpp;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;

/**
 * The one chat connection. No caller opens one and no chat server is named, so it stays
 * unconnected, and the service name is the karaoke server's host.
 */
public class XmppConnection {

	private static XmppConnection mInstance;

	public static synchronized XmppConnection getInstance() {
		if (mInstance == null) {
			mInstance = new XmppConnection();
		}
		return mInstance;
	}

	//消息服务器名，即用户聊天地址的域名部分
	public static String getServiceName() {
		String host = KalaOKProtocol.SERVER_HOST;
		int end = host.indexOf(':');
		return end < 0 ? host : host.substring(0, end);
	}

	public boolean isConnected() {
		return false;
	}

	//断开连接
	public void closeConnection() {
	}

	//连接已关闭，下次连接重新开始
	public void setClosedConnection() {
	}
}
