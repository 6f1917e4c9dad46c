/*
 * Serializable pair of strings holding an achievement's description and the time it was reached.
 */
package com.torrono.imusic.kalaok.comm;

import java.io.Serializable;

public class AchievementTime implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String achievement_info;  //成就信息
	public String achievement_date; //达成时间
}
