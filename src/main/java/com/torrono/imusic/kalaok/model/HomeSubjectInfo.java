/*
 * Serializable navigation topic with a numeric ID and string name, type, icon path and summary;
 * the ID stays 0 until set, a value the field note marks as invalid.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 导航专题信息单元
 * 
 */
public class HomeSubjectInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int	  m_special_id;                     // 专题ID,小于等于0为无效数据
	public String m_special_name;                   // 专题名称
	public String m_special_type;                   // 专题类型
	public String m_special_logo;                   // 专题图标路径
	public String m_special_info;                   // 专题简介

}
