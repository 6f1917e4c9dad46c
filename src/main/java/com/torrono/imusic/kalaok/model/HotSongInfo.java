package com.torrono.imusic.kalaok.model;

/**
 * @Description: 热点歌曲
 * 
 */
public class HotSongInfo {
	public String	m_songName;           // 热点歌曲名
	public String	m_singerName;         // 热点歌曲演唱者
	public String	m_imagePath;          // 热点歌曲演唱者头像路径
	public int			m_percent;            // 热点歌曲占比
}
