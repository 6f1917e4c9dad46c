/*
 * Holds an int result and a rank number as an int.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryUserRankingResponsePackage {
	
	public int result;
	public int rankNO;

}
