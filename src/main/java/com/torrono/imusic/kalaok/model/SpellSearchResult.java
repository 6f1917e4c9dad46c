package com.torrono.imusic.kalaok.model;

/**
 * One search hit. m_type decides whether m_id and m_name refer to a singer or a song.
 */
public class SpellSearchResult {
	public String m_type;		//"1" 标识歌手，"2" 标识歌曲
	public String m_id;			//唯一标识
	public String m_name;		//歌曲、歌手名
}
