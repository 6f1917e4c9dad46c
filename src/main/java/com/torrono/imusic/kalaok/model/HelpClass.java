/*
 * Groups a list of HelpInfo question-and-answer items under one category title.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * @Description: 某一类型的语音帮助项
 * 
 */
public class HelpClass {
	public String		m_patternTitle;      // 分类标题,“基本流程”、“语音点歌”、”快速点歌”等
	public ArrayList<HelpInfo>	m_helpInfos;  // 分类标题相关的语音提示信息
}
