/*
 * Response for challenges in progress: a result code, paging info and the challenge entries. The
 * history response reuses this layout by extending it.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ChallengeInfo;
import com.torrono.imusic.kalaok.model.PageResponse;

import java.util.ArrayList;

/***
 * 查询正在进行挑战包体
 ****/
public class QueryChallengeCurrentResponsePackage
{
	public int result;
	public PageResponse m_pageResponse;
	public ArrayList<ChallengeInfo> m_challenge_list;
}
