/*
 * Holds a user's player statistics: experience, K coins, grade name, follow and fan counts,
 * achievements, works, listens of those works, ranking, flowers and photos. Two constructors are
 * provided: an empty one leaving every field at its default, and one that fills the fields in one
 * call.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String m_user_id;	//用户id
	public int m_exp_val;	//经验值
	public int m_k_money;	//k币
	public String m_grade_name;	//等级名称
	public int m_follow_count;	//关注数
	public int m_fans_count;	//粉丝数
	public int m_my_achieve_count;	//我的成就数
	public int m_my_works_count;	//我的作品数
	public int m_listen_count;	//我的作品被试听次数
	public int m_ranking;	//排名    暂无
	public int m_flower_count;//鲜花数
	public int m_photo_count;//照片数
	
	
	public PlayerInfo(){
		super();
	}
	
	/**
	 * Sets every field except m_flower_count, which stays at its default of 0.
	 */
	public PlayerInfo(String m_user_id, int m_exp_val, int m_k_money, String m_grade_name, int m_follow_count, int m_fans_count,
			int m_my_achieve_count, int m_my_works_count, int m_listen_count, int m_ranking,int m_photo_count) {
		super();
		this.m_user_id = m_user_id;
		this.m_exp_val = m_exp_val;
		this.m_k_money = m_k_money;
		this.m_grade_name = m_grade_name;
		this.m_follow_count = m_follow_count;
		this.m_fans_count = m_fans_count;
		this.m_my_achieve_count = m_my_achieve_count;
		this.m_my_works_count = m_my_works_count;
		this.m_listen_count = m_listen_count;
		this.m_ranking = m_ranking;
		this.m_photo_count = m_photo_count;
	}
	
	
	
}
