/*
 * Holds an int result and a single ring ID string.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryRingIDResponsePackage {

	public int result;
	public String m_ringID;
}
