/*
 * Serializable profile of one teacher: a code string, description, name and photo path;
 * FindSoundTeacherRemarkInfo extends it with review fields.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 大话声师信息类
 * 
 */
public class FindSoundTeacherInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String teacher_code; // 声师CODE，留言的时候需要
	public String teacher_desc; // 声师人物介绍
	public String teacher_name; // 声师姓名
	public String teacher_logo; // 声师照片路径
}
