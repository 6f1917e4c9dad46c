/*
 * Holds one entry of a chat-room user list: the other user's ID, name and avatar, a summary of the
 * last message exchanged, and the count of unread messages. An entry is built empty or through the
 * eleven-argument constructor, then read and updated through getters and setters that do no
 * checks. Callers decide when the last-message fields and the unread count change together, since
 * nothing here ties them.
 */
package com.torrono.imusic.kalaok.model;

/**
 * 用于歌房聊天的用户列表信息项
 */
public class ChatUsrInfo {
	private String mUsrId; // 对方用户ID 
	private String mUsrName; //对方用户名称
	private String mUsrLogo; //对方用户头像
	private String mLastMsgContent;  //最后一条语音消息内容，当最后一条消息为语音消息时，此字段表示为时长，音频消息0～8表示为8"～16"，暂无其他类型消息
	private int mLastMsgType;  //最后一条消息类型，见MultApp_Type_Def.java
	private int mLastMsgStatus; // 最后一条消息状态 0:发送失败 1:发送中 2:发送成功
	private String mLastMsgDate; //最后一条消息日期
	private long mLastMsgId;   //最后一条消息ID
	private int mResponseValue; //响应值，待定
	private String mServerId; //服务ID，待定
	/**
	 * Plain int with no bounds; setmNotReadNum stores any value as given, negatives included.
	 */
	private int mNotReadNum;  //未阅读消息数
	
	/**
	 * Only mLastMsgDate gets a value beyond the Java default here, the string "0"; the other three
	 * assignments restate zero, and the user fields, last content and server ID stay null.
	 */
	public ChatUsrInfo() {
		this.mLastMsgType = 0;
		this.mLastMsgStatus = 0;
		this.mLastMsgDate = "0";
		this.mNotReadNum = 0;
	}

	/**
	 * Copies all eleven arguments straight into the fields, with no null or range checks.
	 */
	public ChatUsrInfo(String mUsrId, String mUsrName, String mUsrLogo,
			String mLastMsgContent, int mLastMsgType, int mLastMsgStatus,
			String mLastMsgDate, long mLastMsgId, int mResponseValue,
			String mServerId, int mNotReadNum) {
		super();
		this.mUsrId = mUsrId;
		this.mUsrName = mUsrName;
		this.mUsrLogo = mUsrLogo;
		this.mLastMsgContent = mLastMsgContent;
		this.mLastMsgType = mLastMsgType;
		this.mLastMsgStatus = mLastMsgStatus;
		this.mLastMsgDate = mLastMsgDate;
		this.mLastMsgId = mLastMsgId;
		this.mResponseValue = mResponseValue;
		this.mServerId = mServerId;
		this.mNotReadNum = mNotReadNum;
	}

	public String getmUsrId() {
		return mUsrId;
	}

	public void setmUsrId(String mUsrId) {
		this.mUsrId = mUsrId;
	}

	public String getmUsrName() {
		return mUsrName;
	}

	public void setmUsrName(String mUsrName) {
		this.mUsrName = mUsrName;
	}

	public String getmUsrLogo() {
		return mUsrLogo;
	}

	public void setmUsrLogo(String mUsrLogo) {
		this.mUsrLogo = mUsrLogo;
	}

	public String getmLastMsgContent() {
		return mLastMsgContent;
	}

	public void setmLastMsgContent(String mLastMsgContent) {
		this.mLastMsgContent = mLastMsgContent;
	}

	public int getmLastMsgType() {
		return mLastMsgType;
	}

	public void setmLastMsgType(int mLastMsgType) {
		this.mLastMsgType = mLastMsgType;
	}

	public int getmLastMsgStatus() {
		return mLastMsgStatus;
	}

	public void setmLastMsgStatus(int mLastMsgStatus) {
		this.mLastMsgStatus = mLastMsgStatus;
	}

	public String getmLastMsgDate() {
		return mLastMsgDate;
	}

	public void setmLastMsgDate(String mLastMsgDate) {
		this.mLastMsgDate = mLastMsgDate;
	}

	public long getmLastMsgId() {
		return mLastMsgId;
	}

	public void setmLastMsgId(long mLastMsgId) {
		this.mLastMsgId = mLastMsgId;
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

	public int getmNotReadNum() {
		return mNotReadNum;
	}

	public void setmNotReadNum(int mNotReadNum) {
		this.mNotReadNum = mNotReadNum;
	}

	/**
	 * Lists every field in declaration order; null strings appear as "null".
	 */
	@Override
	public String toString() {
		return "ChatUsrInfo [mUsrId=" + mUsrId + ", mUsrName=" + mUsrName
				+ ", mUsrLogo=" + mUsrLogo + ", mLastMsgContent="
				+ mLastMsgContent + ", mLastMsgType=" + mLastMsgType
				+ ", mLastMsgStatus=" + mLastMsgStatus + ", mLastMsgDate="
				+ mLastMsgDate + ", mLastMsgId=" + mLastMsgId
				+ ", mResponseValue=" + mResponseValue + ", mServerId="
				+ mServerId + ", mNotReadNum=" + mNotReadNum + "]";
	}
	
	
}
