/*
 * One challenge entry: author and work names, total votes, and the recording's media URL.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 挑战赛参赛作品信息
 * 
 */
public class ChallegePlayerWorks {
	public String		m_authorName;
	public String		m_worksName;
	public int			m_voteCount;          // 投票总数
	public String		m_mediaURL;           // 参赛作品录音地址
}
