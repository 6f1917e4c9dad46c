package com.torrono.imusic.kalaok.comm;

/***
 * 发起PK挑战请求包体
 ****/
public class LaunchChallengeRequestPackage
{
	public String m_user_id; // 用户ID
	public String m_challenge_name; // 挑战名称
	public int m_duration; // 挑战持续时间
	public String m_opponent_user_id; // 对手用户ID
	public String m_my_works_id; // 自己作品ID
	/**
	 * Both users' ids and both works' ids identify the pair being challenged.
	 */
	public String m_opponent_works_id; // 对手作品ID
}
