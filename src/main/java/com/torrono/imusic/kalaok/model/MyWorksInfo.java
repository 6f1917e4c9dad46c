package com.torrono.imusic.kalaok.model;

/**
 * Plain field holder with no logic; the numeric fields default to 0.
 */
public class MyWorksInfo {

	public String m_songName;// 作品名称
	public String m_createTime;// 创建时间
	public int m_encourageType1;// 鼓励类型类型
	public int m_encourageType2;// 鼓励类型类型
	public int m_encourageType3;// 鼓励类型类型
	public int m_listenCount;//试听次数
	public int m_commentCount;//评论个数
	public String m_commentListText;//评论内容
}
