/*
 * Serializable record of one chat message: its IDs, type, content, duration, send status, date and
 * source user, with SEND_STATUS_* and SEND_TYPE_* constants naming the values kept in
 * mContentStatus and mContentType. An instance is built either empty, keeping the field defaults,
 * or fully through the ten-argument constructor, then read and changed through plain getters and
 * setters. No setter checks that a value falls within the listed constants.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class ChatMsgInfo implements Serializable{
	/**
	 * Java serialization compares this value, so a stream written with a different value is
	 * rejected when read.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final int SEND_STATUS_FAIL = 0; //发送失败
	public static final int SEND_STATUS_DOING = 1; // 发送中
	public static final int SEND_STATUS_SUCCESS = 2; //发送成功
	public static final int SEND_STATUS_REFUSED = 3; //消息被拒绝
	
	public static final int SEND_TYPE_MESSAGE = 0; //普通消息
	public static final int SEND_TYPE_AUDIO = 1; //音频消息
	public static final int SEND_TYPE_IMAGE = 2; //图片消息
	
	private long mMsgId; // 消息ID
	private int mMsgType; //消息类型，见MultApp_Type_Def.java 
	private String mMsgContent; //消息内容
	private int mMsgDuration = 0; //消息时长，如为音频消息，单位是秒, 若为图片消息，为0
	/**
	 * Starts as SEND_TYPE_MESSAGE (0), so an object made with the no-argument constructor reads as
	 * a plain message until set.
	 */
	private int mContentType = SEND_TYPE_MESSAGE; // 普通消息:0, 音频消息:1, 图片消息:2
	/**
	 * Starts at 0, which equals SEND_STATUS_FAIL, so a message whose status is never set reports a
	 * failed send.
	 */
	private int mContentStatus = 0; // 发送状态,见SEND_STATUS_*
	/**
	 * Kept as a string, not a number; the default is the text "0" rather than null.
	 */
	private String mMsgDate = "0";// 消息时间
	private int mResponseValue; //消息响应，此字段暂时不用
	private String mServerId; //此消息作用的网络端ID
	private String mUsrId; //来源用户ID，见网络对应的usrId字段
	
	
	
	/**
	 * Leaves every field at its declared default: zeros, "0" for the date, SEND_TYPE_MESSAGE for
	 * the content type, and null for content, server ID and user ID.
	 */
	public ChatMsgInfo() {

	}

	/**
	 * Assigns all ten fields from the arguments, overwriting the declared defaults for duration,
	 * type, status and date.
	 */
	public ChatMsgInfo(long mMsgId, int mMsgType, String mMsgContent,
			int mMsgDuration, int mContentType, int mContentStatus,
			String mMsgDate, int mResponseValue, String mServerId,
			String mUsrId) {
		super();
		this.mMsgId = mMsgId;
		this.mMsgType = mMsgType;
		this.mMsgContent = mMsgContent;
		this.mMsgDuration = mMsgDuration;
		this.mContentType = mContentType;
		this.mContentStatus = mContentStatus;
		this.mMsgDate = mMsgDate;
		this.mResponseValue = mResponseValue;
		this.mServerId = mServerId;
		this.mUsrId = mUsrId;
	}

	public long getmMsgId() {
		return mMsgId;
	}

	public void setmMsgId(long mMsgId) {
		this.mMsgId = mMsgId;
	}

	public int getmMsgType() {
		return mMsgType;
	}

	public void setmMsgType(int mMsgType) {
		this.mMsgType = mMsgType;
	}

	public String getmMsgContent() {
		return mMsgContent;
	}

	public void setmMsgContent(String mMsgContent) {
		this.mMsgContent = mMsgContent;
	}

	public int getmMsgDuration() {
		return mMsgDuration;
	}

	public void setmMsgDuration(int mMsgDuration) {
		this.mMsgDuration = mMsgDuration;
	}

	public int getmContentType() {
		return mContentType;
	}

	public void setmContentType(int mContentType) {
		this.mContentType = mContentType;
	}

	public int getmContentStatus() {
		return mContentStatus;
	}

	public void setmContentStatus(int mContentStatus) {
		this.mContentStatus = mContentStatus;
	}

	public String getmMsgDate() {
		return mMsgDate;
	}

	public void setmMsgDate(String mMsgDate) {
		this.mMsgDate = mMsgDate;
	}

	public int getmResponseValue() {
		return mResponseValue;
	}

	public void setmResponseValue(int mResponseValue) {
		this.mResponseValue = mResponseValue;
	}

	public String getmServerId() {
		return mServerId;
	}

	public void setmServerId(String mServerId) {
		this.mServerId = mServerId;
	}

	public String getmUsrId() {
		return mUsrId;
	}

	public void setmUsrId(String mUsrId) {
		this.mUsrId = mUsrId;
	}

	/**
	 * Prints every field in declaration order; null strings appear as "null".
	 */
	@Override
	public String toString() {
		return "ChatMsgInfo [mMsgId=" + mMsgId + ", mMsgType=" + mMsgType
				+ ", mMsgContent=" + mMsgContent + ", mMsgDuration="
				+ mMsgDuration + ", mContentType=" + mContentType
				+ ", mContentStatus=" + mContentStatus + ", mMsgDate="
				+ mMsgDate + ", mResponseValue=" + mResponseValue
				+ ", mServerId=" + mServerId + ", mUsrId=" + mUsrId + "]";
	}

	
	
}
