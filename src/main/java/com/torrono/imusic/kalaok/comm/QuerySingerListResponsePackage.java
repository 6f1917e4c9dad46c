/*
 * Holds a page of SingerInfo entries with a PageResponse; QuerySongListFromTypeResponsePackage
 * extends this, so changes here change that reply too.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SingerInfo;

import java.util.ArrayList;

public class QuerySingerListResponsePackage {
	
	public int result;
	public ArrayList<SingerInfo> m_singer_info_list;
	public PageResponse m_page_response;

}
