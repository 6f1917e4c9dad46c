/*
 * Serializable header data for the daily-star ranking: logo, type name, rule link, a check code
 * and a time description, all kept as strings.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 每日之星抬头图标基本信息
 * 
 */
public class DailyStarLogoInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String star_activity_logo;       // 	每日之星排名的抬头(动态),logo为png格式（透明） logo专区为logo 日期为info
	public String star_activity_name; 		// 	类型名称
	public String star_activity_rule_url; 	//  规则链接
	public String star_activity_code; 		//  校验码
	public String star_activity_infos; 		// 	每日之星时间信息
}
