/*
 * Request fields for a singer list query; paging goes in a PageRequest, with a separate int
 * m_ifPage beside it.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageRequest;

public class QuerySingerListRequestPackage {
	
	public String m_user_id;
	public String m_type;
	public String m_format;
	public String m_spell_key;
	public int m_ifPage;
	public PageRequest m_page_request;
	
}
