/*
 * Opens a SQLite singer database in the cache directory and reads its t_singer rows into
 * MusicSpellBriefInfo objects sorted by spelling. openDatabase runs from the constructor, first
 * closing any open handle and moving a waiting tbl_singer.dat file into place as tbl_singer.db.
 * read_music_singer checks the handle and the table before querying, and closeDatabase clears
 * m_is_open so a read loop in progress stops at its next row.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SingerDatabase {
	
	public final static int DB_VERSION = 1;
	public final static String DB_FILE = "tbl_singer.db";
	public final static String DB_CACHE_FILE = "tbl_singer.dat";
	
	
	static final String SQL_TABLE_SINGER = "t_singer";
	/**
	 * Column order here must match the indexes read in read_music_singer: id 0, name 1, spelling
	 * 2, type 3.
	 */
	static final String SQL_DEFINE_SINGER = "singer_id varchar, singer_name varchar, singer_spell varchar, type varchar";
	static final String SQL_FIELD_SINGER = "singer_id, singer_name, singer_spell, type";
	
	SQLiteDatabase m_database;
	boolean m_is_open = false;
	
	public SingerDatabase(Context context) {
		openDatabase(context);
	}
	
	public boolean tableIsExists() {
		boolean result = false;

		if(m_database == null || !m_database.isOpen()) {
			return false;
		}
		
		try {
			// Counts sqlite_master entries named t_singer, so a database file without that table
			// reads as empty rather than failing.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+SQL_TABLE_SINGER+"' ";
			Cursor cursor = m_database.rawQuery(sql, null);
			if(cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if(count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	public void openDatabase(Context context) {
		closeDatabase();
		
		HashMap<String, String> sqlCreateTableMap = new HashMap<String, String>();
		sqlCreateTableMap.put(SingerDatabase.SQL_TABLE_SINGER, SingerDatabase.SQL_DEFINE_SINGER);
		
		String db_path = String.format("%s/%s", HomeConstant.getCacheDir(), DB_FILE);
		String db_cache = String.format("%s/%s", HomeConstant.getCacheDir(), DB_CACHE_FILE);
		File cacheFile = new File(db_cache);
		// When a .dat file exists it is renamed onto the database path before opening;
		// openOrCreateDatabase then opens it, or creates an empty database when neither file
		// exists.
		if(cacheFile.exists()) {
			File oldFile = new File(db_path);
			oldFile.deleteOnExit();
			cacheFile.renameTo(oldFile);
		}
		m_database = SQLiteDatabase.openOrCreateDatabase(db_path, null);
		
		 String path = m_database.getPath();
		 m_is_open = true;
		 System.out.println("path : "+path);
		
	}
	
	public void closeDatabase() {
		m_is_open = false;
		if(m_database != null) {
			m_database.close();
			m_database = null;
		}
	}
	
	
	/**
	 * Returns null when the database is closed or the table is missing, and otherwise a list that
	 * may be empty.
	 */
	public ArrayList<MusicSpellBriefInfo> read_music_singer(String singer_type) {

		
		ArrayList<MusicSpellBriefInfo> result = null;

		if(m_database == null || !m_database.isOpen()) {
			return result;
		}
		
		if(tableIsExists() == false) {
			return null;	
		}
		
		
		// Null or all, in any case, becomes %, which LIKE matches against every non-null type; any
		// other value is used as a LIKE pattern, so % and _ inside it act as wildcards.
		String query_singer_type = "%";
		if(singer_type != null ) {
			if("all".equalsIgnoreCase(singer_type) == false) 
				query_singer_type = singer_type;
		}
	
		result = new ArrayList<MusicSpellBriefInfo>();
		
		String sql = String.format("select %s from %s where type like ? order by  singer_spell asc", SingerDatabase.SQL_FIELD_SINGER, SingerDatabase.SQL_TABLE_SINGER);
		
		Cursor cursor = m_database.rawQuery(sql, new String[] { query_singer_type });
		System.out.println("cursor count:" + cursor.getCount());
		if(cursor != null && cursor.moveToFirst()) {
			while(cursor.isAfterLast() == false) {
				if(m_is_open == false)
					break;
				MusicSpellBriefInfo brief_info = new MusicSpellBriefInfo();
				brief_info.m_id = cursor.getString(0);
				brief_info.m_name = cursor.getString(1);
				brief_info.m_spell = cursor.getString(2);
				// The type column is stored in m_memo, and the spelling is copied into m_ex_spell.
				brief_info.m_memo = cursor.getString(3);
				brief_info.m_is_singer = 1;
				brief_info.m_ex_spell = brief_info.m_spell;
				result.add(brief_info);
				cursor.moveToNext();
			}
		}
		
		if(cursor != null)
			cursor.close();
		
		return result;
		
	}
	
	
}
