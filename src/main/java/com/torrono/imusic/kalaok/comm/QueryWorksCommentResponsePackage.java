/*
 * Holds a page of CommentInfo entries, an int result and the PageResponse for that page.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageResponse;

import java.util.ArrayList;

public class QueryWorksCommentResponsePackage {

	public int result;
	public ArrayList<CommentInfo> m_comment_list;
	public PageResponse m_page_response;
}
