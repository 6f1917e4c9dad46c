/*
 * Plain record of one activity entry: commenter ID, nickname and avatar, a type number, target
 * user, date, work name and text.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 操作动态的信息单元
 * 
 */
public class CommentTrendsInfo {
	public String		m_commentID;
	public String		m_commentUserID;
	public String		m_commentNickname;
	public int			m_trendsType;
	public String		m_userID;
	public String		m_commentUserlogo;
	public String		m_addDatetime;
	public String		m_worksname;
	public String content_text; // 操作内容
}
