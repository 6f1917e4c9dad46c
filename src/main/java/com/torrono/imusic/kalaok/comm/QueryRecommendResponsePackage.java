/*
 * Holds an int result and a list of MobileRecommendInfo entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MobileRecommendInfo;

import java.util.ArrayList;

public class QueryRecommendResponsePackage {
	
	public int result;
	public ArrayList<MobileRecommendInfo> recommend_infos;

}
