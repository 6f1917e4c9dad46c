/*
 * Comment response with a result code and the comment id the server returns.
 */
package com.torrono.imusic.kalaok.comm;

public class CommentResponsePackage 
{
	public int result;
	public String m_comment_id; //用户评论id
}
