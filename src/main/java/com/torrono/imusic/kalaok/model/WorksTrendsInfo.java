/*
 * One feed item about a work: its media and video URLs, work name and author details, the current
 * user's ID, and its flower, listen and comment counts, description and grade. The work ID here is
 * an int, while WorksInfo keeps it as a string.
 */
package com.torrono.imusic.kalaok.model;

public class WorksTrendsInfo {
	public String m_mediaUrl;// 作品临时URL
	public String m_authorNickname;// 作者昵称
	public String m_worksname;// 作者作品名称
	public String m_userID;// 当前用户ID
	public int m_worksID;// 动态的唯一标识
	public String m_mediaCode;// 作品媒体code
	public String m_addDatetime;// 动态生成的时间
	public String m_authorUserID;// 作者ID
	public String m_authorUserlogo;// 用户头像filename
	public int flower_count;// 鲜花数
	public int listen_count;// 动态聆听量
	public int comment_count;// 动态评论量
	public String works_instr;// 动态作品简介
	public String grade_name;// 动态作品的等级
	public int m_isVideo;
	public String m_remoteVideoUrl;// 动态作品视频的临时URL
}
