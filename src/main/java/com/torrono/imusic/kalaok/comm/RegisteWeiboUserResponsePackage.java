/*
 * Holds an int result, user ID, name and password strings, plus full UserInfo and PlayerInfo
 * objects.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;

public class RegisteWeiboUserResponsePackage {
	public int result;
	public String m_userID;
	public String m_userName;
	public String m_userPassword;
	public UserInfo m_userInfo;
	public PlayerInfo m_playerInfo;
}
