/*
 * Holds one page of MVWorksInfo entries, an int result and a PageResponse describing that page.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MVWorksInfo;
import com.torrono.imusic.kalaok.model.PageResponse;

import java.util.ArrayList;

public class QueryMVWorksInfoListResponsePackage {
	
	public int result;
	public ArrayList<MVWorksInfo> m_works_info_list;
	public PageResponse m_page_response;
}
