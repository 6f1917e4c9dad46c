package com.torrono.imusic.kalaok.model;

/**
 * m_timestamp is kept as a string, and nothing here parses it.
 */
public class NotifyUnit {
	
	public String m_title;//标题
	public String m_content;//消息内容
	public String m_timestamp;//时间戳
	public String info_code;//公告id
	

}
