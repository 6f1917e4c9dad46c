/*
 * Wraps a local SQLite song catalogue kept in the app cache directory, which is opened on
 * construction and searched by pattern or by exact singer. Before each open, a change package
 * file, if present, is renamed to the database path. Both search methods check for that package
 * again and reopen first, so a package that arrives later takes effect at the next query. The
 * searches return null when the database is not open or the song table is missing; otherwise they
 * return a list, possibly empty. All methods share the one m_database handle, which openDatabase
 * replaces.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.io.File;
import java.util.ArrayList;

public class SongDatabase {
	public static final String DB_FILE="tbl_song.db"; //数据库
	public static final String DB_CACHE_FILE="tbl_song.dat"; //数据库变更包
	public static final int    DB_VERSION=1;
	/**
	 * The read loops fetch columns by position 0 to 4 in this order, so reordering this string
	 * changes which field lands in which member.
	 */
	static final String        SQL_FIELD_SONG="media_code, song_name, song_spell, player, player_spell";
	static final String        SQL_TABLE_SONG="tbl_song";
	SQLiteDatabase             m_database= null;
	Context m_context;
	public SongDatabase(Context context){
		m_context= context;
		openDatabase(context);
	}

	// 判断表是否存在
	public boolean tableIsExists() {
		boolean bool = false;
		if (m_database != null && m_database.isOpen()) {
			try {
				// Looks the table up in the sqlite_master catalogue, where a count above zero
				// means it exists; any exception is printed and treated as absent.
				String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
						+ SQL_TABLE_SONG + "' ";
				Cursor cur = m_database.rawQuery(sql, null);
				if (cur.moveToNext()) {
					int count = cur.getInt(0);
					if (count > 0) {
						bool = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bool;
	}

	/**
	 * 数据库是否已就绪（表存在且有数据）
	 */
	public boolean isReady(){
		// Once tableIsExists returns true, m_database is known to be open, so the query below has
		// a live handle.
		if (!tableIsExists()){ return false; }
		boolean	bResult= false;
		String sql= String.format("select count(*) from %s ",SQL_TABLE_SONG);
		Cursor cursor = m_database.rawQuery(sql, null);
		if(cursor!=null && cursor.moveToFirst() && !cursor.isAfterLast()){
			int count= cursor.getInt(0);
			if(count>0) bResult= true;
		}		
		return bResult;
	}

	/**
	 * 数据库文件全路径
	 */
	public static String getDbFilename(){		
		String	db_path= String.format("%s/%s",HomeConstant.getCacheDir(),DB_FILE);		
		return db_path;
	}
	/**
	 * 数据库变更包全路径
	 */
	public static String getCacheFilename(){
		String	db_path= String.format("%s/%s",HomeConstant.getCacheDir(),DB_CACHE_FILE);
		return db_path;
	}
	/**
	 * 变更包是否存在
	 */
	public static boolean isCacheExists(){
		File file= new File(getCacheFilename());
		return file.exists();
	}

	/**
	 * 从变更包文件里面更新db文件，然后打开数据库
	 */
	public void openDatabase(Context context){
		// Releases the previous handle before the file may be replaced, so no earlier connection
		// is left open.
		closeDatabase();
		String	db_path= getDbFilename();
		String	db_cache= getCacheFilename();		
		File file= new File(db_cache);
		if(file.exists()){
			File oldfile= new File(db_path);
			oldfile.deleteOnExit();
			file.renameTo(oldfile);
		}
		// Creates an empty database when no file exists; the table check then fails and searches
		// return null.
		m_database= SQLiteDatabase.openOrCreateDatabase(db_path, null);
		String path=m_database.getPath();
		System.out.println("path : "+path);
	}

	/**
	 * 关闭数据库操作对象，释放资源
	 */
	public void closeDatabase(){
		if(m_database!=null){
			m_database.close();
			m_database= null;
		}
	}

	public ArrayList<MusicSpellBriefInfo> read_music_song(String like_string) {
		// Reopening here picks up a change package that appeared after construction.
		if(isCacheExists()) openDatabase(m_context);
		if (m_database == null || !m_database.isOpen()) {
			return null;
		}
		if (!tableIsExists()){ return null; }
		StringBuilder	sStr= new StringBuilder();
		sStr.append('%');
		// Puts a wildcard between every character: "ab" becomes "%a%b%", which matches any value
		// holding a and then b in that order. Null or empty input leaves "%", which matches every
		// non-null value.
		if(like_string!=null && like_string.length()>0){ //%ab%cd%
			for(int i=0;i<like_string.length() ;i++){
				sStr.append(like_string.charAt(i));
				sStr.append('%');
			}
		}		
		ArrayList<MusicSpellBriefInfo> list = new ArrayList<MusicSpellBriefInfo>();
		String sql = String.format("select %s from %s where song_name like ?  or player  like ? or song_spell like ? or player_spell like ?",
                SQL_FIELD_SONG,SQL_TABLE_SONG);
		String pattern = sStr.toString();
		// One pattern is bound to all four placeholders, so a row matches on song name, singer, or
		// either spell column.
		Cursor cursor = m_database.rawQuery(sql, new String[]{pattern, pattern, pattern, pattern});
		System.out.println("tbl_singer row is "+cursor.getCount());
		if(cursor!=null && cursor.moveToFirst()){			
			int index= 0;
			while (!cursor.isAfterLast()) {
				MusicSpellBriefInfo info = new MusicSpellBriefInfo();
				info.m_id = cursor.getString(index++); //media_code
				info.m_name = cursor.getString(index++); //song_name
				info.m_spell = cursor.getString(index++); //song_spell
				info.m_memo = cursor.getString(index++); //player
				// Zero marks each entry as a song rather than a singer.
				info.m_is_singer = 0;
				info.m_ex_spell = cursor.getString(index++); //player_spell
				// Resets the column index so the next row is read from column 0 again.
				index =0;
				list.add(info);
				cursor.moveToNext();
			}
		}		
		if(cursor!=null){
			cursor.close();
		}
		return list;
	}
	public ArrayList<MusicSpellBriefInfo> read_music_song_by_singer(String singer_name){

		if(isCacheExists()) openDatabase(m_context);
		if (m_database == null || !m_database.isOpen()) {
			return null;
		}
		if (!tableIsExists()){ return null; }		
		ArrayList<MusicSpellBriefInfo> list = new ArrayList<MusicSpellBriefInfo>();
		String sql = String.format("select %s from %s where player = ? ",SQL_FIELD_SONG,SQL_TABLE_SONG);
		// Exact match with no wildcards; String.valueOf turns a null name into the text "null".
		Cursor cursor = m_database.rawQuery(sql, new String[]{String.valueOf(singer_name)});		
		if(cursor!=null && cursor.moveToFirst()){			
			System.out.println("tbl_singer row is "+cursor.getCount());
			int index= 0;
			while (!cursor.isAfterLast()) {
				MusicSpellBriefInfo info = new MusicSpellBriefInfo();
				info.m_id = cursor.getString(index++); //media_code
				info.m_name = cursor.getString(index++); //song_name
				info.m_spell = cursor.getString(index++); //song_spell
				info.m_memo = cursor.getString(index++); //player
				info.m_is_singer = 0;
				info.m_ex_spell = cursor.getString(index++); //player_spell
				index =0;
				list.add(info);
				cursor.moveToNext();
			}

		}
		if(cursor!=null){
			cursor.close();
		}
		return list;
	}
}
