/*
 * Plain holder pairing a song name with its singer name and a score, with no behavior.
 */
package com.torrono.imusic.kalaok.model;

public class SongInfo {
	public String m_songName;
	public String m_SingerName;
	public int m_percent;			//人气分
}
