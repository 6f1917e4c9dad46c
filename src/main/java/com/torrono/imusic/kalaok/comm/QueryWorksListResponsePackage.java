/*
 * Holds a page of WorksInfo entries, an int result and the PageResponse for that page.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.WorksInfo;

import java.util.ArrayList;

public class QueryWorksListResponsePackage {
	
	public int result;
	public ArrayList<WorksInfo> m_works_info_list;
	public PageResponse m_page_response;

}
