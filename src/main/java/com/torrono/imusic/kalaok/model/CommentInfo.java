package com.torrono.imusic.kalaok.model;

/**
 * @Description: 留言的信息单元
 * 
 */
public class CommentInfo {
	public String		m_comment_id;              // 评论ID
	public String		m_comment_user_id;         // 评论人用户ID
	public String		m_comment_user_nick_name;  // 评论人用户昵称
	public String		m_comment_user_sex;        // 评论人用户性别
	public String		m_comment_user_logo;       // 评论人用户头像
	public String		m_comment_text;            // 评论内容
	public String		m_time_stamp;              // 评论时间
	/**
	 * Number of replies to this comment, counted apart from the comment itself.
	 */
	public int			m_reply_count;             // 回复数量
}
