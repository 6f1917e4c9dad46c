/*
 * Holds an int result and the new user ID, name and password strings.
 */
package com.torrono.imusic.kalaok.comm;

public class RegisteVisitorPackageResponse {
	// 注册返回包

	public int result;
	public String m_userID;
	public String m_userName;
	public String m_userPassword;
}
