/*
 * Adds a URL string to the fields inherited from RecommendInfo.
 */
package com.torrono.imusic.kalaok.model;

/**
 * @Description: 个人中心推荐信息单元
 */
public class AdRecommendInfo extends RecommendInfo{
	private static final long serialVersionUID = 1L;

	public String m_url;
}
