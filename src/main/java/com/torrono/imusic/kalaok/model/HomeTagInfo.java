/*
 * Serializable rank snapshot: current rank ID and name, highest rank ID, next rank ID, and a
 * result code marking whether the data is valid.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 导航信息单元
 * 
 */
public class HomeTagInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public  int rank_no	;       // 	等级ID,例如31为三级天使，对应等级的RankID字段
	public  String grade_name;    // 	等级名称,例如三级天使
	public  int high_rank;        // 	最高等级,例如31为三级天使，对应等级的RankID字段
	public  int new_rank;        // 	下一级等级,例如32为二级天使，对应等级的RankID字段
	public  int result;        // 	 0为有效数据，1为无最高排名
}
