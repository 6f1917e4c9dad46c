/*
 * Serializable request body naming an activity code, its zone and an array of recruiting entries.
 */
package com.torrono.imusic.kalaok.comm;

import java.io.Serializable;

public class FindSoundStartedRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String activity_code; // 活动代码
	public String zone_code;//活动专区
	public String[] activity_make_list;//招募音管列表
}
