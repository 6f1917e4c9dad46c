/*
 * Holds one promotion zone's logo, activity and session markers, zone name, code and URL, group
 * code and count, and ordering settings.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

//推广活动专区
public class PopularizeActZoonInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public  String zone_logo;//台头图
	public  String activity_code;//活动标志
	public  String activity_make;//会话标志
	public  String zone_name;//专区名称
	public  String zone_code;//专区标志
	public  String group_code;
	public  String make_desc;
	public  int group_count;
	public  String zone_url;
	public  String  board_order_type;
	public int order_type;
}
