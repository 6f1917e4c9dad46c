/*
 * Challenge detail response with a result code and one ChallengeInfo.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ChallengeInfo;

/***
 * 查询PK详情响应包体
 ****/
public class QueryChallengeInfoResponsePackage
{
	public int result;
	public ChallengeInfo m_challenge_info;
}
