/*
 * Holds an int result and a follow state as an int.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryUserIsAttentionResponsePackage {

	public int result;
	public int isFollow;
}
