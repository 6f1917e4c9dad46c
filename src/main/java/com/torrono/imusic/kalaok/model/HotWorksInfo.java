package com.torrono.imusic.kalaok.model;

/**
 * @Description: 热点作品的基本信息
 * 
 */
public class HotWorksInfo {
	public String		m_works_id;                 // 作品ID
	public String		m_song_name;                // 歌曲名字
	public String		m_author_id;                // 作者ID
	public String		m_author_nick_name;         // 作者昵称
	public String		m_author_sex;               // 作者性别
	public String		m_author_logo;              // 作者头像
	public int			m_listen_count;             // 收听次数
	public int			m_comment_count;            // 留言次数
}
