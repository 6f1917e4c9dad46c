package com.torrono.imusic.kalaok.model;

/**
 * @Description: 热点作者信息
 * 
 */
public class HotAuthorInfo {
	public String m_author_id;          // 作者ID
	public String m_author_nick_name;   // 作者昵称
	public String m_author_sex;         // 作者性别
	public String m_grade_name;         // 当前等级名称
	public String m_author_logo;        // 头像信息
	public int m_k_money;               // 闪亮值
}
