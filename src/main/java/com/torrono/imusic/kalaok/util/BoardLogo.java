/*
 * Plain holder pairing a type string with a logo string.
 */
package com.torrono.imusic.kalaok.util;

public class BoardLogo
{
	public String m_type;

	public String m_logo;

}
