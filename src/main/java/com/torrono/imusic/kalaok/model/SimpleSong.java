/*
 * Holds one saved song entry (author, work, URLs and an int MV flag) that can be serialized and
 * shallow-cloned; SongListStorage keys these entries by works ID and orders them by local ID.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class SimpleSong implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	/**
	 * The ordering key: SongListStorage sets it to the current time in milliseconds when it adds a
	 * new works ID, and SimpleSongComParetor puts larger values first.
	 */
	private long mLocalID;
	private String mAuthorID;
	private String mWorksID;
	private String mNickName;
	private String mWorkName;
	private String mWorkUrl;
	private int mIsMV;
	private String mMvUrl;
	public long getmLocalID() {
		return mLocalID;
	}
	public void setmLocalID(long mLocalID) {
		this.mLocalID = mLocalID;
	}
	public String getmAuthorID() {
		return mAuthorID;
	}
	public void setmAuthorID(String mAuthorID) {
		this.mAuthorID = mAuthorID;
	}
	public String getmWorksID() {
		return mWorksID;
	}
	public void setmWorksID(String mWorksID) {
		this.mWorksID = mWorksID;
	}
	public String getmNickName() {
		return mNickName;
	}
	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}
	public String getmWorkName() {
		return mWorkName;
	}
	public void setmWorkName(String mWorkName) {
		this.mWorkName = mWorkName;
	}
	public int getmIsMV() {
		return mIsMV;
	}
	public void setmIsMV(int mIsMV) {
		this.mIsMV = mIsMV;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getmWorkUrl() {
		return mWorkUrl;
	}
	public void setmWorkUrl(String mWorkUrl) {
		this.mWorkUrl = mWorkUrl;
	}
	public String getmMvUrl() {
		return mMvUrl;
	}
	public void setmMvUrl(String mMvUrl) {
		this.mMvUrl = mMvUrl;
	}
	/**
	 *覆寫clone() method 
	 */
    public Object clone()throws CloneNotSupportedException{
        // Object.clone copies each field as it is, so the copy shares the same String instances.
        return super.clone();
    }
}
