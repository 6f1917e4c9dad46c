/*
 * Groups one challenge's name and end time with its two competing entries, each a
 * ChallegePlayerWorks.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 挑战赛基本信息
 *
 */
public class ChallegeInfo {
	public String	m_gameName;
	public ChallegePlayerWorks m_playerWorks1;
	public ChallegePlayerWorks m_playerWorks2;
	
	public String		m_endTime;			// 挑战赛结束时间,yyyy-MM-dd HH:mm:ss 
}
