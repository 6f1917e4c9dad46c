/*
 * Pairs a title String with a list of TopicInfo options; both start null.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

public class MvShowPatternInfo 
{
	public String m_patternTitle;
	public ArrayList<TopicInfo> m_patternOptions;
}
