/*
 * Serializable record of one song's media code, names and URLs, plus local download state: status,
 * cached paths, sizes and progress.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class SongMediaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String m_media_code;
	public String m_media_name;
	public String m_singer_name;
	public String m_song_thumb_url;
	public String m_song_word_url;
	public int m_fee_value;
	public String m_single_media_url;
	public String m_stero_media_url;
	//附加数据
	public int m_status;						//GlobalDef.ITEM_STATUS_NORMAL,GlobalDef.ITEM_STATUS_DOWNLOADING,GlobalDef.ITEM_STATUS_FINISH
	public String m_localSingleMediaUrl;		//下载成功后的本地地址
	public String m_localKscWordUrl;			//缓存ksc文件后的本地地址
	public int m_mp3TotalSize;					//mp3总共大小
	/**
	 * The amount of the mp3 received so far, counted against m_mp3TotalSize; the ksc pair works
	 * the same way.
	 */
	public int m_mp3DownloadSize;
	public int m_kscTotalSize;
	public int m_kscDownloadSize;
	public int m_percent;						//下载进度，0-100
}
