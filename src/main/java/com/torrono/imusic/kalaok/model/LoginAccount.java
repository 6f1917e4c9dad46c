/*
 * Holds account fields with no behaviour; the three boolean flags start false and the Strings
 * start null.
 */
package com.torrono.imusic.kalaok.model;

public class LoginAccount
{
	public String m_userName;
	public String m_userPassword;
	public String m_accountType;
	public String m_userID;
	public boolean m_isLogin = false;
	public boolean m_isBinding = false;
	public boolean m_isVisitor = false;
}
