/*
 * Holds an int result and an upload length stored as an int.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryPathUploadLengthResponsePackage {

	public int result;
	public int m_uploadLength;
	
}
