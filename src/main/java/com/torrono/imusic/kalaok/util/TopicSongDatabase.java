/*
 * Keeps a local SQLite database of topic songs in the app cache directory and reads one topic's
 * songs into MusicSpellBriefInfo lists. Opening the database first tries to promote a pending
 * update file by renaming it onto the database path. read_topic_song reopens whenever that update
 * file exists, so a replacement takes effect on the next read. tableIsExists checks sqlite_master,
 * and isReady and read_topic_song depend on it before querying the single connection field that
 * all instance methods share.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库工具类
 * 
 */
public class TopicSongDatabase {

	/**
	 * 专题歌曲数据库文件名
	 */
	public static final String DB_FILE = "tbl_topic_song.db";
	
	/**
	 * 缓存的专题歌曲数据库文件
	 */
	public static final String DB_CACHE_FILE = "tbl_topic_song.dat";

	/**
	 * 数据库表名称
	 */
	final static String SQL_TABLE = "tbl_topic_song";

	/**
	 * 数据库字段名称
	 */
	final static String SQL_FIELD = "topic_code, media_code, media_name, singer_name";

	/**
	 * 数据库字段定义
	 */
	final static String SQL_DEFINE = "topic_code varchar, media_code varchar, media_name varchar, singer_name varchar";

	/**
	 * 数据库版本
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Kept so read_topic_song can reopen the database when an update file appears.
	 */
	Context m_context;

	/**
	 * 此对象非线程安全，最好使用完后自己维护释放。
	 */
	SQLiteDatabase m_database;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public TopicSongDatabase(Context context) {
		super();
		m_context = context;
		// Opening here applies any pending update file immediately and makes the object usable
		// right after construction.
		openDatabase(context);
	}

	/**
	 * 判断表是否存在
	 * 
	 * @return
	 */
	public boolean tableIsExists() {
		// Answers false instead of querying a closed connection; closeDatabase leaves the field
		// null.
		if (m_database == null || !m_database.isOpen())
			return false;

		boolean bOk = false;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ SQL_TABLE + "' ";
			// Any query error is caught below and the method then answers false.
			Cursor cursor = m_database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					bOk = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bOk;
	}
	
	public boolean isReady() {
		// True only when the table exists and holds at least one row; an existing but empty table
		// counts as not ready. Errors from this query are not caught and reach the caller.
		if (!tableIsExists()) return false;
		
		String sql = String.format("select count(*) from %s ", SQL_TABLE);
		boolean result = false;
		Cursor cursor = m_database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			if (!cursor.isAfterLast()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 获取数据库文件名
	 */
	public static String getDbFilename() {
		// Must match the path openDatabase builds inline, since both join
		// HomeConstant.getCacheDir() with DB_FILE.
		String db_path = String.format("%s/%s", HomeConstant.getCacheDir(),
				DB_FILE);
		return db_path;
	}
	

	/**
	 * 获取更新缓存文件名
	 */
	public static String getCacheFilename() {
		String db_path = String.format("%s/%s", HomeConstant.getCacheDir(),
				DB_CACHE_FILE);
		return db_path;
	}
	

	/**
	 * 判断更新缓存是否存在。
	 */
	public static boolean isCacheExists() {
		// read_topic_song uses this check to decide whether to reopen and pick up an update.
		File file = new File(getCacheFilename());
		return file.exists();
	}

	/**
	 * 打开专题歌曲数据库
	 */
	public void openDatabase(Context context) {
		// Closing first keeps a second connection from staying open on the file being replaced.
		closeDatabase();
		String db_path = String.format("%s/%s", HomeConstant.getCacheDir(),
				DB_FILE);
		

		String db_cache = String.format("%s/%s", HomeConstant.getCacheDir(),
				DB_CACHE_FILE);
		File file = new File(db_cache);

		// After a successful rename the update file no longer exists, so later reads stop
		// reopening.
		if (file.exists()) {
			//更新缓存文件拷贝到数据库文件
			File old_file = new File(db_path);
			old_file.deleteOnExit(); // 删除老文件
			file.renameTo(old_file); // 更新数据库文件			
		}
		// openOrCreateDatabase creates an empty file when none exists; tableIsExists then reports
		// false and reads return null.
		m_database = SQLiteDatabase.openOrCreateDatabase(db_path, null);
		String path = m_database.getPath();
		System.out.println("path : " + path);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (m_database != null) {
			m_database.close();
			m_database = null;
		}
	}

	/**
	 * 读取某个专题下的歌曲
	 * 
	 * @param topic_code
	 *            专题编码，为null读取所有歌曲
	 * @return ArrayList<MusicSpellBriefInfo> 歌曲集 null 出错
	 */
	public ArrayList<MusicSpellBriefInfo> read_topic_song(String topic_code) {
		if (isCacheExists()) {
			openDatabase(m_context);
		}
		
		// null means failure (no open database or no table), unlike an empty list, which means the
		// topic has no songs.
		if (m_database == null || !m_database.isOpen()) {
			return null;
		}
		if (!tableIsExists()) {
			return null;
		}

		ArrayList<MusicSpellBriefInfo> rank_list = null;
		// A null topic becomes the LIKE wildcard, so every row matches; codes containing % or _
		// also act as patterns.
		if (topic_code == null) {
			topic_code = "%";
		}
		rank_list = new ArrayList<MusicSpellBriefInfo>();
		String sql = String.format("select %s from %s where topic_code like ?",
				SQL_FIELD, SQL_TABLE);

		Cursor cursor = m_database.rawQuery(sql, new String[] { topic_code });
		if (cursor != null && cursor.moveToFirst()) {
			int count = cursor.getCount();
			System.out.println("topic song " + topic_code + " count:" + count);
			while (!cursor.isAfterLast()) {
				MusicSpellBriefInfo brief = new MusicSpellBriefInfo();
				// Indexes follow the column order in SQL_FIELD; index 0, topic_code, is not
				// copied.
				brief.m_id = cursor.getString(1); // media_code
				brief.m_name = cursor.getString(2); // media_name
				brief.m_memo = cursor.getString(3); // singer_name
				// Every row is marked as a song rather than a singer.
				brief.m_is_singer = 0;
				rank_list.add(brief);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return rank_list;
	}
}
