/*
 * Recommendation entry for a user, adding only a user ID to what RecommendInfo carries.
 */
package com.torrono.imusic.kalaok.model;

/**
 * 用户信息推荐实体
 * 
 */
public class UserRecommendInfo extends RecommendInfo {

	private static final long serialVersionUID = 1L;
	public String m_userID;

}
