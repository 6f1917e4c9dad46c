/*
 * Response with a result code and the list of topic class nodes.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.TopicClassNode;

import java.util.ArrayList;

/***
 * 查询话题列表包体
 ****/
public class QueryAllTopicListResponsePackage
{
	public int result;
	public ArrayList<TopicClassNode> m_topic_class_node_list;
}
