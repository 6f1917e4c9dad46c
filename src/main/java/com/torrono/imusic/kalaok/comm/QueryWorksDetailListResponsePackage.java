/*
 * Holds a page of WorksDetail entries, an int result and the PageResponse for that page.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.WorksDetail;

import java.util.ArrayList;

public class QueryWorksDetailListResponsePackage {
	
	public int result;
	public ArrayList<WorksDetail> m_lst_works_detail;
	public PageResponse m_page_response;

}
