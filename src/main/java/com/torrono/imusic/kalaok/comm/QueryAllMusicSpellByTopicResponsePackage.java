/*
 * Response with a result code and the brief song-relay entries found for a topic.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.util.ArrayList;

/***
 * 根据话题查询接歌接力包体
 ****/
public class QueryAllMusicSpellByTopicResponsePackage
{
	public int result;
	public ArrayList<MusicSpellBriefInfo> m_spell_brief_list;
}
