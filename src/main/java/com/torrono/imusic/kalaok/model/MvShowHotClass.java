/*
 * Pairs a name with a list of MvShowHotInfo entries; the list starts null.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

public class MvShowHotClass 
{
	public String m_className;
	public ArrayList<MvShowHotInfo> m_lstMvs;
}
