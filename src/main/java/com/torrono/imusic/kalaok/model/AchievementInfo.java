/*
 * Serializable value holder for one user's achievement record: experience, shine value and flower
 * count, plus the current rank ID, the rank's name and the experience lower bound of that rank.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 成就的信息单元
 * 
 */
public class AchievementInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String		user_id;
	public int			exp_val;                   // 经验值,从0到30,000
	public int			k_money;                   // 闪亮值
	public int			flower_count;              // 鲜花数
	public int			rank_no;                   // 等级ID,例如31为三级天使,对应等级表中的RankID字段
	public String		grade_name;                // 等级名称,例如三级天使
	public int			grade_exp_val;             // 等级经验值下限
}
