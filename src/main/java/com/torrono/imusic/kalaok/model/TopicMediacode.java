/*
 * Links one media entry, with its name and singer, to a topic code.
 */
package com.torrono.imusic.kalaok.model;

public class TopicMediacode {
	public String m_topic_code;  
	public String m_media_code;
	public String m_media_name;
	public String m_singer_name;

	public TopicMediacode(String topic_code, String media_code, String media_name, String singer_name ){
		// These are overwritten just below, so each field ends up holding the argument passed.
		m_topic_code  = null;
		m_media_code  = null;
		m_media_name  = null;
		m_singer_name = null;
		
		m_topic_code = topic_code;
		m_media_code = media_code;
		m_media_name = media_name;
		m_singer_name = singer_name;
	}
}
