/*
 * Holds a partner terminal ID and that terminal's user ID as public strings.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 与终端绑定信息类
 * 
 */
public class BoundInfo {
	public String		m_partner;                       // 合作终端ID
	public String		m_uid;                           // 合作终端用户ID
}
