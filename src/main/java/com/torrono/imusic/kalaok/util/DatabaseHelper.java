/*
 * Wraps SQLiteOpenHelper around a caller-given map from table name to column-definition text. The
 * first open creates each listed table, a version increase drops and recreates them all, and
 * executeSQL and querySQL run raw SQL strings. getWritableDatabase or getReadableDatabase opens
 * the file and so triggers onCreate or onUpgrade, which means the map must be in place, as the
 * constructor ensures, before the first call.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Replaced by the constructor's tableSet reference without copying, so later changes to the
     * caller's map affect onCreate and onUpgrade.
     */
    HashMap<String, String> m_hashTable = new HashMap<String, String>();

    /**
     * 构造函数
     * @param strName 数据库名字，字符串
     * @param dbVersion 数据库版本，数字
     * @param tableSet: 数据库中的表 ，(<表名>，<字段》)
     */
    public DatabaseHelper(Context ctx, String strName, int dbVersion, HashMap<String, String> tableSet) {
        super(ctx, strName, null, dbVersion);
        m_hashTable = tableSet;
        m_context = ctx;
    }

    Context m_context;

    public void LOG(String text) {

    }

    /**
     * 执行原生的SQL 语句
     * 新增、删除、更新接口
     * @param objSQL
     */
    public void executeSQL(String objSQL) {
        // Opening for writing creates or upgrades the database on first use. The SQL runs as given
        // with nothing bound, so quoting any values is the caller's job.
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) {
            LOG("executeSQL fail. SQL: " + objSQL);
        } else {
            LOG("executeSQL success.");
            db.execSQL(objSQL);
        }
    }

    public Cursor querySQL(String objSQL) {
        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            LOG("querySQL fail. SQL: " + objSQL);
        } else {
            // The cursor is returned open and the caller must close it. The getCount call in the
            // log string makes the query run here.
            c = db.rawQuery(objSQL, null);
            LOG("querySQL success. row count " + c.getCount() + " , column count " + c.getColumnCount());
        }
        return c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 添加数据表
        Set<String> setName = m_hashTable.keySet();
        for (String objTableName : setName) {
            String objFiled = m_hashTable.get(objTableName);
            if (objFiled != null && objFiled.length() != 0) {
                // For {"song": "id integer primary key, name text"} this builds "create table if
                // not exists song(id integer primary key, name text) ". A null or empty column
                // text skips that table.
                String SQL = String.format("create table if not exists %s(%s) ", objTableName, objFiled);
                LOG("onCreate. " + SQL);
                db.execSQL(SQL);
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        {
            Set<String> setName = m_hashTable.keySet();
            for (String objTableName : setName) {

                // Every listed table is dropped regardless of the old and new version numbers, so
                // all rows are lost and onCreate rebuilds empty tables. Tables not in the map are
                // left alone.
                String SQL = String.format("drop table if exists %s ", objTableName);
                LOG("onUpgrade. " + SQL);
                db.execSQL(SQL);
            }
            onCreate(db);       // 表格都删除了，需要重新创建
        }
    }
}
