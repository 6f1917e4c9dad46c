/*
 * Serializable response with a result code and the list of home recommendation entries;
 * serialVersionUID is fixed at 1.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HomeRecommendInfo;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 响应包体
 ****/
public class HomeRecommedResonpse implements Serializable{
	private static final long serialVersionUID = 1L;
	public int result;
	public ArrayList<HomeRecommendInfo> m_recommendList;
	
}
