/*
 * Achievement query response with a result code and two lists: encourage entries and plain
 * achievement strings.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.EncourageInfo;

import java.util.ArrayList;

public class QueryAchieveResponsePackage
{
	public int result;
	public ArrayList<EncourageInfo> m_list_encourage; //成就列表		
	public ArrayList<String> m_achieve_list; //成就列表		

}
