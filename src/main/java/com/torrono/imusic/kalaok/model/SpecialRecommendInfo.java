/*
 * Extends RecommendInfo with a special area's ID, name, logo, description and type fields.
 */
package com.torrono.imusic.kalaok.model;

public class SpecialRecommendInfo extends RecommendInfo {
	private static final long serialVersionUID = 1L;
	
	public int m_specialID;
	public String m_specialName;
	public String m_specialLogo;
	public String m_specialInfo;
	public String mSpecialType;
}
