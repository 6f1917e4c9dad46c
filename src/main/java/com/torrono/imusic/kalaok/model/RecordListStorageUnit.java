/*
 * Serializable record of one local recording, holding its ids, song details, local file paths,
 * flags, duration and scores; RecordListStorage persists these fields as positional JSON columns,
 * and isUploaded() derives upload state from m_works_id.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class RecordListStorageUnit implements Serializable {

	private static final long serialVersionUID = 1L;
	// 发表作品后的编号
	public long m_local_works_id = 0l;
	/**
	 * Stays empty until the work has a server-side id; isUploaded() reads its state from this
	 * field.
	 */
	public String m_works_id = "";
	// 音乐编号
	public String m_media_code = "";
	// 歌曲名
	public String m_song_name = "";
	// 歌手名
	public String m_singer_name = "";
	// 音频文件路径
	public String m_file_name = "";
	/**
	 * Path of a lyric file kept with the recording; stored in column 15.
	 */
	public String m_ksc_filename = "";
	// 创建时间
	public String m_time_stamp = "";
	// 视频文件路径
	public String m_video_filename = "";
	// 视频远程路径
	public String m_remote_filename = "";
    /**
     * Kept as a string and stored in column 17.
     */
    public String m_defeat_count = "";
	// 录制音频的类型。0-代表标清版；1-高清版
	public int m_record_type = 0;
	// 是否是公开作品。0-不公开；1-公开
	public int m_open_flag = 0;
	// 视频的播放时长
	public int m_duration = 0;
	// 作品得分
	public int m_worksScore = 0;
	// 平均演唱分
	public int m_averScore = 0;
	// 视频采样是否更新过。0-无，1-有
	public int m_is_video_updated = 0;
	/**
	 * Defaults to 0; stored in column 16.
	 */
	public int mRotate;

	/**
	 * Returns false for null, "", or the literal "null" in any case, e.g. "NULL"; any other value
	 * such as "123" counts as uploaded.
	 */
	public boolean isUploaded() {
		return !(m_works_id == null || m_works_id.length() == 0 || "null".equalsIgnoreCase(m_works_id));
	}
}
