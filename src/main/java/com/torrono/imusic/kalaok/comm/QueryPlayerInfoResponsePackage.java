/*
 * Holds an int result and a single PlayerInfo object.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PlayerInfo;

public class QueryPlayerInfoResponsePackage {
	public int result;
	public PlayerInfo m_player_info;
}
