/*
 * Holds an int result and one unread count as an int.
 */
package com.torrono.imusic.kalaok.comm;

/**
 * 查询未读留言和评论数量
 *
 */
public class QueryNoreadCommentCountResonsePackage {

	public int result;
	public int noReadCount;
	
}
