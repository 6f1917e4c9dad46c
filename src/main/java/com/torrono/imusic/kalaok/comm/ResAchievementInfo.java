/*
 * Serializable holder for an int result, one AchievementInfo and a list of AchievementTime, a type
 * from this same package.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AchievementInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ResAchievementInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int result;
	public AchievementInfo achievement_info;
	public ArrayList<AchievementTime> achievement_list;
}
