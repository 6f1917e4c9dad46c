/*
 * Holds five int fields with no behaviour; all start at zero.
 */
package com.torrono.imusic.kalaok.model;

public class KscWordInfo
{
	public int mStartTime;
	public int mEndTime;
	public int mSongHeight;
	public int mSingerHeight;
	public int mKscIndex;
}
