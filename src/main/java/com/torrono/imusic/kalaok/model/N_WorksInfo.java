/*
 * Holds one work with its author, grade, media, rating, flower, comment and listen counts, MV flag
 * and URL, and a local work ID.
 */
package com.torrono.imusic.kalaok.model;

public class N_WorksInfo {
	
	public String mUserID;
	public String mNickname;
	public String mGradeName;
	public String mWorksID;
	public String mWorksName;
	public String mTimeStamp;
	public String mSex;
	public String mMediaCode;
	public String mMediaUrl;
	public String mAuthorLogo;
	public String mWorksDesc;
	
	public int mMark;
	public int mAvgMark;
	public int mFlowerCount;
	public int mCommentCount;	
	public int mListenCount;
	public int mIsOpen;
	public int mIsLocalUpLoad;
	public int rankno;
	public int if_mv;
	
	public String works_mv_url;
	public String mDefeatPercent;
	public String mLocalWorksID;
}
