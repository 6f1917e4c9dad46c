/*
 * Opens a database with a caller-chosen name and version and creates one all-text upload table on
 * first use; the passed factory is ignored.
 */
package com.cyvelix.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UploadDB extends SQLiteOpenHelper{
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		
		// CREATE is an instance field set after super returns; onCreate runs only when a database
		// is first opened, so it is set by then.
		db.execSQL(CREATE);
		
		Log.i("DB", "create");
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	//创建UploadDB
	public UploadDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, version);
		
	}
	
	//创建表
	final String CREATE = "create table if not exists upload(_id text , " +
			"name text , " +
			"title text , " +
			"path text , " +
			"tag text , " +
			"size text , " +
			"time text)";
	
}
