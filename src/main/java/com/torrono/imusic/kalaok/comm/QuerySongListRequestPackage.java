/*
 * Request fields for a song list, where the format is a MediaFormat object rather than a string
 * and paging is in a PageRequest.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.PageRequest;

public class QuerySongListRequestPackage {

	public String m_user_id;
	public String m_store_code;
	public MediaFormat m_media_format;
	public String m_topic_code;
	public String m_spell_key;
	public PageRequest m_page_request;
}
