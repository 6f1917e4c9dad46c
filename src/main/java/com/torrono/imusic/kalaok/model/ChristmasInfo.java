/*
 * Serializable response holder bundling the word-selection result code, the grouped
 * ChristmasElementList entries, recommended WorksInfo recordings, and a map from string key to
 * element group.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 圣诞数据信息类
 * 
 */
public class ChristmasInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int		result;                    // 选词结果,42为已选词,其他为未选词
	public ArrayList<ChristmasElementList> 		elements_list;     // 圣诞元素列表
	public ArrayList<WorksInfo> 		recommend_works_list;  // 推荐录音列表
	
	public HashMap<String, ChristmasElementList> 	elements_map;      // 圣诞元素映射表
}
