/*
 * Response with a result code and the user's list of brief song-relay entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.util.ArrayList;

/***
 * 查询该用户的接歌接力包体
 ****/
public class QueryAllMusicSpellBriefResponsePackage
{
	public int result;
	public ArrayList<MusicSpellBriefInfo> m_spell_brief_list;
}
