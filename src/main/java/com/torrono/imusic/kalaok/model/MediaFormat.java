/*
 * Holds two String fields with no behaviour; both are null until set.
 */
package com.torrono.imusic.kalaok.model;

public class MediaFormat
{
	public String m_format; //媒体格式
	public String m_code_speed;
}
