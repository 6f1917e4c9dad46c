/*
 * Response with a result code and the list of comment trend entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.CommentTrendsInfo;

import java.util.ArrayList;

public class QueryCommentTrendsResponsePackage
{
	public int result;
	public ArrayList<CommentTrendsInfo> m_commentTrendsList;
}
