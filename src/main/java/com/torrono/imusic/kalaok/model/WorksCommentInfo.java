/*
 * Display data for one comment on a work: text, avatar path, author name, creation time and
 * m_commentRevertCount.
 */
package com.torrono.imusic.kalaok.model;

/*
* 作品评论的实体
 */
public class WorksCommentInfo {
	public String m_commentListContent;
	public String m_commentHeaderPath;
	public String m_commentAuthorName;
	public String m_commentCreateTime;
	public int m_commentRevertCount;
}
