/*
 * Plain holder for one singer's ID, name, spelling, description and picture strings.
 */
package com.torrono.imusic.kalaok.model;

public class SingerInfo {
	public String m_singer_id;
	public String m_singer_name;
	public String m_singer_spell;
	public String m_singer_desc;
	public String m_singer_picture;
}
