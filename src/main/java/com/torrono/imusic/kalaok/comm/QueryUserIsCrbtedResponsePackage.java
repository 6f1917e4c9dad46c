/*
 * Holds an int result and a second int, crbtResult.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryUserIsCrbtedResponsePackage {
	public int result;
	public int crbtResult;
}
