/*
 * Holds an int result and a single unread count.
 */
package com.torrono.imusic.kalaok.comm;

/**
 * 获取私信、关注、粉丝、赞未读数量
 */
public class QueyUserUnread {
	public int result;
	public int count;
}
