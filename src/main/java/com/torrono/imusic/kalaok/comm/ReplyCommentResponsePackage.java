/*
 * Holds an int result and a reply ID string.
 */
package com.torrono.imusic.kalaok.comm;

public class ReplyCommentResponsePackage {

	public int result;
	public String m_reply_id;
}
