/*
 * Holds one category name and the SongMediaInfo songs listed under it.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * @Description: 某一分类热度的歌曲
 * 
 */
public class HotSongClass {
	public String 		m_className;     // 分类类名
	public ArrayList<SongMediaInfo>	m_lstSongs;
}
