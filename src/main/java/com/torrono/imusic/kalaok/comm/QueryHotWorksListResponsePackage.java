/*
 * Holds a reply with an int result and a HotWorksInfo list.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HotWorksInfo;

import java.util.ArrayList;

public class QueryHotWorksListResponsePackage {

	public int result;
	public ArrayList<HotWorksInfo> m_hot_works_list;
}
