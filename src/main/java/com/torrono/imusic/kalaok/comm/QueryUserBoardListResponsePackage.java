/*
 * Holds a paged UserBoardInfo list, with paging kept in two plain ints.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.UserBoardInfo;

import java.util.ArrayList;

public class QueryUserBoardListResponsePackage {

	public int pageCount;
	public int pageCode;
	public int result;
	
	public ArrayList<UserBoardInfo> boardUserList;
}
