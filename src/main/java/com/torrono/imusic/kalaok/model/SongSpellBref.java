/*
 * Plain holder for a song's media code, name, spelling and singer name, all starting null.
 */
package com.torrono.imusic.kalaok.model;

public class SongSpellBref {
	public String m_media_code = null;
	public String m_media_name = null;
	public String m_song_spell = null;
	public String m_singer_name = null;
}
