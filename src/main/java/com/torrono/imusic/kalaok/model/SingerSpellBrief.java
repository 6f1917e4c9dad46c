/*
 * Plain holder for a singer's ID, name, spelling and type strings, with no behavior.
 */
package com.torrono.imusic.kalaok.model;

public class SingerSpellBrief {
	public String m_singer_id;
	public String m_singer_name;
	public String m_singer_spell;
	public String m_singer_type;
}
