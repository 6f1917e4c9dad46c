/*
 * Plain holder of a follower's or followed user's name, avatar path, sex and grade.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 粉丝或关注的信息单元
 * 
 */
public class FansOrAttentionInfo {
	public String		m_name;
	public String		m_headerPath;
	public String		m_sex;
	public String		m_grade;
}
