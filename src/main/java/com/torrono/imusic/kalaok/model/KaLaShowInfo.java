package com.torrono.imusic.kalaok.model;

/**
 * Display data for one reward entry; string fields may be null.
 */
public class KaLaShowInfo 
{
	public int m_kMoneyValue;  //打赏或者爱心k币数
	public String m_worksIconPath;  //作品封面，用户头像
	public String m_authorName;  //用户昵称
	public String m_authorSex;  //用户性别
	public String m_GradeName;  //用户等级名称
}
