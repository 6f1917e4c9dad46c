/*
 * Holds the identifying and playback fields of one work; N_SongList and N_MusicPlayList store
 * these and key them by mWorkId.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class N_SimpleSong implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mAuthorId;
	public String mMediaCode;
	public String mWorkId;
	public String mWorksUrl;
	public String mUserName;
	public String mWorksName;
	public int isMV;
	public String mMVUrl;
	
	
}
