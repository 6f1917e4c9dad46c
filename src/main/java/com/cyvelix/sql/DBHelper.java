/*
 * Keeps one SQLiteOpenHelper for the "imgfornote" database, which holds two tables, Download and
 * Played, with identical columns. Callers get the shared instance from GetInstance, then insert,
 * read, update or delete rows by the app-level id column. TabId is an autoincrement key that fixes
 * row order. Map keys become column names, so a map should only hold keys that exist as columns in
 * the target table.
 */
package com.cyvelix.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class  DBHelper  extends SQLiteOpenHelper{
	
	private DBHelper(Context context, SQLiteDatabase.CursorFactory factory){
		super(context, mDbName, factory, mDbVersion);
	}
	
	
	/**
	 * Only the first call creates the helper; later calls return it and ignore their context and
	 * factory arguments.
	 */
	public static  DBHelper GetInstance(Context context, SQLiteDatabase.CursorFactory factory){
	    if(mInstance == null){
	        mInstance = new DBHelper(context,factory);
	    }
	    return mInstance;
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL(mCreateSqlForUserDown);
		db.execSQL(mCreateSqlForUserPlayed);
	}
	
	/**
	 * Empty while the schema is at version 1; raising mDbVersion without adding steps here leaves
	 * existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}
	

	private Cursor ExecSQLForCursor(String sWhere, String[] sArgs) {
		SQLiteDatabase db = getWritableDatabase();
		Log.i("ExecSQLForCursor", sWhere);
		return db.rawQuery(sWhere, sArgs);
	}

	/**
	 * Both ExecSQL overloads log and swallow any exception, so a failed statement gives no signal
	 * to the caller.
	 */
	private void ExecSQL(String sWhere) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ExecSQL(sWhere, db);
		} catch (Exception e) {
			Log.e("ExecSQL Exception", e.getMessage());
			e.printStackTrace();
		}
	}

	private void ExecSQL(String sWhere, SQLiteDatabase db) {
		try {
			db.execSQL(sWhere);
			Log.i("ExecSQL", sWhere);
		} catch (Exception e) {
			Log.e("ExecSQL Exception", e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Inserts only when no row with the map's id exists. It returns the new row ID from
	 * SQLiteDatabase.insert (-1 on failure), or 0 when the id is taken. The map must have an "id"
	 * entry whose text parses as an int, else Integer.valueOf throws.
	 */
	public long Inser(String tabname, Map<?,?> map){
		SQLiteDatabase db = getWritableDatabase();

	    Cursor retcur = Read(tabname,Integer.valueOf(map.get("id").toString()).intValue());
	    
	    if(retcur.getCount() <=0){
			ContentValues cv = new ContentValues();
			Set<?> keySet = (Set<?>) map.keySet();
			Iterator<?> ikey = keySet.iterator();
			while(ikey.hasNext()){
					Object key = ikey.next();
					Object value = map.get(key);
					Log.v("****",key.toString());
					// Null values are skipped, so those columns get their default; for example
					// {id:"7", position:"2", title:"A"} stores id 7 and position 2 as integers and
					// title as text.
					if(value != null){
						Log.v("****",value.toString());
						if(key.toString().equals("id") || key.toString().equals("position") ){
							cv.put(key.toString(), Integer.valueOf(value.toString()).intValue());
						}else{
							cv.put(key.toString(), value.toString());
						}
					}
			}
	        if (retcur != null) {
	            retcur.close();
	        }
	        
			return db.insert(tabname, null, cv);
	    }else{
	    	retcur.close();
	    	return 0;
	    }

	}

	
	/**
	 * With id -1 all rows are returned, otherwise rows whose id matches; both are ordered by
	 * TabId, which is insertion order. Read("Download", 5) runs "select * from Download where id=?
	 * order by TabId" with argument "5". The caller must close the cursor, and null comes back if
	 * the query throws.
	 */
	public Cursor Read(String tabname, int id) {
		Cursor cur = null;
		try {
			String fields = " order by TabId ";
			if (id != -1) {
				String sWhere = "select * from " + tabname + " where id=?"+ fields;
				String[] sArgs = {String.valueOf(id)};
				cur = this.ExecSQLForCursor(sWhere, sArgs);
			} else {
				String sWhere = "select * from " + tabname + fields;
				cur = this.ExecSQLForCursor(sWhere, null);
			}
		} catch (Exception e) {
			Log.e("SearchDownload Exception", e.getMessage());
			e.printStackTrace();
		}
		return cur;
	}
	

	/**
	 * Only "id" is converted to an integer here; every other value, "position" included, is stored
	 * as its toString text, and every value must be non-null. Returns the number of rows changed.
	 */
	public int Update(String tabname, int id, Map<?, ?> map){
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		Set<?> keySet = (Set<?>) map.keySet();
		Iterator<?> ikey = keySet.iterator();
		while(ikey.hasNext()){
				Object key = ikey.next();
				Object value = map.get(key);
				if(key.toString().equals("id")){
					cv.put(key.toString(), Integer.valueOf(value.toString()).intValue());
				}else{
					cv.put(key.toString(), value.toString());
				}
		}
		
		String whereClause = "id=?";
		String[] whereArgs = {String.valueOf(id)};
        return db.update(tabname,cv, whereClause , whereArgs);
	}

	public int Delete(String tabname, int id){
		SQLiteDatabase db = getWritableDatabase();
		int ret = 0;
		
		// An id of -1 deletes every row of the table instead of matching one.
		if(-1 == id){
			ret = db.delete(tabname, null, null);
		}else{
			String whereClause = "id=?";
			String[] whereArgs = {String.valueOf(id)};
			ret = db.delete(tabname, whereClause, whereArgs);
		}
		
        return ret;
	}


	private static final String mDbName = "imgfornote"; // db name
	private static final int mDbVersion = 1; // db version

	/**
	 * Static so GetInstance can hand back the same helper to every caller.
	 */
	private static DBHelper mInstance = null; 
	private static final String mCreateSqlForUserDown = "create table if not exists "+ DBHelper.DOWN_TAB_NAME +"(TabId integer primary key asc autoincrement, "
							    +"id integer, "
							    +"title text, "
							    +"playurl text, "
							    +"downloadurl text, "
							    +"timelength text, "
							    +"iconpath text, "
							    +"videotype text, "
							    +"channel text, "
							    +"puttime text, "
							    +"downloaded integer, "
							    +"filesize integer, "
							    +"playfilepath text, "
							    +"playnum integer)";
	
	private static final String mCreateSqlForUserPlayed = "create table if not exists "+DBHelper.PLAYED_TAB_NAME+"(TabId integer primary key asc autoincrement, "
								+"id integer, "
								+"title text, "
								+"playurl text, "
								+"downloadurl text, "
								+"timelength text, "
								+"iconpath text, "
								+"videotype text, "
								+"channel text, "
								+"puttime text, "
								+"downloaded integer, "
								+"filesize integer, "
								+"playfilepath text, "
								+"playnum integer)";

	public static final String DOWN_TAB_NAME = "Download";
	public static final String PLAYED_TAB_NAME = "Played";
	
}
