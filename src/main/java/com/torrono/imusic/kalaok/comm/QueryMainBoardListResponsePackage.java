/*
 * Holds a paged MainBoardInfo list whose paging is kept in two plain ints rather than a
 * PageResponse.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MainBoardInfo;

import java.util.ArrayList;

public class QueryMainBoardListResponsePackage {

	public int result;
	public int page_code;
	public int page_count;
	
	public ArrayList<MainBoardInfo> m_boardList;
}
