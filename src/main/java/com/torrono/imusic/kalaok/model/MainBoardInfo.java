package com.torrono.imusic.kalaok.model;

/**
 * Ints default to 0, so an unset m_isVideo reads as a non-video work.
 */
public class MainBoardInfo
{
	public String time_stamp;//时间戳
	public int rank_no;// 排名号
	public String m_worksUrl;//音频作品网络地址
	public String m_remoteVideoUrl;//视频作品网络地址
	public int m_isVideo;//是否视频作品，0：非视频作品，1：视频作品
	public String m_mediaCode;//歌曲code
	public String m_songname;//歌名
	public String m_workId;//作品id
	public int m_listenCount;//听唱次数
	public int m_flowerCount;//花朵数
	public String m_authorNickname;//作者昵称
	public String m_authorLogo;//作者头像
	public String m_authorId;//作者id
	public String m_authorSex;//作者性别	
}
