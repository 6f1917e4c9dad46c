/*
 * Holds three String fields and one int field, with no behaviour.
 */
package com.torrono.imusic.kalaok.model;

public class MvShowHotInfo 
{
	public String m_imagePath;
	public String m_songName;
	public String m_singerName;
	public int m_percent;
}
