/*
 * Keeps the saved song list in a table keyed by works ID and mirrors it to a JSON text file in the
 * record directory. Callers reach one shared instance through getInstance. Each add or remove
 * rewrites the whole file, and getSongData rereads the file before returning a list sorted newest
 * first.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class SongListStorage {
	/**
	 * The current table, keyed by works ID; it is null until loaded and is replaced by a fresh
	 * table on every load.
	 */
	private Hashtable<String, SimpleSong> mHashList;
	/**
	 * Scratch table used only during an add: it is built, filled, swapped into mHashList and then
	 * set back to null.
	 */
	private Hashtable<String, SimpleSong> mTempList;
	private static SongListStorage mInstance;
	private static final String STORAGE_SONG_FILENAME = "Song_data.dat";
	private String mStorageFilename = HomeConstant.getRecordDir() + "/"
			+ STORAGE_SONG_FILENAME;

	private SongListStorage() {

	}

	public static SongListStorage getInstance() {
		if (mInstance == null) {
			mInstance = new SongListStorage();
		}
		return mInstance;
	}

	/**
	 * Clearing mInstance makes the next getInstance build a new instance that starts unloaded.
	 */
	public void close() {
		mInstance = null;
		if (mHashList != null) {
			mHashList.clear();
			mHashList = null;
		}
		if (mTempList != null) {
			mTempList.clear();
			mTempList = null;
		}
	}

	public ArrayList<SimpleSong> getSongData() {
		ArrayList<SimpleSong> Data = new ArrayList<SimpleSong>();

		loadSongStorage();
		if (mHashList != null && mHashList.size() > 0) {
			Data.addAll(mHashList.values());
		}
		// Sorted here because the Hashtable has no order; the comparator puts the largest local
		// ID, which is the most recently stamped add, first.
		Collections.sort(Data, new SimpleSongComParetor());
		return Data;
	}

	/**
	 * Puts each non-null entry of src into targ under its works ID; does nothing if either table
	 * is null.
	 */
	private void copyHashData(Hashtable<String, SimpleSong> src,
			Hashtable<String, SimpleSong> targ) {
		if ((src != null) && (targ != null)) {
			for (SimpleSong item : src.values()) {
				if (item != null) {
					targ.put(item.getmWorksID(), item);
				}
			}
		}
	}

	public void addOneSong(SimpleSong unit) {
		if (unit != null) {
			if (mHashList == null) {
				loadSongStorage();
			}
			if (mTempList == null) {
				mTempList = new Hashtable<String, SimpleSong>();
			}
			boolean isExit = false;
			if (mHashList != null) {
				SimpleSong song = mHashList.get(unit.getmWorksID());
				if (song != null) {
					isExit = true;
				}
			}
			// Only a works ID not yet stored is stamped with the current time, which becomes its
			// sort position.
			if (isExit == false) {
				// 实现唯一存储顺序功能
				unit.setmLocalID(System.currentTimeMillis());
			}
			mTempList.put(unit.getmWorksID(), unit);
			// Merges the existing entries into the scratch table, swaps it in as the current
			// table, then writes the file.
			copyHashData(mHashList, mTempList);
			mHashList.clear();
			mHashList = null;
			mHashList = mTempList;
			mTempList = null;
			saveSongStorage();
		}
	}

	public void addSongList(ArrayList<SimpleSong> listunit) {
		if (listunit != null && listunit.size() > 0) {
			if (mHashList == null) {
				loadSongStorage();
			}
			if (mTempList == null) {
				mTempList = new Hashtable<String, SimpleSong>();
			}

			SimpleSong song = null;
			int size = listunit.size();
			for (int index = 0; index < size; index++) {
				song = listunit.get(index);
				if (song != null) {
					// Songs from the list keep whatever local ID they already carry; none is
					// stamped here.
					mTempList.put(song.getmWorksID(), song);
				}
			}
			copyHashData(mHashList, mTempList);
			mHashList.clear();
			mHashList = null;
			mHashList = mTempList;
			mTempList = null;
			saveSongStorage();
		}
	}

	public void removeOneSong(String worksID) {
		if (mHashList != null) {
			mHashList.remove(worksID);
		}

		saveSongStorage();
	}

	public void removeOneSong(SimpleSong unit) {
		// 列表以作品ID为键
		if (mHashList != null && unit != null && unit.getmWorksID() != null) {
			mHashList.remove(unit.getmWorksID());
		}
		saveSongStorage();
	}

	public void removeAllSong() {
		// 清空当前收藏list
		if (mHashList != null) {
			mHashList.clear();
		}
		saveSongStorage();
	}

	protected void loadSongStorage() {
		// Starts from an empty table, so anything not read below leaves the list empty.
		mHashList = new Hashtable<String, SimpleSong>();
		String json_text = CommonTools.loadTextfile(mStorageFilename);
		if (!AppTools.isNull(json_text)) {
			try {
				// If the text is not a JSON array, the exception below is printed and the table
				// stays empty.
				JSONArray jsonArrayTotal = new JSONArray(json_text);
				if (jsonArrayTotal != null) {
					//循环数组                 
					for (int i = 0; i < jsonArrayTotal.length(); i++) {
						// Each row holds eight positions; each field's index must match the one
						// written in saveSongStorage.
						JSONArray json_row = jsonArrayTotal.optJSONArray(i);
						SimpleSong single = new SimpleSong();
						single.setmAuthorID(json_row.optString(0));//作者ID
						single.setmIsMV(json_row.optInt(1));//是否是MV
						single.setmMvUrl(json_row.optString(2));//MV地址
						single.setmNickName(json_row.optString(3));//作者昵称
						single.setmWorkName(json_row.optString(4));//作品名称
						single.setmWorksID(json_row.optString(5));//作品ID
						single.setmWorkUrl(json_row.optString(6));//作品地址
						single.setmLocalID(json_row.optLong(7));//本地唯一ID，添加时间，用于添加排序
                         mHashList.put(single.getmWorksID(), single); 
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each non-null entry as one row; rows follow table iteration order, because sorting
	 * happens only on read.
	 */
	protected void saveSongStorage() {
		if (mHashList != null) {
			JSONArray jsonArrayTotal=new JSONArray();
			try {
                for(SimpleSong item : mHashList.values()){
                	if(item != null){
                		JSONArray jsonRow =  new JSONArray();
                		jsonRow.put(0,item.getmAuthorID());
                		jsonRow.put(1,item.getmIsMV());
                		jsonRow.put(2,item.getmMvUrl());
                		jsonRow.put(3,item.getmNickName());
                		jsonRow.put(4,item.getmWorkName());
                		jsonRow.put(5,item.getmWorksID());
                		jsonRow.put(6,item.getmWorkUrl());
                		jsonRow.put(7,item.getmLocalID());
                		jsonArrayTotal.put(jsonRow);
                	}
                }	
                String json_text=jsonArrayTotal.toString();
				CommonTools.saveTextfile(mStorageFilename, json_text);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
