/*
 * Holds an int result and three separate lists of PhoneUser, PhoneImsiData and OnlineUser entries;
 * nothing here links their sizes or order.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.OnlineUser;
import com.torrono.imusic.kalaok.model.PhoneImsiData;
import com.torrono.imusic.kalaok.model.PhoneUser;

import java.util.ArrayList;

public class QueryPhoneNumberInfoPackage {
	
	public int result;
	public ArrayList<PhoneUser> m_phoneusers;
	public ArrayList<PhoneImsiData> m_phoneimsi;
	public ArrayList<OnlineUser> m_onlineusers;

}
