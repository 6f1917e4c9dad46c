/*
 * Serializable record of one work: IDs, name, audio and video URLs, author nickname, ID and
 * avatar, listen and comment counts, marks, and a list of EncourageInfo entries. Flags such as
 * m_isVideo, is_open and m_isLocalWork are ints, not booleans.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WorksInfo implements Serializable {

	/**
	 * A fixed serial ID keeps stored or passed instances readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8675581776958699446L;
	public String m_works_id;// 作品ID
	public String m_works_name;// 作品名字
	public int m_isVideo;
	public String m_works_media_url;// 作品音频文件URL
	public String m_remoteVideoUrl;// 作品视频文件URL
	public String m_time_stamp;// 修改时间
	public int is_open;
	public String m_media_code;
	public String m_user_nick_name;// 用户昵称
	public String m_user_id;// 用户ID
	public String m_author_logo;// 用户头像URL
	public int m_listen_count;
	public int m_comment_count;
	public String m_defeat;
	public int m_noread_commend_count;
	public int m_isLocalWork;
	public String m_local_works_id;
	public int m_averMark;
	public int m_mark;
	public ArrayList<EncourageInfo> m_list_encourage;

}
