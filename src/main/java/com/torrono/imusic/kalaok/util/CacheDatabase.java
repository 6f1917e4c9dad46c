/*
 * Keeps a local SQLite cache of songs, singers and topic-to-song mappings, plus a tracking table
 * that records when each data table was last refreshed. openDatabase maps each table name to its
 * column definition, hands the map to DatabaseHelper and opens the database. The update methods
 * empty a table and refill it from a list inside one transaction, writing a millisecond timestamp
 * into tbl_track, and the read methods turn LIKE query results back into MusicSpellBriefInfo
 * lists. The is...Ready checks read that timestamp. The m_is_open flag, cleared by closeDatabase,
 * lets the row loops stop early.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.model.TopicMediacode;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheDatabase {

    /**
     * File name and schema version are both passed to DatabaseHelper when the database is opened.
     */
    public static final String DB_FILE = "cache.db";
    public static final int DB_VERSION = 6;

    /**
     * One row per data table, holding the millisecond time of its last successful refresh; the
     * field list order (name, time) matches the insert values.
     */
    static final String SQL_TABLE_TRACK = "tbl_track";
    static final String SQL_DEFINE_TRACK = "table_name varchar, update_time int";
    static final String SQL_FIELD_TRACEK = "table_name, update_time";

    static final String SQL_TABLE_SONG = "tbl_song";
    static final String SQL_DEFINE_SONG = "media_code varchar, song_name varchar, song_spell varchar, player varchar, player_spell varchar";
    /**
     * The column order here fixes the cursor indexes in the read methods: 0 media_code, 1
     * song_name, 2 song_spell, 3 player, 4 player_spell.
     */
    static final String SQL_FIELD_SONG = "media_code, song_name, song_spell, player, player_spell";

    static final String SQL_TABLE_SINGER = "tbl_singer";
    /**
     * The type column is what read_music_singer filters on.
     */
    static final String SQL_DEFINE_SINGER = "singer_id varchar, singer_name varchar, singer_spell varchar, type varchar";
    static final String SQL_FIELD_SINGER = "singer_id, singer_name, singer_spell, type";

    static final String SQL_TABLE_TOPIC_SONG = "tbl_topic_song";
    static final String SQL_DEFINE_TOPIC_SONG = "topic_code varchar, media_code varchar, media_name varchar, singer_name varchar";
    /**
     * Read back with topic_code at index 0, which read_topic_song skips.
     */
    static final String SQL_FIELD_TOPIC_SONG = "topic_code, media_code, media_name, singer_name";

    // 数据库句柄
    private DatabaseHelper m_databaseHelper;
    // 数据库打开状态
    boolean m_is_open = false;

    // 构造函数
    public CacheDatabase(Context context) {
        // Opens at once, so a new instance can be queried straight away.
        openDatabase(context);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes so a value can sit inside a quoted SQL literal; a null input stays
        // null, and String.format then writes it as the text null.
        return value != null ? value.replace("'", "''") : null;
    }

    // 打开数据库
    public void openDatabase(Context context) {
        // Closing first lets this method be called again to reopen, releasing any earlier helper.
        closeDatabase();

        HashMap<String, String> table_hash = new HashMap<String, String>();
        table_hash.put(SQL_TABLE_SONG, SQL_DEFINE_SONG);
        table_hash.put(SQL_TABLE_SINGER, SQL_DEFINE_SINGER);
        table_hash.put(SQL_TABLE_TRACK, SQL_DEFINE_TRACK);
        table_hash.put(SQL_TABLE_TOPIC_SONG, SQL_DEFINE_TOPIC_SONG);

        // 打开数据库
        m_databaseHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, table_hash);
        // Asking for a database here opens the file now rather than on the first query, which
        // gives the path printed below.
        SQLiteDatabase db = m_databaseHelper.getReadableDatabase();

        String path = db.getPath();
        m_is_open = true;
        System.out.println("path : " + path);
    }

    // 关闭数据库
    public void closeDatabase() {
        // Cleared before closing so loops that check m_is_open stop on their next row.
        m_is_open = false;
        if(m_databaseHelper != null) {
            m_databaseHelper.close();
            m_databaseHelper = null;
        }
    }

    /**
     * Returns 0 when there is no helper or no track row for the table, otherwise the stored
     * millisecond time.
     */
    public long getDatabaseTime(String tablename) {
        long result = 0;
        if (m_databaseHelper == null) {
            return result;
        }
        String sql = String.format("select update_time from %s where table_name = '%s'  ", SQL_TABLE_TRACK, escapeSql(tablename));
        Cursor cursor = m_databaseHelper.querySQL(sql);

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    boolean isValidData(String tablename) {

        if (m_databaseHelper == null) {
            return false;
        }

        // A table counts as valid once a track row with a positive time exists, which the update
        // methods write.
        long temp = getDatabaseTime(tablename);
        return temp > 0;
    }

    public boolean isSongReady() {
        return isValidData(SQL_TABLE_SONG);
    }

    public boolean isSingerReady() {
        return isValidData(SQL_TABLE_SINGER);
    }

    public boolean isTopicSongReady() {
        return isValidData(SQL_TABLE_TOPIC_SONG);
    }

    /**
     * Replaces the whole song table (is_singer 0) or singer table (any other value) with pList and
     * stamps the refresh time; returns true only when the transaction commits.
     */
    public boolean update_music(ArrayList<MusicSpellBriefInfo> pList, int is_singer) {
        boolean result = false;
        if (null == this.m_databaseHelper) {
            return result;
        }

        SQLiteDatabase db = this.m_databaseHelper.getWritableDatabase();
        if (db == null) {
            m_databaseHelper.LOG("executeSQL fail. db is empty! ");
            return result;
        }

        String tableKey = "";
        if (is_singer == 0) {
            tableKey = SQL_TABLE_SONG;
        } else {
            tableKey = SQL_TABLE_SINGER;
        }
        String sql = String.format("delete from %s ", tableKey);
        // Wrapping the delete and inserts in one transaction means a failure leaves the previous
        // contents in place.
        db.beginTransaction();
        try {
            db.execSQL(sql);

            if (pList != null) {
                if (is_singer == 0) {
                    for (MusicSpellBriefInfo info : pList) {
                        String infoName = "";
                        if (info.m_name != null) {
                            // Text is upper-cased and its quotes doubled; a null field becomes an
                            // empty string rather than null.
                            infoName = info.m_name.toUpperCase().replace("'", "''");
                        }
                        String infoSpell = "";
                        if (info.m_spell != null) {
                            infoSpell = info.m_spell.toUpperCase().replace("'", "''");
                        }
                        String infoMemo = "";
                        if (info.m_memo != null) {
                            infoMemo = info.m_memo.toUpperCase().replace("'", "''");
                        }
                        String infoExSpell = "";
                        if (info.m_ex_spell != null) {
                            infoExSpell = info.m_ex_spell.toUpperCase().replace("'", "''");
                        }
                        // m_memo goes to the player column and m_ex_spell to player_spell.
                        sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s', '%s')", SQL_TABLE_SONG, SQL_FIELD_SONG, escapeSql(info.m_id), infoName, infoSpell, infoMemo, infoExSpell);
                        db.execSQL(sql);

                        // Returning from inside the try skips setTransactionSuccessful, so
                        // endTransaction in finally rolls back the delete and every insert.
                        if (!this.m_is_open) {
                            return false;
                        }
                    }
                } else {
                    for (MusicSpellBriefInfo info : pList) {
                        String infoName = "";
                        if (info.m_name != null) {
                            infoName = info.m_name.toUpperCase().replace("'", "''");
                        }
                        String infoSpell = "";
                        if (info.m_spell != null) {
                            infoSpell = info.m_spell.toUpperCase().replace("'", "''");
                        }
                        String infoMemo = "";
                        if (info.m_memo != null) {
                            infoMemo = info.m_memo.toUpperCase().replace("'", "''");
                        }
                        // Singer rows store m_memo in the type column.
                        sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s')", SQL_TABLE_SINGER, SQL_FIELD_SINGER, escapeSql(info.m_id), infoName, infoSpell, infoMemo);
                        db.execSQL(sql);

                        if (!this.m_is_open) {
                            return false;
                        }
                    }
                }
            }

            // Removes the old track row so only one remains per table.
            sql = String.format("delete from %s where table_name='%s'  ", SQL_TABLE_TRACK, tableKey);
            db.execSQL(sql);

            sql = String.format("insert into %s(%s) values('%s', %d)", SQL_TABLE_TRACK, SQL_FIELD_TRACEK, tableKey, System.currentTimeMillis());
            db.execSQL(sql);

            db.setTransactionSuccessful();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs only while the database is still open.
            if (db.isOpen()) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Finds songs whose name, player or either spelling contains the characters of spell in order,
     * with anything between them.
     */
    public ArrayList<MusicSpellBriefInfo> read_music_song(String spell) {
        if (this.m_databaseHelper == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append('%');
        // Example: "ab" builds "%a%b%"; "a'b" builds "%a%''%b%", the quote doubled for the
        // literal. A null or empty spell leaves "%", which matches any non-null value.
        if (spell != null && spell.length() > 0) {
            for (int i = 0; i < spell.length(); i++) {
                char ch = spell.charAt(i);
                if (ch == '\'') {
                    sb.append('\'');
                }
                sb.append(ch);
                sb.append('%');
            }
        }


        ArrayList<MusicSpellBriefInfo> pList = new ArrayList<MusicSpellBriefInfo>();

        String sql = String.format("select %s from %s where song_name like '%s'  or player  like '%s' or song_spell like '%s' or player_spell like '%s'", SQL_FIELD_SONG, SQL_TABLE_SONG, sb, sb, sb, sb);
        Cursor cursor = this.m_databaseHelper.querySQL(sql);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MusicSpellBriefInfo info = new MusicSpellBriefInfo();
                int index = 0;
                // Indexes follow SQL_FIELD_SONG, so m_memo receives the player and m_ex_spell the
                // player spelling.
                info.m_id = cursor.getString(index++);
                info.m_name = cursor.getString(index++);
                info.m_spell = cursor.getString(index++);
                info.m_memo = cursor.getString(index++);
                info.m_is_singer = 0;
                info.m_ex_spell = cursor.getString(index++);
                pList.add(info);

                cursor.moveToNext();

                // Checked after the row is added, so a close part way through returns the rows
                // read so far.
                if (!this.m_is_open) {
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return pList;
    }


    public ArrayList<MusicSpellBriefInfo> read_music_song_by_singer(String singer) {
        if (this.m_databaseHelper == null) {
            return null;
        }

        ArrayList<MusicSpellBriefInfo> pList = new ArrayList<MusicSpellBriefInfo>();

        // The singer text is used as a LIKE pattern as given, so without % or _ it must match the
        // whole player value (ignoring ASCII case, as SQLite LIKE does by default).
        String sql = String.format("select %s from %s where player  like '%s' ", SQL_FIELD_SONG, SQL_TABLE_SONG, escapeSql(singer));
        Cursor cursor = this.m_databaseHelper.querySQL(sql);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MusicSpellBriefInfo info = new MusicSpellBriefInfo();
                int index = 0;
                info.m_id = cursor.getString(index++);
                info.m_name = cursor.getString(index++);
                info.m_spell = cursor.getString(index++);
                info.m_memo = cursor.getString(index++);
                info.m_is_singer = 0;
                info.m_ex_spell = cursor.getString(index++);
                pList.add(info);

                cursor.moveToNext();

                if (!this.m_is_open) {
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return pList;
    }

    public ArrayList<MusicSpellBriefInfo> read_music_singer(String spell) {
        if (this.m_databaseHelper == null) {
            return null;
        }

        // Null or "all", in any case, becomes "%" so every singer with a non-null type is listed.
        if (spell == null || "all".equalsIgnoreCase(spell)) {
            spell = "%";
        }

        ArrayList<MusicSpellBriefInfo> pList = new ArrayList<MusicSpellBriefInfo>();

        // Results come back sorted by singer spelling.
        String sql = String.format("select %s from %s where type like '%s' order by  singer_spell asc", SQL_FIELD_SINGER, SQL_TABLE_SINGER, escapeSql(spell));
        Cursor cursor = this.m_databaseHelper.querySQL(sql);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MusicSpellBriefInfo info = new MusicSpellBriefInfo();
                int index = 0;
                info.m_id = cursor.getString(index++);
                info.m_name = cursor.getString(index++);
                info.m_spell = cursor.getString(index++);
                info.m_memo = cursor.getString(index++);
                info.m_is_singer = 1;
                // Singer rows have no separate extra spelling, so the plain spelling is copied in.
                info.m_ex_spell = info.m_spell;
                pList.add(info);

                cursor.moveToNext();

                if (!this.m_is_open) {
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return pList;
    }

    /**
     * Replaces all topic-to-song rows with pList and writes a track row, in one transaction;
     * returns true only when it commits.
     */
    public boolean update_topic_song(ArrayList<TopicMediacode> pList) {
        boolean result = false;
        if (null == this.m_databaseHelper) {
            return result;
        }

        SQLiteDatabase db = this.m_databaseHelper.getWritableDatabase();
        if (db == null) {
            m_databaseHelper.LOG("executeSQL fail. db is empty! ");
            return result;
        }

        String sql = String.format("delete from %s ", SQL_TABLE_TOPIC_SONG);
        db.beginTransaction();
        try {
            db.execSQL(sql);

            // The track row is written inside the same transaction, so it rolls back with the
            // topic rows on failure.
            sql = String.format("insert into %s(%s) values('%s', %d)", SQL_TABLE_TRACK, SQL_FIELD_TRACEK, SQL_TABLE_TOPIC_SONG, System.currentTimeMillis());
            db.execSQL(sql);

            if (pList != null) {
                for (TopicMediacode info : pList) {
                    // Unlike update_music, values are stored as given, without upper-casing.
                    sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s')", SQL_TABLE_TOPIC_SONG, SQL_FIELD_TOPIC_SONG, escapeSql(info.m_topic_code), escapeSql(info.m_media_code), escapeSql(info.m_media_name), escapeSql(info.m_singer_name));
                    db.execSQL(sql);

                    // Returning here leaves the transaction unmarked, so finally rolls everything
                    // back.
                    if (!this.m_is_open) {
                        return false;
                    }
                }
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
        }
        // Unlike update_music, this closes the database handle it obtained once the transaction is
        // over.
        db.close();
        return result;
    }

    public ArrayList<MusicSpellBriefInfo> read_topic_song(String topic_code) {
        if (this.m_databaseHelper == null) {
            return null;
        }

        if (topic_code == null) {
            // A null topic code becomes "%" and lists rows for every topic.
            topic_code = "%";
        }
        ArrayList<MusicSpellBriefInfo> pList = new ArrayList<MusicSpellBriefInfo>();

        String sql = String.format("select %s from %s where topic_code like '%s'", SQL_FIELD_TOPIC_SONG, SQL_TABLE_TOPIC_SONG, escapeSql(topic_code));
        Cursor cursor = this.m_databaseHelper.querySQL(sql);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MusicSpellBriefInfo info = new MusicSpellBriefInfo();
                int index = 0;
                // 跳过 topic_code 列
                index++;
                // Indexes 1 to 3 give media_code, media_name and singer_name; m_spell and
                // m_ex_spell are left unset.
                info.m_id = cursor.getString(index++);
                info.m_name = cursor.getString(index++);
                info.m_memo = cursor.getString(index++);
                info.m_is_singer = 0;
                pList.add(info);

                cursor.moveToNext();

                // As in the other readers, a close stops the loop and the partial list is
                // returned.
                if (!this.m_is_open) {
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return pList;
    }


}
