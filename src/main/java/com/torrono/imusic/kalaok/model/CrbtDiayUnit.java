/*
 * Mutable holder for one song's local ID, media code, song and singer names, singer image, and
 * both a local file path and a remote URL. All fields are private and reached only through paired
 * getters and setters, which store and return values unchanged.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 当前播放歌曲的对象缓存
 * 
 */
public class CrbtDiayUnit {
	private long		mLocalID;
	private String		mMediaCode;
	private String		mSongname;
	private String		mSingername;
	private String		mSingerLogo;
	/**
	 * The local path and remote URL are set independently; nothing here chooses which one is used.
	 */
	private String		mLocalPath;               // 本地资源地址
	private String		mRemoteUrl;               // 远程资源地址

	public long getmLocalID() {
		return mLocalID;
	}

	public void setmLocalID(long mLocalID) {
		this.mLocalID = mLocalID;
	}

	public String getmMediaCode() {
		return mMediaCode;
	}

	public void setmMediaCode(String mMediaCode) {
		this.mMediaCode = mMediaCode;
	}

	public String getmSongname() {
		return mSongname;
	}

	public void setmSongname(String mSongname) {
		this.mSongname = mSongname;
	}

	public String getmSingername() {
		return mSingername;
	}

	public void setmSingername(String mSingername) {
		this.mSingername = mSingername;
	}

	public String getmSingerLogo() {
		return mSingerLogo;
	}

	public void setmSingerLogo(String mSingerLogo) {
		this.mSingerLogo = mSingerLogo;
	}

	public String getmLocalPath() {
		return mLocalPath;
	}

	public void setmLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}

	public String getmRemoteUrl() {
		return mRemoteUrl;
	}

	public void setmRemoteUrl(String mRemoteUrl) {
		this.mRemoteUrl = mRemoteUrl;
	}
}
