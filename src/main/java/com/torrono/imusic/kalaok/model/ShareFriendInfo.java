package com.torrono.imusic.kalaok.model;

/**
 * m_isCheck is an int flag, not a boolean.
 */
public class ShareFriendInfo {

	// 手机mName/其他mName
	public String m_name;
	// 昵称
	public String m_nickname;
	// 头像Url
	public String m_userLogo;
	// 性别
	public String m_sex;
	// 是否被选中
	public int m_isCheck;
}
