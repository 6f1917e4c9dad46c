/*
 * Holds an int result, an unread count and unread content text.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryUserNoreadCountRsponsePackage {

	public int result;
	public int noreadCount;
	public String mNoreadContent;
}
