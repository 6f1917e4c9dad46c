/*
 * Challenge launch response with a result code and the challenge's id.
 */
package com.torrono.imusic.kalaok.comm;

/***
 * 发起PK挑战响应包体
 ****/
public class LaunchChallengeResponsePackage
{
	public int result;
	public String m_challenge_id;
}
