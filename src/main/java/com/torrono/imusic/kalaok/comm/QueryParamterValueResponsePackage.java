/*
 * Holds one string key with its string value, plus an int result.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryParamterValueResponsePackage {

	public int result;
	public String value;
	public String key;
}
