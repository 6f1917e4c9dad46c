/*
 * Holds a topic's code, name, picture, description and detail text; the constructor starts every
 * field at null.
 */
package com.torrono.imusic.kalaok.model;

public class TopicInfo {

	public String m_topic_code;
	public String m_topic_name;
	public String m_topic_picture;
	public String m_topic_desc;
	public String m_topic_detail; // 專题描述
	
	public TopicInfo(){
		m_topic_code = null;
		m_topic_name = null;
		m_topic_picture = null;
		m_topic_desc = null;
		m_topic_detail = null;
	}
}
