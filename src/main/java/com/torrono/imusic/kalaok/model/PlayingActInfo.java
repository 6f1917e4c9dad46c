/*
 * Holds an activity's marker, name, code, zone code, a work ID and its vote count.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PlayingActInfo implements Serializable {


	private static final long serialVersionUID = 1L;
	
	public  String activity_make;//活动标志
	public  String activity_name;//活动名称
	public  String activity_code;
	public  String  zone_code;//娱乐专区
	public  int works_id;
	public int vote_count;

}
