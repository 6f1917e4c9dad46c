package com.torrono.imusic.kalaok.model;

/**
 * @Description: 某一个语音帮助项
 * 
 */
public class HelpInfo {
	public String		m_title;       // 语音提示
	public String		m_answer;      // 语音提示对应的解答方案
}
