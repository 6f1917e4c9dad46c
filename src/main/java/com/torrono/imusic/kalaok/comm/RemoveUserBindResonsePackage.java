/*
 * Holds an int result and a type string.
 */
package com.torrono.imusic.kalaok.comm;

public class RemoveUserBindResonsePackage {

	public int result;
	public String type;
}
