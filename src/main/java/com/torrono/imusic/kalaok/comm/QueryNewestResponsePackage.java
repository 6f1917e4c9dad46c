/*
 * Holds a reply carrying an int result and a MessageInfo list.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MessageInfo;

import java.util.ArrayList;

public class QueryNewestResponsePackage {

	public int result;
	public ArrayList<MessageInfo> m_list_message;
	
}
