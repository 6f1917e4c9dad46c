/*
 * Login response with a result code and the user's UserInfo.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.UserInfo;

public class LoginResponsePackage
{
	public int result;
	public UserInfo m_user_info; // 用户信息
}
