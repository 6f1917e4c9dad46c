/*
 * Mutable bean for one voter entry in an event: a rank, event and phone IDs, a player's name,
 * description, picture, province and city, and a vote count. Each private field has a getter and
 * setter whose name keeps the field's m prefix, such as getmRank and setmVote.
 */
package com.torrono.imusic.kalaok.model;

public class VoterInfo {
	/**
	 * Rank and vote are primitive ints, so a bean whose setters were never called reports 0 for
	 * both, while the string fields stay null.
	 */
	private int mRank;
	private String mEventID;
	private String mPhoneID;
	private String mPlayerName;
	private String mPlayerDes;
	private String mPlayerPicture;
	private String mProvince;
	private String mCity;
	private int mVote;
	public int getmRank() {
		return mRank;
	}
	public void setmRank(int mRank) {
		this.mRank = mRank;
	}
	public String getmEventID() {
		return mEventID;
	}
	public void setmEventID(String mEventID) {
		this.mEventID = mEventID;
	}
	public String getmPhoneID() {
		return mPhoneID;
	}
	public void setmPhoneID(String mPhoneID) {
		this.mPhoneID = mPhoneID;
	}
	public String getmPlayerName() {
		return mPlayerName;
	}
	public void setmPlayerName(String mPlayerName) {
		this.mPlayerName = mPlayerName;
	}
	public String getmPlayerDes() {
		return mPlayerDes;
	}
	public void setmPlayerDes(String mPlayerDes) {
		this.mPlayerDes = mPlayerDes;
	}
	public String getmPlayerPicture() {
		return mPlayerPicture;
	}
	public void setmPlayerPicture(String mPlayerPicture) {
		this.mPlayerPicture = mPlayerPicture;
	}
	public String getmProvince() {
		return mProvince;
	}
	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}
	public String getmCity() {
		return mCity;
	}
	public void setmCity(String mCity) {
		this.mCity = mCity;
	}
	public int getmVote() {
		return mVote;
	}
	public void setmVote(int mVote) {
		this.mVote = mVote;
	}
	
}
