/*
 * Holds a home subject reply: an int result and a HomeSubjectInfo list.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HomeSubjectInfo;

import java.util.ArrayList;

public class QueryHomeSubject {
	
	public int result;
	public ArrayList<HomeSubjectInfo> m_works_special;
	
}
