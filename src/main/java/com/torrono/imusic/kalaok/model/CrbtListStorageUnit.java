/*
 * One stored ringtone row; its eight fields map by position to the JSON arrays CrbtListStorage
 * reads and writes, keyed by m_local_works_id.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 铃声列表中的数据单元
 * 
 */
public class CrbtListStorageUnit {
	public long			m_local_works_id;
	public int			m_duration;
	public String		m_songname;
	public String		m_singername;
	public String		m_filename;
	public String       m_timeStamp;
	public String       m_isUsing;
	public String       m_crbtname;

}
