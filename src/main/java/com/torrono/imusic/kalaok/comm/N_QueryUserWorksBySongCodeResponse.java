/*
 * Single-work response with a result code and one N_WorksInfo.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.N_WorksInfo;

/***
 * 响应包体
 ****/
public class N_QueryUserWorksBySongCodeResponse{
	public int result;
	public N_WorksInfo mWorksInfo;
}
