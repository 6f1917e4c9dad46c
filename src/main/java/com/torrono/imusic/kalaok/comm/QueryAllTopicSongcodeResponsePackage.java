/*
 * Response with a result code and the media codes of the songs within a topic.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.TopicMediacode;

import java.util.ArrayList;

/***
 * 查询话题内歌曲列表包体
 ****/
public class QueryAllTopicSongcodeResponsePackage
{
	public int result;
	public ArrayList<TopicMediacode> m_lst_topic_media_code;
}
