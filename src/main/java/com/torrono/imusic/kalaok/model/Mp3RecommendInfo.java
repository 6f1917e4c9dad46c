/*
 * Extends RecommendInfo with one extra String field and declares its own serialVersionUID.
 */
package com.torrono.imusic.kalaok.model;

public class Mp3RecommendInfo extends RecommendInfo
{
	private static final long serialVersionUID = 1L;
	public String m_topicCode;
}
