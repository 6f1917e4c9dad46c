/*
 * Holds status, progress and text fields with no behaviour; m_status and m_percent start at 0 and
 * the Strings start null.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @description 作为创作中给出的加强spell简略信息的结构
 */
public class MusicSpellBriefInfo
{
    public int m_status = 0;//0，无状态
    public int m_percent = 0;
    public String m_id;
    public String m_name;
    public String m_spell;//歌词spell
    public String m_ex_spell;
    public int m_is_singer;//是否是歌手
    public String m_memo;//歌手大概信息
}
