/*
 * Holds a list of MV media entries together with a selected index, starting at 0.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class N_MvListInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public ArrayList<SongMediaInfo> mMvList;
	public int mPosition = 0;

}
