/*
 * Holds a reply with an int result and a HotAuthorInfo list.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HotAuthorInfo;

import java.util.ArrayList;

public class QueryHotAuthorListResponsePackage {

	public int result;
	public ArrayList<HotAuthorInfo> m_hot_author_list;
}
