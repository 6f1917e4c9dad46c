package com.torrono.imusic.kalaok.model;

/**
 * @Description: 加油参数
 * 
 */
public class EncourageInfo {
	/**
	 * Only 1 and 2 are defined; other values have no listed meaning.
	 */
	public int			encourage_type;       // 加油类型,1为加油,2为调戏
	public int			encourage_count;      // 加油次数
}
