/*
 * One page of works for a song code: a result code, the page's list, the current page number and
 * the page count.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.N_WorksInfo;

import java.util.ArrayList;

/***
 * 响应包体
 ****/
public class N_QueryWorksBySongCodeResponse {
	public int result;
	public ArrayList<N_WorksInfo> mWorksList;
	public int pageCode;
	public int pageCount;
}
