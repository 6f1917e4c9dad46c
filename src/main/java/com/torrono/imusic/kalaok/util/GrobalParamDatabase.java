/*
 * Stores per-class parameter sets from Bundles as rows in one SQLite table, through a
 * DatabaseHelper opened on the file parameter.db. write() replaces all rows of a class name, and
 * read() rebuilds a Bundle from them. Each value is stored as text along with its runtime class
 * name, so read() can restore its type. copy() closes the database and copies its file to a
 * directory. After that the helper is null, and erase, write and read do nothing until
 * openDatabase() or getDatabasePath() reopens it.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

/*********************************************************************

	全局参数保存在sqlite中
	
***********************************************************************/

public class GrobalParamDatabase {
	static final String SQL_TABLE_PARAMETER = "tbl_parameter";
	/**
	 * All columns are text; type holds the Java class name of the stored value.
	 */
	static final String SQL_DEFINE_PARAMETER = 	"class_name varchar, " +
												"key varchar, " +
												"type varchar, " +
												"value varchar";
	
	public static final int DB_VERSION = 1;
	public static final String DB_FILE = "parameter.db";
	private DatabaseHelper m_databaseHelper;
	
	public GrobalParamDatabase(Context context) {
		openDatabase(context);
	}
	
	/**
	 * Any open helper is closed first; the hash maps the table name to its column definition for
	 * the helper, and getReadableDatabase() forces the file to open so its path can be printed.
	 */
	public void openDatabase(Context context) {
		closeDatabase();
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put(SQL_TABLE_PARAMETER, SQL_DEFINE_PARAMETER); 
		
		m_databaseHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, hash);
		String path = m_databaseHelper.getReadableDatabase().getPath();
		System.out.println("path : " + path);
	}
	
	public void closeDatabase() {
		if (m_databaseHelper != null) {
			m_databaseHelper.close();
			m_databaseHelper = null;
		}
	}
	
	// 清除一个类的参数设置
	public void erase(String class_name) {
		if ( !(m_databaseHelper == null || class_name == null) ) {
			// Removes every row for the class name; write() relies on this to replace rather than
			// add to a set.
			String sql = String.format("delete from %s  where class_name='%s' ", SQL_TABLE_PARAMETER, class_name);
			m_databaseHelper.executeSQL(sql);
		}
	}
	
	// 写入一个类的参数设置
	public void write(String class_name, Bundle bundle) {
		// Null entries are skipped; each other entry becomes one row with its class name and
		// toString() text.
		if ( !(m_databaseHelper == null || class_name == null || bundle == null) ) {
			erase(class_name);
			Set<String> set = bundle.keySet();
			for(String key : set) {
				Object obj = bundle.get(key);
				if ( obj != null ) {
					String value = obj.toString();
					// Single quotes are dropped from the value text, so "it's" is stored and read
					// back as "its".
					if (value.contains("'")) 
						value = value.replaceAll("'", "");
					String sql = String.format("insert into %s(class_name, key, type, value) values('%s', '%s', '%s', '%s')", SQL_TABLE_PARAMETER, class_name, key, obj.getClass().getName(), value);
					m_databaseHelper.executeSQL(sql);
				}
			}
		}
	}
	
	// 读取一个类的参数设置
	public Bundle read(String class_name) {
		Bundle bundle = new Bundle();
		if ( !(m_databaseHelper == null || class_name == null) ) {
			String sql = String.format("select key, type, value from %s where class_name='%s'", SQL_TABLE_PARAMETER, class_name);

			Cursor cursor = m_databaseHelper.querySQL(sql);
			if ( cursor != null && cursor.moveToFirst() ) {
				while( !cursor.isAfterLast() ) {
					String key = cursor.getString(0);
					String type = cursor.getString(1);
					String value = cursor.getString(2);

					// Only String and Integer rows are restored; a stored Boolean, for example, is
					// left out of the returned Bundle.
					if( String.class.getName().equalsIgnoreCase(type) )
						bundle.putString(key, value);
					else if( Integer.class.getName().equalsIgnoreCase(type) )
						bundle.putInt(key, string_to_int(value));
				
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return bundle;
	}
	
	/**
	 * Any text that does not parse, such as "12a" or null, yields 0 instead of an exception.
	 */
	protected int string_to_int(String input) {
		int result = 0;
		try {
			result = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;		
	}
	
	// 获得数据库路径
	public String getDatabasePath(Context context) {
		if (m_databaseHelper == null) openDatabase(context);
		String path = m_databaseHelper.getReadableDatabase().getPath(); 
		return path;
	}
	
	// 拷贝数据库文件
	public void copy(Context context, String dir) {
		File dir_ = new File( dir );
		if ( !dir_.exists() ) {
			dir_.mkdirs();
		}
		if ( dir_.exists() ) {
			if ( m_databaseHelper == null ) openDatabase(context);
			String source_filename = m_databaseHelper.getReadableDatabase().getPath();
			// The database is closed before its file is copied and stays closed afterwards.
			closeDatabase();
			// The target keeps the source file's name, placed inside dir.
			String target_filename = String.format( "%s/%s", dir, CommonTools.getURLFilename(source_filename) );
			File file = new File(target_filename);
			if ( file.exists() )
				file.delete();
			try {
				InputStream is = new FileInputStream( new File(source_filename) );
				OutputStream os = new FileOutputStream( file );
				byte[] buff = new byte[1024];
				int len = -1;
				while ( (len = is.read(buff)) > 0 ) {
					os.write(buff, 0, len);
				}
				is.close();
				os.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
