/*
 * Holds an int result and a single WorksInfo object.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.WorksInfo;

public class QueryWorksInfoResponsePackage {

	public int result;
	public WorksInfo m_works_info;
	
}
