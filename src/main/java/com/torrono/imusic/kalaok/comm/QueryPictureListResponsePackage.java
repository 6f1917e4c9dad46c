/*
 * Holds an int result and a list of PictureInfo entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PictureInfo;

import java.util.ArrayList;

public class QueryPictureListResponsePackage {
	
	public int result;
	public ArrayList<PictureInfo> m_picture_list;

}
