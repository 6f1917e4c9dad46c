/*
 * Holds a start and end position pair; the no-argument constructor leaves both at zero.
 */
package com.torrono.imusic.kalaok.model;

public class MvLineInfo
{
	public MvLineInfo()
	{
		
	}
	
	public MvLineInfo(int startPos, int endPos)
	{
		m_startPos = startPos;
		m_endPos = endPos;
	}
	public int m_startPos;
	public int m_endPos;
}
