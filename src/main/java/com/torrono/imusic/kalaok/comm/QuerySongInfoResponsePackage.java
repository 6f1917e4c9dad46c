/*
 * Holds an int result and a single SongMediaInfo object.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.SongMediaInfo;

public class QuerySongInfoResponsePackage {
	
	public int result;
	public SongMediaInfo m_song_info;

}
