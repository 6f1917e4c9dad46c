/*
 * Pairs a user's UserInfo with the same user's PlayerInfo statistics.
 */
package com.torrono.imusic.kalaok.model;

public class PersonAllInfo {	
	public UserInfo m_user_info;
	public PlayerInfo m_player_info; 
}
