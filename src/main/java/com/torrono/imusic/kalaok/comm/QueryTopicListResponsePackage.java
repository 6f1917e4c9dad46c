/*
 * Holds a page of TopicInfo entries, an int result and the PageResponse for that page.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.TopicInfo;

import java.util.ArrayList;

public class QueryTopicListResponsePackage {
	
	public int result;
	public ArrayList<TopicInfo> m_topic_list;
	public PageResponse m_page_response;
}
