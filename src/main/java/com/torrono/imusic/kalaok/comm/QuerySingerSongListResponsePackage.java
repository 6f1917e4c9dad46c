/*
 * Holds a page of SongMediaInfo entries, an int result and the PageResponse for that page.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;

import java.util.ArrayList;

public class QuerySingerSongListResponsePackage {
	public int result;
	public ArrayList<SongMediaInfo> m_song_list;
	public PageResponse m_page_response;
}
