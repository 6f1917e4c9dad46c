/*
 * Challenge vote response with a result code and each side's vote total.
 */
package com.torrono.imusic.kalaok.comm;

/***
 * 挑战PK投票包体
 ****/
public class ChallengeVoteResponsePackage
{
	public int result;
	public int m_launcher_vote_count; // 发起者投票数,作品1
	public int m_opponent_vote_count; // 应战者投票数,作品2
}
