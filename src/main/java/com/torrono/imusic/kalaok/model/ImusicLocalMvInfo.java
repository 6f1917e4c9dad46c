package com.torrono.imusic.kalaok.model;

/**
 * @Description: 本地下载的MV信息
 * 
 */
public class ImusicLocalMvInfo {
	public String		m_url;                 // 下载地址
	public long			m_duration;            // 长度
	public long			m_size;                // 大小

}
