/*
 * Response with a result code and the user's BoundInfo list.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.BoundInfo;

import java.util.ArrayList;

public class QueryBoundListResponsePackage
{
	public int result;
	public ArrayList<BoundInfo> m_userBoundList;
}
