/*
 * Holds an int result, an int update flag and one VersionInfo.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.VersionInfo;

public class QueryUpdateVersionResponsePackage {

	public int result;
	public int update_flag;
	public VersionInfo m_versionInfo;
}
