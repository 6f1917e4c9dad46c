/*
 * Holds the reply to a sent chat message, filled by ChatUnitJsonUtil.getChatResponse: the client
 * packet ID, the ID the service assigned, and the send result code.
 */
package com.torrono.imusic.kalaok.xmpp;

/**
 * 作用 ： 聊天消息的应答
 * */
public class ChatResponse {
	private long mPackageId;
	private String mServiceId;

	/**
	 * 发送结果
	 * */
	private int mSendResult;

	/**
	 * 用户消息的ID
	 * */
	public long getmPackageId() {
		return mPackageId;
	}

	public void setmPackageId(long mPackageId) {
		this.mPackageId = mPackageId;
	}

	/**
	 * 服务返回的ID
	 * */
	public String getmServiceId() {
		return mServiceId;
	}

	public void setmServiceId(String mServiceId) {
		this.mServiceId = mServiceId;
	}

	public int getmSendResult() {
		return mSendResult;
	}

	public void setmSendResult(int mSendResult) {
		this.mSendResult = mSendResult;
	}
}
