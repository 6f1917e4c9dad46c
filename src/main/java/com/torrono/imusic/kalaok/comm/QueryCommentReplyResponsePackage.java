/*
 * Response for a comment's replies: a result code, the parent comment itself, paging info for the
 * replies and the page of reply entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;

import java.util.ArrayList;

public class QueryCommentReplyResponsePackage
{
	public int result;
	public CommentInfo m_comment_info;
	public PageResponse m_page_response;
	public ArrayList<ReplyCommentInfo> m_reply_list;
}
