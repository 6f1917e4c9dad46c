package com.torrono.imusic.kalaok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 聊天记录数据库存储类
 */
public class ChatRecordDB {
	private static final String TAG = "ChatRecordDB";
	private DatabaseHelper dbHelper;
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private Context ctx;

	private String mLoginUsrId;

	//用户信息表字段
	private static final String USR_ID = "user_id";
	private static final String USR_NAME = "user_name";
	private static final String USR_LOGO = "logo";
	private static final String LAST_MSG_CONTENT = "last_letter_content";
	private static final String LAST_MSG_TYPE = "last_letter_content_type";
	private static final String LAST_MSG_DATE = "last_letter_date";
	private static final String LAST_MSG_STATUS = "last_letter_content_status";
	private static final String LAST_MSG_ID = "last_letter_id";
	private static final String NOT_READ_NUM = "not_read";
	private static final String RESPONSE_VALUE = "response_value";
	private static final String SERVER_ID = "server_id";
	private static String USR_TABLE;
	private static final String USR_TABLE_SUFFIX = "TB_USER";

	//消息表字段
	private static final String MSG_ID = "letter_id";
	private static final String MSG_TYPE = "type";
	private static final String MSG_CONTENT = "content";
	private static final String CONTENT_DURATION = "content_duration";
	private static final String CONTENT_TYPE = "content_type";
	private static final String CONTENT_STATUS = "content_status";
	private static final String MSG_DATE = "letter_date";
	private static String MSG_TABLE;
	private static final String MSG_TABLE_SUFFIX = "TB_LETTER";
	
	//数据库属性
	private static final String DB_NAME = "lutong_chat.db";
	private static final int DB_VERSION = 2;

	/**
	 * Tables are set up only for a non-null id. With a null id the helper stays unset until
	 * createNewTable is called with a usable id.
	 */
	public ChatRecordDB(Context ctx, String register_id) {
		this.ctx = ctx;
		mLoginUsrId = register_id;
		if (register_id != null) {
			createNewTable(register_id);
		}
	}

	/**
	 * 切换用户,创建新表
	 * @param new_usr_id
	 */
	public void createNewTable(String new_usr_id) {
		// Only the last 9 characters of the id go into the table names. For example,
		// "1234567890123" gives TB_USER_567890123 and TB_LETTER_567890123, while "12345" gives
		// TB_USER_12345. Two ids that end in the same 9 characters therefore share tables.
		if (!AppTools.isNull(new_usr_id)) {
			int length = new_usr_id.length();
			if (length >= 9) {
				new_usr_id = new_usr_id.substring(length - 9, length);
			}
			// The table names are static, so every instance and the helper's onCreate/onUpgrade
			// use the user most recently switched to. They must be assigned before createTables
			// runs.
			USR_TABLE = USR_TABLE_SUFFIX + "_" + new_usr_id;
			MSG_TABLE = MSG_TABLE_SUFFIX + "_" + new_usr_id;
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper (ctx);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			createTables(db);
		}
	}

	/**
	 * 创建表
	 * @param db
	 */
	private static void createTables(SQLiteDatabase db) {
		if (db != null) {
			// CREATE TABLE IF NOT EXISTS lets this run on every user switch and leaves existing
			// tables and rows untouched.
			String sql = "CREATE TABLE IF NOT EXISTS " + USR_TABLE + "("
					+ USR_ID + " TEXT primary key not null unique,"
					+ USR_NAME + " TEXT,"
					+ USR_LOGO + " TEXT,"
					+ LAST_MSG_CONTENT + " TEXT,"
					+ LAST_MSG_TYPE + " INTEGER,"
					+ LAST_MSG_STATUS + " INTEGER,"
					+ LAST_MSG_DATE + " TEXT not null,"
					+ LAST_MSG_ID + " INTEGER not null,"
					+ RESPONSE_VALUE + " INTEGER default 0,"
					+ SERVER_ID + " TEXT,"
					+ NOT_READ_NUM + " INTEGER default 0" + ")";
			db.execSQL(sql);

			// With autoincrement, message ids are not reused after deletes until the
			// sqlite_sequence entry for this table is removed, as delAllMsgById(null) does.
			sql = "CREATE TABLE IF NOT EXISTS " + MSG_TABLE
					+ "("
					+ MSG_ID + " INTEGER primary key autoincrement not null unique default 1,"
					+ MSG_TYPE + " INTEGER not null,"
					+ MSG_CONTENT + " TEXT not null,"
					+ CONTENT_DURATION + " INTEGER default 0,"
					+ CONTENT_TYPE + " INTEGER not null,"
					+ CONTENT_STATUS + " INTEGER not null,"
					+ MSG_DATE + " TEXT not null,"
					+ RESPONSE_VALUE + " TEXT INTEGER default 0,"
					+ SERVER_ID + " TEXT,"
					+ USR_ID + " TEXT not null, CONSTRAINT " + USR_ID + " FOREIGN KEY(" + USR_ID + ") REFERENCES " + USR_TABLE + "(" + USR_ID + ") ON DELETE CASCADE ON UPDATE CASCADE" + ")";
			db.execSQL(sql);
		}
		System.out.println("new user login ----> " + USR_TABLE);
	}

	public String getLoginUsrId() {
		return mLoginUsrId;
	}
	
	/**
	 * One database file holds the table pair for every user who has logged in.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only the current user's tables are created here, because onCreate sees whatever
			// names the static fields hold at that moment.
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (db != null) {
				// An upgrade drops only the tables of the user named in the static fields. Tables
				// of other users in the same file are kept as they are.
				db.execSQL("DROP TABLE IF EXISTS " + USR_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + MSG_TABLE);
				onCreate(db);
			}
		}
	}

	/**
	 * 关闭对象，并且试图关闭数据库。
	 * @param db
	 * @param cursor
	 */
	private void release(SQLiteDatabase db, Cursor cursor) {
		// This pairs with openDatabase. Every open must be followed by exactly one release, or the
		// counter never returns to zero and the database is never closed.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The connection is closed only when the last outstanding open is released. This lets
		// nested calls, such as addUsrRecord calling queryLastMsgFromUsr, share one open database
		// without the inner call closing it.
		if(mOpenCounter.decrementAndGet() == 0 && db != null) {
            db.close();
        }
	}
	
	/**
	 * 打开并且得到数据库的操作对象
	 * @param type 指明需要打开什么类型的对象。0，只读，1可写
	 * @return Return the SQLiteDatabase object.
	 */
	private SQLiteDatabase openDatabase(int type){
		// The counter is raised even when type is neither 0 nor 1 and null is returned. Callers
		// still call release in finally, which keeps the count balanced.
		SQLiteDatabase db = null;
		if(mOpenCounter.incrementAndGet() > 0) {
        	if (type == 0) {
        		db = dbHelper.getReadableDatabase();
			} else if (type == 1) {
				db = dbHelper.getWritableDatabase();
			}
        }
        return db;
	}

	/**
	 * 添加一条消息记录
	 * @param msgItem
	 * @return 新创建的id，如果创建不成功，得到-1。
	 */
	public long addMsgRecord(ChatMsgInfo msgItem) {
		// Returns -1 when msgItem is null, when the database cannot be opened, or when the insert
		// throws (for example on a not-null column left empty).
		long msgId = -1;
		if (msgItem == null) {
			return msgId;
		}
		
		ContentValues cv = new ContentValues ();
		cv.put(MSG_TYPE, msgItem.getmMsgType());
		cv.put(MSG_CONTENT, msgItem.getmMsgContent());
		cv.put(CONTENT_DURATION, msgItem.getmMsgDuration());
		cv.put(CONTENT_TYPE, msgItem.getmContentType());
		cv.put(CONTENT_STATUS, msgItem.getmContentStatus());
		cv.put(MSG_DATE, msgItem.getmMsgDate());
		cv.put(RESPONSE_VALUE, msgItem.getmResponseValue());
		cv.put(SERVER_ID, msgItem.getmServerId());
		cv.put(USR_ID, msgItem.getmUsrId());
		
		SQLiteDatabase db = null;
		try {
			db = openDatabase(1);
			if (db != null) {
				msgId = db.insertOrThrow(MSG_TABLE, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
		
		return msgId;
	}
	
	/**
	 * 添加一条用户记录,这里根据usrId去查找已有的记录，然后和新插入的用户记录做一个合并。
	 * @param usrItem
	 * @return 新创建的用户记录id，如果创建不成功，得到-1。
	 */
	public long addUsrRecord(ChatUsrInfo usrItem) {
		// Merges the new item into the stored row for the same user and writes the result as a
		// whole row.
		long retId = -1;
		if (usrItem == null) {
			return retId;
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase(1);
			if (db != null) {
				db.beginTransaction();
				cursor = db.query(USR_TABLE, null, USR_ID + "=?", new String []{usrItem.getmUsrId()}, null, null, null);
				
				// This nested read opens and releases the database itself. The counter is already
				// above zero here, so the outer connection stays open.
				ChatUsrInfo sourceInfo = queryLastMsgFromUsr(usrItem.getmUsrId());

				if (sourceInfo == null) {
					sourceInfo = usrItem;
				} else {
					// Logo and name are replaced only when the new values are non-empty. All
					// last-message fields are always replaced.
					if (!AppTools.isNull(usrItem.getmUsrLogo())) {
						sourceInfo.setmUsrLogo(usrItem.getmUsrLogo());
					}
					if (!AppTools.isNull(usrItem.getmUsrName())) {
						sourceInfo.setmUsrName(usrItem.getmUsrName());
					}
					sourceInfo.setmLastMsgContent(usrItem.getmLastMsgContent());
					sourceInfo.setmLastMsgDate(usrItem.getmLastMsgDate());
					sourceInfo.setmLastMsgId(usrItem.getmLastMsgId());
					sourceInfo.setmLastMsgStatus(usrItem.getmLastMsgStatus());
					sourceInfo.setmLastMsgType(usrItem.getmLastMsgType());
					sourceInfo.setmResponseValue(usrItem.getmResponseValue());
					sourceInfo.setmServerId(usrItem.getmServerId());
					// Unread counts are added together: stored 3 plus incoming 2 gives 5.
					sourceInfo.setmNotReadNum(usrItem.getmNotReadNum() + sourceInfo.getmNotReadNum());
				}

				ContentValues cv = new ContentValues ();
				cv.put(USR_ID, sourceInfo.getmUsrId());
				cv.put(USR_LOGO, sourceInfo.getmUsrLogo());
				cv.put(USR_NAME, sourceInfo.getmUsrName());
				cv.put(LAST_MSG_CONTENT, sourceInfo.getmLastMsgContent());
				cv.put(LAST_MSG_DATE, sourceInfo.getmLastMsgDate());
				cv.put(LAST_MSG_STATUS, sourceInfo.getmLastMsgStatus());
				cv.put(LAST_MSG_TYPE, sourceInfo.getmLastMsgType());
				cv.put(LAST_MSG_ID, sourceInfo.getmLastMsgId());
				cv.put(RESPONSE_VALUE, sourceInfo.getmResponseValue());
				cv.put(SERVER_ID, sourceInfo.getmServerId());
				cv.put(NOT_READ_NUM, sourceInfo.getmNotReadNum());

				// The row is deleted and inserted again rather than updated. Both happen inside
				// the transaction, so a failed insert rolls back the delete.
				if (cursor.moveToNext()) {
					db.delete(USR_TABLE, USR_ID + "=?", new String []{usrItem.getmUsrId()});
				}

				retId = db.insertOrThrow(USR_TABLE, null, cv);
				
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// endTransaction runs before release, so the transaction is finished before the
				// connection can be closed. Without setTransactionSuccessful, for example after an
				// exception, everything here is rolled back.
				db.endTransaction();
			}
			release(db, cursor);
		}

		return retId;
	}
	
	/**
	 * 通过用户id查询一个对应的最后一条纪录
	 * @param usrId
	 * @return 查到的用户记录
	 */
	public ChatUsrInfo queryLastMsgFromUsr(String usrId) {
		// An empty or null id returns null without opening the database. The same is true when no
		// row matches.
		ChatUsrInfo usrInfo = null;
		if (TextUtils.isEmpty(usrId)) {
			return usrInfo;
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = openDatabase(0);
			if (db == null) {
				return usrInfo;
			}

			cursor = db.query(USR_TABLE, null, USR_ID + "=?", new String []{usrId}, null, null, null);
			if (cursor.moveToNext()) {
				usrInfo = new ChatUsrInfo();
				usrInfo.setmUsrId(cursor.getString(cursor.getColumnIndex(USR_ID)));
				usrInfo.setmUsrName(cursor.getString(cursor.getColumnIndex(USR_NAME)));
				usrInfo.setmUsrLogo(cursor.getString(cursor.getColumnIndex(USR_LOGO)));
				usrInfo.setmLastMsgContent(cursor.getString(cursor.getColumnIndex(LAST_MSG_CONTENT)));
				usrInfo.setmLastMsgDate(cursor.getString(cursor.getColumnIndex(LAST_MSG_DATE)));
				usrInfo.setmLastMsgStatus(cursor.getInt(cursor.getColumnIndex(LAST_MSG_STATUS)));
				usrInfo.setmLastMsgType(cursor.getInt(cursor.getColumnIndex(LAST_MSG_TYPE)));
				usrInfo.setmLastMsgId(cursor.getInt(cursor.getColumnIndex(LAST_MSG_ID)));
				usrInfo.setmNotReadNum(cursor.getInt(cursor.getColumnIndex(NOT_READ_NUM)));

				usrInfo.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
				usrInfo.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			release(db, cursor);
		}
		
		return usrInfo;
	}
	
	/**
	 * 从消息表中获取一条用户的最后一条消息
	 * @param usrId
	 * @return 返回用户的最后一条消息
	 */
	public ChatMsgInfo queryLastMsgFromMsg(String usrId) {
		// There is no ORDER BY. "Last" is simply the final row the query returns for this user.
		ChatMsgInfo msgInfo = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = openDatabase(0);
			if (db == null) {
				return msgInfo;
			}

			cursor = db.query(MSG_TABLE, null, USR_ID + "=?", new String []{usrId}, null, null, null);
			if (cursor.moveToLast()) {
				msgInfo = new ChatMsgInfo();
				msgInfo.setmUsrId(usrId);
				msgInfo.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
				msgInfo.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
				msgInfo.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
				msgInfo.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
				msgInfo.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
				msgInfo.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
				msgInfo.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
				msgInfo.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
				msgInfo.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			release(db, cursor);
		}
		
		return msgInfo;
	}

	/**
	 * 通过消息id获取一条消息
	 * @param msgId
	 * @return 返回一条消息
	 */
	public ChatMsgInfo queryMsgFromMsg(long msgId) {
		ChatMsgInfo msgInfo = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase(0);
			if (db == null) {
				return msgInfo;
			}

			cursor = db.query(MSG_TABLE, null, MSG_ID + "=?", new String []{msgId + ""}, null, null, null);
			if (cursor.moveToNext()) {
				msgInfo = new ChatMsgInfo();
				msgInfo.setmUsrId(cursor.getString(cursor.getColumnIndex(USR_ID)));
				msgInfo.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
				msgInfo.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
				msgInfo.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
				msgInfo.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
				msgInfo.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
				msgInfo.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
				msgInfo.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
				msgInfo.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
				msgInfo.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			release(db, cursor);
		}
		return msgInfo;
	}
	
	/**
	 * 获取此ID的所有聊天记录
	 * @param usrId
	 * @return 一个匹配结果的列表
	 */
	public List<ChatMsgInfo> queryAllMsgById(String usrId) {
		List<ChatMsgInfo> msgList = new ArrayList<ChatMsgInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase(0);
			if (db == null) {
				return msgList;
			}
			
			cursor = db.query(MSG_TABLE, null, USR_ID + "=?", new String []{usrId}, null, null, null);
			while (cursor.moveToNext()) {
				ChatMsgInfo msgInfo = new ChatMsgInfo();
				msgInfo.setmUsrId(usrId);
				msgInfo.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
				msgInfo.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
				msgInfo.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
				msgInfo.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
				msgInfo.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
				msgInfo.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
				msgInfo.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
				msgInfo.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
				msgInfo.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
				msgList.add(msgInfo);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			release(db, cursor);
		}
		
		return msgList;
	}

	/**
	 * 获取指定区域内的所有消息，页面中的结束位置由from 表示，然后从后向前取count个，如果不够count个，则从当前位置开始，取剩下的所有。
	 * from表示取记录时从后向前的起始位置，from=0表示从最后一个开始取起。常用于分页取值。
	 * @param usrId
	 * @param from
	 * @param count
	 * @return 区域内匹配结果的列表，usrId为空时返回null。
	 */
	public List<ChatMsgInfo> queryAllMsgById(String usrId, int from, int count) {
		// An empty id returns null, unlike the other failure paths, which return an empty list.
		List<ChatMsgInfo> msgList = new ArrayList<ChatMsgInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		if (TextUtils.isEmpty(usrId)) {
			return null;
		}
		try {
			db = openDatabase(0);
			if (db == null) {
				return msgList;
			}
			
			cursor = db.query(MSG_TABLE, null, USR_ID + "=?", new String []{usrId}, null, null, null);
			// This turns "count rows ending from rows before the end" into a LIMIT offset,count.
			// For example, with 50 rows, from=10 and count=20 gives offset 20, so rows 20 to 39
			// are read. With 50 rows, from=40 and count=20 gives offset -10, which becomes offset
			// 0 with count 10, so rows 0 to 9 are read.
			int firstFrom = cursor.getCount() - from - count;
			int firstCount = count;
			// This branch is reached only when from+count is negative. It yields LIMIT total,0,
			// which returns no rows.
			if (firstFrom > cursor.getCount()) {
				firstCount = 0;
				firstFrom = cursor.getCount();
			} else if(firstFrom < 0) {
				firstCount += firstFrom;
				firstFrom = 0;
			}
			cursor = db.query(MSG_TABLE, null, USR_ID + "=?", new String []{usrId}, null, null, null, firstFrom + "," + firstCount);
			while (cursor.moveToNext()) {
				ChatMsgInfo msgInfo = new ChatMsgInfo();
				msgInfo.setmUsrId(usrId);
				msgInfo.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
				msgInfo.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
				msgInfo.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
				msgInfo.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
				msgInfo.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
				msgInfo.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
				msgInfo.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
				msgInfo.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
				msgInfo.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
				msgList.add(msgInfo);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			release(db, cursor);
		}
		return msgList;
	}

	/**
	 * 是否有下一页，或者上一页数据
	 * @param usrId
	 * @param from 结束位置
	 * @param count 查询范围
	 * @return true 有下一页，false没有下一页。
	 */
	public boolean hasNextPage(String usrId, int from, int count) {
		boolean ret = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase(0);
			if (db == null) {
				return ret;
			}
			// 从from+count位置起查询count条记录，若还有记录则表示有下一页，否则没有下一页。
			cursor = db.query(MSG_TABLE, null, USR_ID + "=?", new String[]{usrId}, null, null, null, (from + count) +  "," + count);
			if (cursor.getCount() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, cursor);
		}
		return ret;
	}
	
	public boolean hasNextPage(String usrId, int curPos) {
		boolean ret = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase(0);
			if (db == null) {
				return ret;
			}
			// With an empty id, curPos is ignored and the result is true if any message from any
			// user exists. Otherwise it checks for a single row at offset curPos.
			if (TextUtils.isEmpty(usrId)) {
				cursor = db.query(MSG_TABLE, null, null, null, null, null, null);
			} else {
				cursor = db.query(MSG_TABLE, null, USR_ID + "=?", new String[]{usrId}, null, null, null, curPos + "," + 1);
			}
			if (cursor.getCount() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, cursor);
		}
		return ret;
	}
	
	/**
	 * 获取所有的用户的最后一条聊天的记录
	 * @return 
	 */
	public List<ChatUsrInfo> queryAllLastMsg() {
		List<ChatUsrInfo> list = new ArrayList<ChatUsrInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = openDatabase(0);
			if (db == null) {
				return list;
			}
			
			c = db.query(USR_TABLE, null, null, null, null, null, null);

			// Positioning past the last row lets moveToPrevious visit every row from last to
			// first. The list therefore comes out in the reverse of the query order.
			c.moveToPosition(c.getCount());
			while (c.moveToPrevious()) {
				ChatUsrInfo info = new ChatUsrInfo();
				info.setmUsrId(c.getString(c.getColumnIndex(USR_ID)));
				info.setmUsrName(c.getString(c.getColumnIndex(USR_NAME)));
				info.setmUsrLogo(c.getString(c.getColumnIndex(USR_LOGO)));
				info.setmLastMsgContent(c.getString(c.getColumnIndex(LAST_MSG_CONTENT)));
				info.setmLastMsgType(c.getInt(c.getColumnIndex(LAST_MSG_TYPE)));
				info.setmLastMsgDate(c.getString(c.getColumnIndex(LAST_MSG_DATE)));
				info.setmLastMsgStatus(c.getInt(c.getColumnIndex(LAST_MSG_STATUS)));
				info.setmLastMsgId(c.getInt(c.getColumnIndex(LAST_MSG_ID)));
				info.setmNotReadNum(c.getInt(c.getColumnIndex(NOT_READ_NUM)));

				info.setmResponseValue(c.getInt(c.getColumnIndex(RESPONSE_VALUE)));
				info.setmServerId(c.getString(c.getColumnIndex(SERVER_ID)));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, c);
		}
		return list;
	}
	
	/**
	 * 查找一个用户或者所有用户的未读消息条数,null查找所有,否则指定用户ID
	 * @param usrId
	 * @return 一个或多个用户的未读消息总数
	 */
	public int queryNotReadCount(String usrId) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase(0);
			if (db == null) {
				return count;
			}
			// Only null means "all users". An empty string is matched as an id and normally sums
			// to 0.
			if (usrId == null) {
				cursor = db.query(USR_TABLE, new String[]{NOT_READ_NUM}, null, null, null, null, null);
			} else {
				cursor = db.query(USR_TABLE, new String[]{NOT_READ_NUM}, USR_ID + "=?", new String[]{usrId}, null, null, null);
			}
			
			while (cursor.moveToNext()) {
				count += cursor.getInt(cursor.getColumnIndex(NOT_READ_NUM));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, cursor);
		}
		return count;
	}
	
	/**
	 * 更新通知标记
	 * @param usrId
	 * @param inc 在原有的未读标记上要增加的值
	 * @return 影响的行数
	 */
	public int updateNotReadInc(String usrId, int inc) {
		int count = 0;
		SQLiteDatabase db = null;
		
		// An empty id or a zero increment returns 0 without opening the database. Negative
		// increments are applied as given.
		if (TextUtils.isEmpty(usrId) || inc == 0) {
			return count;
		}
		
		try {
			db = openDatabase(1);
			if (db == null) {
				return count;
			}

			Cursor cursor = db.query(USR_TABLE, new String[]{NOT_READ_NUM}, USR_ID + "=?", new String[]{usrId}, null, null, null);
			if (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				// The new value is read and then written in two separate steps, with no
				// transaction around them.
				cv.put(NOT_READ_NUM, cursor.getInt(0) + inc);
				count = db.update(USR_TABLE, cv, USR_ID + "=?", new String[]{usrId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
		return count;
	}

	/**
	 * 清空所有未读消息条数通知标记,null表示清空所有,否则指定用户ID
	 * @param usrId
	 * @return 返回真正清除的标记条数
	 */
	public int clearNotReadMsg(String usrId) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = openDatabase(1);
			if (db == null) {
				return count;
			}

			ContentValues cv = new ContentValues();
			cv.put(NOT_READ_NUM, 0);
			// Null resets the unread count of every user row. The return value is the number of
			// rows touched, including rows that were already 0.
			if (usrId == null) {
				count = db.update(USR_TABLE, cv, null, null);
			} else {
				count = db.update(USR_TABLE, cv, USR_ID + "=?", new String[]{usrId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
		return count;
	}
	
	/**
	 * 更新表中的responseValue和serverId字段，这里面一起更新消息记录和用户表中的记录。
	 * @param msgId
	 * @param serverId
	 * @param responseValue
	 * @return 影响的行数,只在影响了MSG表的情况下才会影响USR表,所以这里只返回MSG表影响的行数
	 */
	public int updateResponseData(long msgId, String serverId, int responseValue) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = openDatabase(1);
			if (db == null) {
				return count;
			}
			ContentValues cv = new ContentValues();
			cv.put(SERVER_ID, serverId);
			cv.put(RESPONSE_VALUE, responseValue);
			db.beginTransaction();
			// Both tables change in one transaction. The user row is matched by its last-message
			// id, so it is updated only when this message is that user's last message.
			count = db.update(MSG_TABLE, cv, MSG_ID + "=?", new String[]{msgId + ""});
			if (count > 0) {
				// 当消息表更新成功的情况下，更新USR表中的相应项
				db.update(USR_TABLE, cv, LAST_MSG_ID + "=?", new String[]{msgId + ""});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			release(db, null);
		}
		return count;
	}
	
	/**
	 * 删除一条消息并更新相应的用户记录,如果消息表中没有一条记录的话，直接删除用户记录。
	 * @param usrId
	 * @param msgId
	 * @return
	 */
	public boolean delOneMsgById(String usrId, long msgId) {
		if (TextUtils.isEmpty(usrId)) {
			return false;
		}
		SQLiteDatabase db = null;
		int result = 0;
		try {
			db = openDatabase(1);
			if (db == null) {
				return false;
			}
			// The message is deleted by id alone. usrId is used only to rebuild that user's
			// summary row afterwards.
			result = db.delete(MSG_TABLE, MSG_ID + "=?", new String []{msgId + ""});
			
			if (result > 0) {
				// These reads and addUsrRecord below each open and release the database while this
				// call still holds it open, so the connection stays open throughout.
				ChatMsgInfo msgInfo = queryLastMsgFromMsg(usrId);
				ChatUsrInfo usrInfo = queryLastMsgFromUsr(usrId);
				if (msgInfo == null) {
					// 如果消息表中没有消息，则删除用户记录
					delUsrInfo(usrId);
				} else {
					// 更新用户上一条条记录
					usrInfo.setmLastMsgContent(msgInfo.getmMsgContent());
					usrInfo.setmLastMsgDate(msgInfo.getmMsgDate());
					usrInfo.setmLastMsgStatus(msgInfo.getmContentStatus());
					usrInfo.setmLastMsgType(msgInfo.getmContentType());
					usrInfo.setmLastMsgId(msgInfo.getmMsgId());
					usrInfo.setmResponseValue(msgInfo.getmResponseValue());
					usrInfo.setmServerId(msgInfo.getmServerId());
					addUsrRecord(usrInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
		return result == 0 ? false : true;
		
	}

	/**
	 * 删除所有匹配当前id的聊天记录
	 * @brief 删除所有时，同时重置自增序列
	 * @param usrId 传入null，表示删除所有
	 * @return 返回真正删除的行数，0表示没有删除记录。
	 */
	public int delAllMsgById(String usrId) {
		int result = 0;
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase(1);
			if (db == null) {
				return result;
			}
			if (usrId == null) {
				// Clearing the sqlite_sequence entry makes the next inserted message get id 1
				// again.
				result = db.delete(MSG_TABLE, null, null);
				db.execSQL("DELETE FROM sqlite_sequence WHERE name = ?", new String[]{MSG_TABLE});
			} else {
				result = db.delete(MSG_TABLE, USR_ID + "=?", new String []{usrId});
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			release(db, null);
		}
		
		return result;
	}

	/**
	 * 删除所有聊天记录
	 * @return 删除的消息条数，0表示没有删除记录
	 */
	public int delAllMsg() {
		int result = 0;
        SQLiteDatabase db = null;
        
        try {
            db = openDatabase(1);
            if (db == null) {
                return result;
            }
            db.beginTransaction();
            result = db.delete(MSG_TABLE, null, null);
            // User rows are removed only when at least one message was deleted. If the message
            // table is already empty, user rows are left in place.
            if (result > 0) {
            	db.delete(USR_TABLE, null, null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
        	if (db != null) {
        		db.endTransaction();
        	}
            release(db, null);
        }
        return result;
	}

	/**
	 * 删除用户的基本信息。
	 * @brief 只删除信息，如果想要删除记录，请使用delAllMsgById
	 * @param usrId 传入null，表示删除所有
	 * @return 0,失败，非0，成功
	 */
	public int delUsrInfo(String usrId) {
		int result = 0;
        SQLiteDatabase db = null;
        
        try {
            db = openDatabase(1);
            if (db == null) {
                return result;
            }
            if (usrId == null) {
    			result = db.delete(USR_TABLE, null, null);
    			db.execSQL("DELETE FROM sqlite_sequence WHERE name = ?", new String[]{USR_TABLE});
			} else {
				result = db.delete(USR_TABLE, USR_ID + "=?", new String []{usrId});
			}
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            release(db, null);
        }
        return result;
	}
	
	/**
	 * 更新一条消息的状态
	 * @param msgId
	 * @param status
	 * @return 返回影响的行数
	 */
	public int updateMsgStatus(long msgId, int status) {
		// -1 means the database could not be opened or the update threw. 0 means no message has
		// that id.
		int row_num = -1;
		SQLiteDatabase db = null;
		try {
			db = openDatabase(1);
			if (db == null) {
				return row_num;
			}
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(CONTENT_STATUS, status);
			row_num = db.update(MSG_TABLE, cv, MSG_ID + "=?", new String[]{msgId + ""});
			// The user row is synced only when its stored last-message id equals this message id.
			if (row_num > 0) {
				ChatMsgInfo msgInfo = queryMsgFromMsg(msgId);
				ContentValues _cv = new ContentValues();
				_cv.put(LAST_MSG_STATUS, status);
				db.update(USR_TABLE, _cv , LAST_MSG_ID + "=?",	new String[] {msgInfo.getmMsgId() + ""});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			release(db, null);
		}
		return row_num;
	}
	
	/**
	 * 更新用户最后一条消息的状态
	 * @param usrId
	 * @param status
	 * @return 返回影响的行数
	 */
	public int updateUsrStatus(String usrId, int status) {
		// -1 means the database could not be opened or the update threw. 0 means no user row
		// matched.
		int row_num = -1;
		SQLiteDatabase db = null;
		try {
			db = openDatabase(1);
			if (db == null) {
				return row_num;
			}
			ContentValues cv = new ContentValues();
			cv.put(LAST_MSG_STATUS, status);
			row_num = db.update(USR_TABLE, cv, USR_ID + "=?", new String[]{usrId});
		} catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            release(db, null);
        }
		return row_num;
	}

	/**
	 * 更新用户基本信息，nick_name和logo都可以单独更新。nick_name或者logo为空时，不更新该项。
	 * @param usrId
	 * @param nick_name
	 * @param logo
	 * @return 影响记录的条数，-1表示操作失败。
	 */
	public int updateNicknameAndLogo(String usrId, String nick_name, String logo) {
		int row_num = -1;
		SQLiteDatabase db = null;
		if (TextUtils.isEmpty(usrId)) {
			return row_num;
		}
		try {
			db = openDatabase(1);
			if (db == null) {
				return row_num;
			}
			
			ContentValues cv = new ContentValues();

			// If both values are empty, no column is set. SQLiteDatabase.update rejects empty
			// values, the exception is caught, and -1 is returned.
			if (!AppTools.isNull(nick_name)) {
				cv.put(USR_NAME, nick_name);
			}
			if (!AppTools.isNull(logo)) {
				cv.put(USR_LOGO, logo);
			}
			
			row_num = db.update(USR_TABLE, cv, USR_ID + "=?", new String []{usrId});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(db, null);
		}
		return row_num;
	}

}
