/*
 * Holds a page of SongMediaInfo entries with its PageResponse, plus one TopicInfo describing the
 * topic beside the list.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.TopicInfo;

import java.util.ArrayList;

public class QuerySongListResponsePackage {
	
	public int result;
	public ArrayList<SongMediaInfo> m_song_list;
	public PageResponse m_page_response;
	public TopicInfo mTopicInfo;
}
