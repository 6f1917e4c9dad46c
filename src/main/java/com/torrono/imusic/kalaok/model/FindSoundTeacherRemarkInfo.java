/*
 * Adds one review to the inherited teacher profile: score, review time, reviewer name, voice
 * comment file name and work name.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 大话声师点评信息类
 * 
 */
public class FindSoundTeacherRemarkInfo extends FindSoundTeacherInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int grade; // 打分
	public int minute_time; // 录音点评时间
	public String name; // 点评姓名
	public String voice_comment; // 点评录音文件名
	public String works_name; // 作品名
}
