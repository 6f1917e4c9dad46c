/*
 * Serializable navigation entry pairing a recommendation type number with a RecommendInfo payload
 * and an icon path.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 导航推荐信息单元
 */
public class HomeRecommendInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int m_recommendType; 	// 	推荐类型
	public RecommendInfo  m_info;   // 	信息
	public String m_logo; 			// 	动态图标路径
}
