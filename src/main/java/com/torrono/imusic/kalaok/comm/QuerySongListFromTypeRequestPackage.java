/*
 * Request fields for a song list by type; the same shape as QuerySingerListRequestPackage but
 * without m_ifPage.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageRequest;

public class QuerySongListFromTypeRequestPackage {
	
	public String m_user_id;
	public String m_type;
	public String m_format;
	public String m_spell_key;
	public PageRequest m_page_request;

}
