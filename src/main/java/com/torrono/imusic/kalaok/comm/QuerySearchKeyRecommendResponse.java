/*
 * Holds a paged SearchKeyInfo list, with paging in two ints next to the result.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.SearchKeyInfo;

import java.util.ArrayList;

public class QuerySearchKeyRecommendResponse {

	public int result;
	public int pageCode;
	public int pageCount;
	
	public ArrayList<SearchKeyInfo> mSearchInfos;
}
