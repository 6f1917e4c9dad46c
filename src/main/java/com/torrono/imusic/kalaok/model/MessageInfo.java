package com.torrono.imusic.kalaok.model;

/**
 * One message with type, text and parameter; any field may be null.
 */
public class MessageInfo
{
	public String m_type;//消息类型
	public String m_msg;//消息内容
	public String m_param;//参数
}
