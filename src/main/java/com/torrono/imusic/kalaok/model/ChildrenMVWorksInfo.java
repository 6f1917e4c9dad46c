/*
 * Serializable record of one children's MV contest entry: rank, votes, event and phone IDs, city
 * and province, player description, name, picture URL and uploaded MV URL.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 少儿MV参赛作品信息
 * 
 */
public class ChildrenMVWorksInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int			rank;                 // 作品排行,0表示未排
	public int			voteNum;              // 票数
	public String		eventId;              // 活动id
	public String		phoneId;              // 手机号
	public String		cityName;             // 城市名
	public String		provinceName;         // 省名
	public String		playerDesc;           // 选手描述
	public String		playerName;           // 选手名称
	public String		playerPicture;        // 选手图片url
	public String		mvUrl;                // 选手上传mv的url
}
