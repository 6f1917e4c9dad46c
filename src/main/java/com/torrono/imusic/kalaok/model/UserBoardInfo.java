/*
 * Plain holder for one ranked user entry: rank, nickname, sex, ID, logo, experience, grade, and
 * fan, follow and flower counts.
 */
package com.torrono.imusic.kalaok.model;

public class UserBoardInfo {
	public String nickName;
	public int rankNO;
	public String userSex;
	public String userID;
	public String userLogo;
	public String userExp;
	public String gradeName;
	public int userFans;
	public int follow_count;	//为好友增加字段，判断是否被关注，如果大于0，即为被关注的好友
	public int flower_count;//新增鲜花数，int
}
