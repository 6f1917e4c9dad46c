/*
 * Holds an int result and the user ID, name and password strings.
 */
package com.torrono.imusic.kalaok.comm;

public class RegistAckUserResponsePackage {
	
	public int result;
	public String m_userID;
	public String m_username;
	public String m_password;

}
