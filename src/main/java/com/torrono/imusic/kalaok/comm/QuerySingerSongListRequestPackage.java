/*
 * Request fields for a singer's song list, with paging passed in a PageRequest.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageRequest;

public class QuerySingerSongListRequestPackage {

	public String m_user_id;
	public String m_singer_id;
	public String m_format;
	public String mStoreCode;
	public PageRequest m_page_request;
}
