/*
 * Response with a result code and the list of BoardLogo entries for leaderboards.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.util.BoardLogo;

import java.util.ArrayList;

/***
 * Http查询刷新排行榜上榜处理数据包体
 ****/
public class QueryBoardLogoListResponsePackage
{
	public int result;
	public ArrayList<BoardLogo> m_boardList;
}
