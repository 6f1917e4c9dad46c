/*
 * Plain holder of a challenge name, work name, author name and vote count.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 挑战赛作品信息
 * 
 */
public class ChallegeWorksInfo {
	public String m_challegeName;
	public String m_worksName;
	public String m_authorName;
	public int m_voteCount;
}
