/*
 * Request fields for one song, with its format as a MediaFormat object.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MediaFormat;

public class QuerySongInfoRequestPackage {

	public String m_user_id;
	public String m_media_code;
	public MediaFormat m_media_format;
}
