/*
 * Holds the app's session state (login account, user info, player info, record type) and persists
 * small pieces of data: global parameters in a `GrobalParamDatabase` that is created on first use,
 * profile strings in `CommonTools` preferences, and text files in the cache directory. It also
 * keeps two pairs of stamp tables. One pair maps a command id to an integer stamp (newest versus
 * accessed); the other maps a request string to a long stamp (last versus current). Each table is
 * saved as a JSON array of two-element arrays and is loaded from its cache file the first time it
 * is needed. A command or request counts as up to date when both of its stamps are equal and
 * positive.
 */
package com.torrono.imusic.kalaok.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class HomeModel {
	
	/**
	 * Session objects. `logout` clears all three; `isLogin`, `isBinding` and `getUserId` consult
	 * the account first.
	 */
	public LoginAccount m_login_account;
	public UserInfo m_user_info;
	public PlayerInfo m_player_info;
	
	/**
	 * Defaults to "normal" until `setRecordType` replaces it.
	 */
	public String m_record_type = "normal";
	public HashMap<String, Object> m_hashParam = new HashMap<String, Object>();
	
	/**
	 * Created on first use by the global-param and backup methods, using the `Context` that the
	 * first such call passes.
	 */
	GrobalParamDatabase m_database_parameter;
	
	String m_session_id = null;
	/**
	 * Raw JSON text of the newest, access and last-request tables. The update methods compare new
	 * input against this text to skip unchanged data.
	 */
	String m_newest_stamp = null;
	String m_access_stamp = null;
	String m_last_request_json = null;
	
	/**
	 * Cache file names, resolved against `HomeConstant.getCacheDir()` by the text-cache methods.
	 */
	static final String PROFILE_FILENAME = "home_profile.dat";
	static final String CMD_NEWEST_STAMP_FILENAME = "cmd_newest_stamp.dat";
	static final String CMD_ACCESS_STAMP_FILENAME = "cmd_access_stamp.dat";
	
	static final String CUR_REQUEST_STAMP_FILENAME = "cmd_cur_stamp.dat";
	static final String LAST_REQUEST_STAMP_FILENAME = "cmd_last_stamp.dat";
	
	/**
	 * Command id to stamp. Null until first loaded from `CMD_NEWEST_STAMP_FILENAME` and
	 * `CMD_ACCESS_STAMP_FILENAME`.
	 */
	HashMap<Integer, Integer> m_hash_newest_stamp;
	HashMap<Integer, Integer> m_hash_access_stamp;
	
	/**
	 * Request string to stamp. The one-argument `updateCurStamp` copies a request's last stamp
	 * into the current table.
	 */
	HashMap<String, Long> m_cur_request_stamp;
	HashMap<String, Long> m_last_request_stamp;
	
	Byte m_sync_lock = (byte) 1;
	
	public HomeModel() {
	}

	/**
	 * A visitor account never counts as logged in, even when its `m_isLogin` flag is set.
	 */
	public boolean isLogin() {
		if ((m_login_account == null) 
			|| m_login_account.m_isVisitor) {
			return false;
		}
		return m_login_account.m_isLogin;
	}
	
	public boolean isBinding() {
		if (m_login_account == null) {
			return false;
		}
		return m_login_account.m_isBinding;
	}
	
	public UserInfo getUserInfo() {
		return m_user_info;
	}
	/**
	 * Prefers the account's id over the user info's id, and falls back to an empty string when
	 * both objects are null.
	 */
	public String getUserId() {
		String userid = "";
		if (m_login_account != null) {
			userid = m_login_account.m_userID;
		} else if (m_user_info != null) {
			userid = m_user_info.m_user_id;
		}
		
		return userid;
	}
	
	public PlayerInfo getPlayerInfo() {
		return m_player_info;
	}
	public LoginAccount getLoginAccount() {
		return m_login_account;
	}
	
	/**
	 * Clears the login flag on the account object before dropping the reference, so any other
	 * holder of that same `LoginAccount` also sees it as logged out. The `context` argument is not
	 * read.
	 */
	public void logout(Context context) {
		if (m_login_account != null) {
			m_login_account.m_isLogin = false;
		}
		
		m_login_account = null;
		m_user_info = null;
		m_player_info = null;
	}
	
	public void setRecordType(String record_type) {
		m_record_type = record_type;
	}
	public String getRecordType() {
		return m_record_type;
	}
	
	/**
	 * Opens the parameter database if needed, then stores `data` under `class_name`.
	 * `readGrobalParam` returns it by the same key.
	 */
	public void writeGrobalParam(Context context, String class_name, Bundle data) {
		if (m_database_parameter == null) {
			m_database_parameter = new GrobalParamDatabase(context);
		}
		
		m_database_parameter.write(class_name, data);
	}
	public Bundle readGrobalParam(Context context, String class_name) {
		Bundle data = null;
		if (m_database_parameter == null) {
			m_database_parameter = new GrobalParamDatabase(context);
		}
		
		data = m_database_parameter.read(class_name);
		return data;
	}
	
	/**
	 * Copies three database files from the parameter database's location into the storage home
	 * directory, each keeping its file name. The path from `getDatabasePath` is passed through
	 * `CommonTools.GetURLPath` before the file names are appended.
	 */
	public void backupDb(Context context) {
		if (m_database_parameter == null) {
			m_database_parameter = new GrobalParamDatabase(context);
		}
		String db_dir = m_database_parameter.getDatabasePath(context);
		
		db_dir = CommonTools.GetURLPath(db_dir);
		CommonTools.copyFile(db_dir + "/" + "parameter.db", HomeConstant.getStorageHomeDir() + "/parameter.db");
		CommonTools.copyFile(db_dir + "/" + "download.db", HomeConstant.getStorageHomeDir() + "/download.db");
		CommonTools.copyFile(db_dir + "/" + "kalaok.db", HomeConstant.getStorageHomeDir() + "/kalaok.db");
	}
	
	/**
	 * Asks `TelephonyManager` for the device id. This requires telephony access and the
	 * phone-state permission on Android.
	 */
	public String getDeviceId(Context context) {
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telMgr.getDeviceId();
		return deviceId;
	}
	
	/**
	 * Profile values live in the preference store named `PROFILE_FILENAME`, and `readProfile`
	 * falls back to `defValue`.
	 */
	public void writeProfile(Context context, String name, String value) {
		CommonTools.writePreference(name, value, context, PROFILE_FILENAME);
	}
	public String readProfile(Context context, String name, String defValue) {
		String value = CommonTools.readPreference(name, defValue, context, PROFILE_FILENAME);
		return value;
	}
	
	/**
	 * Only checks that the file exists; content and age are not examined.
	 */
	public boolean isValidTextFileCache(String file_name) {
		String fullName = String.format("%s/%s", HomeConstant.getCacheDir(), file_name);
		
		File file = new File(fullName);
		return file.exists();
	}
	/**
	 * Returns an empty string when the file is missing or reading fails, so JSON callers then
	 * build an empty table. Reads into one buffer sized by `file.length()` and decodes it as
	 * UTF-8.
	 */
	public String ReadTextFileCache(String file_name) {
		String result = "";
		
		String fullName = String.format("%s/%s", HomeConstant.getCacheDir(), file_name);
		File file = new File(fullName);
		
		if (!file.exists()) {
			return result;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			
			fis.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Overwrites the cache file with `content`. A null name or content does nothing, and IO errors
	 * are printed and swallowed.
	 */
	public void writeTextFileCache(String file_name, String content) {
		if (file_name == null  || content == null) {
			return;
		}	
		String fullName = String.format("%s/%s", HomeConstant.getCacheDir(), file_name);
		
		if (fullName == null) {
			return;
		}	
		File file = new File(fullName);
		file.deleteOnExit();
		
		try {
			FileWriter fw = new FileWriter(file);
	
			fw.write(content);
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Parses text like [[1,5],[2,7]] into {1=5, 2=7}. A missing or non-numeric field becomes 0,
	 * and a later duplicate id overwrites an earlier one. Null or empty text gives an empty map;
	 * malformed text keeps whatever entries were read before the error. The result is never null.
	 */
	@SuppressLint("UseSparseArrays") public HashMap<Integer, Integer> loadCommandStamp(String jsonStamp) {
		HashMap<Integer, Integer> stamp_hash = new HashMap<Integer, Integer>();
		
		//json to hash table
		if ((jsonStamp != null) && (jsonStamp.length() != 0)) {
			JSONArray parent;
			try {
				parent = new JSONArray(jsonStamp);
				if (parent != null) {
					int entries = parent.length();
					int cmdId, cmdStamp;
					JSONArray child;
					for (int index = 0; index < entries; ++index) {
						child = parent.getJSONArray(index);
						cmdId = child.optInt(0, 0);
						cmdStamp = child.optInt(1, 0);
						stamp_hash.put(cmdId, cmdStamp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stamp_hash;
	}
	
	/**
	 * Same format, but with string keys and long stamps. Entries with a missing or empty key are
	 * dropped, so [["a",9],["",3]] gives {a=9}. The result is never null.
	 */
	public HashMap<String, Long> loadRequestStamp(String jsonStamp) {
		HashMap<String, Long> stamp_hash = new HashMap<String, Long>();

		if ((jsonStamp == null) || (jsonStamp.length() == 0)) {
			return stamp_hash;
		} 

		//json to hash table
		JSONArray parent;
		try {
			parent = new JSONArray(jsonStamp);
			if (parent != null) {
				int entries = parent.length();
				String cmdStr;
				long cmdStamp;
				JSONArray child;
				for (int index = 0; index < entries; ++index) {
					child = parent.getJSONArray(index);
					cmdStr = child.optString(0, null);
					cmdStamp = child.optLong(1, 0);
					if ((cmdStr != null) && (cmdStr.length() > 0)) {
						stamp_hash.put(cmdStr, cmdStamp);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stamp_hash;
	}

	/**
	 * Maps flags 15, 36 and 64 to commands 1, 2 and 3; every other flag gives 0.
	 */
	int getCommandFromHttp(int cmdFlag) {
		int command = 0;
		switch (cmdFlag) {
		case 15:
			command = 1;
			break;
		case 36:
			command = 2;
			break;
		case 64:
			command = 3;
			break;
		default:
			break;
		}
		return command;
	}
	
	/**
	 * Loads both command tables on first use. Returns true only when the command's newest stamp is
	 * positive and equals its access stamp, with an absent id counting as 0. For example, newest 5
	 * with access 5 is true, while newest 5 with access 4 is false.
	 */
	public boolean isNewestCommand(int cmdType) {
		boolean ret = false;
		
		int command = cmdType;
		if (m_hash_newest_stamp == null) {
			m_newest_stamp = ReadTextFileCache(CMD_NEWEST_STAMP_FILENAME);
			m_hash_newest_stamp = loadCommandStamp(m_newest_stamp);
		}
		if (m_hash_access_stamp == null) {
			m_access_stamp = ReadTextFileCache(CMD_ACCESS_STAMP_FILENAME);
			m_hash_access_stamp = loadCommandStamp(m_access_stamp);
		}
		
		int newest = 0;
		if (m_hash_newest_stamp.containsKey(command)) {
    		newest = m_hash_newest_stamp.get(command);
   		}
		int stamp = 0;
		if (m_hash_access_stamp.containsKey(command)) {
    		stamp = m_hash_access_stamp.get(command);
   		}
		
		if ((newest > 0) && (newest == stamp)) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Applies the same rule as `isNewestCommand` to a request string, comparing its last stamp
	 * with its current stamp.
	 */
	public boolean isLastCommand(String cmdStr) {
		boolean ret = false;
		
		String command = cmdStr;
		if (m_last_request_stamp == null) {
			m_last_request_json = ReadTextFileCache(LAST_REQUEST_STAMP_FILENAME);
			m_last_request_stamp = loadRequestStamp(m_last_request_json);
		}
		if (m_cur_request_stamp == null) {
			m_cur_request_stamp = loadRequestStamp(ReadTextFileCache(CUR_REQUEST_STAMP_FILENAME));
		}
		
		long newest = 0;
		if ((m_last_request_stamp != null) && m_last_request_stamp.containsKey(command)) {
    		newest = m_last_request_stamp.get(command);
   		}
		long stamp = 0;
		if ((m_cur_request_stamp != null) && m_cur_request_stamp.containsKey(command)) {
    		stamp = m_cur_request_stamp.get(command);
   		}
		
		if ((newest > 0) && (newest == stamp)) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Records `cmdStamp` as the access stamp for `cmdType`. Ids of 0 or below are never stored. An
	 * absent id starts at -1, so its first stamp (even 0) is written, unless that stamp is -1.
	 */
	public void updateAccessStamp(int cmdType, int cmdStamp) {
		if (m_hash_access_stamp == null) {
			m_access_stamp = ReadTextFileCache(CMD_ACCESS_STAMP_FILENAME);
			m_hash_access_stamp = loadCommandStamp(m_access_stamp);
		}
		
		int command = cmdType;
		int stamp = -1;
		if (m_hash_access_stamp.containsKey(command)) {
    		stamp = m_hash_access_stamp.get(command);
   		}
		
		if ((command > 0) && (stamp != cmdStamp)) {
			m_hash_access_stamp.put(command, cmdStamp);
			
			//hash table to json
			String jsonStamp;
			// Rebuilds the whole table as [[id,stamp],...] in `HashMap` iteration order and
			// overwrites the file.
			JSONArray parent = new JSONArray();
			try {
				Set<Integer> keySet = m_hash_access_stamp.keySet();
				for (Integer item : keySet) {
					int key = item;
					int val = m_hash_access_stamp.get(key);
					JSONArray child = new JSONArray();
					child.put(0, key);
					child.put(1, val);
					parent.put(child);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonStamp = parent.toString();
			writeTextFileCache(CMD_ACCESS_STAMP_FILENAME, jsonStamp);
		}
		
		// The reload runs even when nothing was written, so the map always mirrors the file's
		// contents.
		m_access_stamp = ReadTextFileCache(CMD_ACCESS_STAMP_FILENAME);
		m_hash_access_stamp = loadCommandStamp(m_access_stamp);
	}

	/**
	 * Sets the current stamp for `cmdStr` and rewrites the file only when the value changes. An
	 * absent key starts at -1, so it is stored unless `cmdStamp` is -1. The map is not reloaded
	 * from disk afterwards.
	 */
	public void updateCurStamp(String cmdStr, long cmdStamp) {
		if ((cmdStr == null) || (cmdStr.length() == 0)) {
			return;
		}
		
		if (m_cur_request_stamp == null) {
			m_cur_request_stamp = loadRequestStamp(ReadTextFileCache(CUR_REQUEST_STAMP_FILENAME));
		}
		
		String command = cmdStr;
		long stamp = -1;
		if (m_cur_request_stamp.containsKey(command)) {
    		stamp = m_cur_request_stamp.get(command);
   		}
		
		if (stamp != cmdStamp) {
			m_cur_request_stamp.put(command, cmdStamp);
			
			//hash table to json
			String jsonStamp;
			JSONArray parent = new JSONArray();
			try {
				for (String item : m_cur_request_stamp.keySet()) {
					String key = item;
					long val = m_cur_request_stamp.get(key);
					JSONArray child = new JSONArray();
					child.put(0, key);
					child.put(1, val);
					parent.put(child);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonStamp = parent.toString();
			writeTextFileCache(CUR_REQUEST_STAMP_FILENAME, jsonStamp);
		}
	}
	
	/**
	 * Copies the request's last stamp into the current table, using 0 when the request is unknown,
	 * and always rewrites the file. After this, `isLastCommand` returns true for that request
	 * whenever the copied stamp is positive.
	 */
	public void updateCurStamp(String cmdStr) {
		if ((cmdStr == null) || (cmdStr.length() == 0)) {
			return;
		}
		
		if (m_last_request_stamp == null) {
			m_last_request_json = ReadTextFileCache(LAST_REQUEST_STAMP_FILENAME);
			m_last_request_stamp = loadRequestStamp(m_last_request_json);
		}
		if (m_cur_request_stamp == null) {
			m_cur_request_stamp = loadRequestStamp(ReadTextFileCache(CUR_REQUEST_STAMP_FILENAME));
		}
		
		String command = cmdStr;
		long stamp = 0;
		if (m_last_request_stamp.containsKey(command)) {
    		stamp = m_last_request_stamp.get(command);
   		}
		m_cur_request_stamp.put(command, stamp);
		
		//hash table to json
		String jsonStamp;
		JSONArray parent = new JSONArray();
		try {
			for (String item : m_cur_request_stamp.keySet()) {
				String key = item;
				long val = m_cur_request_stamp.get(key);
				JSONArray child = new JSONArray();
				child.put(0, key);
				child.put(1, val);
				parent.put(child);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonStamp = parent.toString();
		writeTextFileCache(CUR_REQUEST_STAMP_FILENAME, jsonStamp);
	}

	/**
	 * Ignores null input and text equal (ignoring case) to what is already held. Otherwise the
	 * text is parsed, written to the cache file, and both the text and the map are reloaded from
	 * that file, so the final state is whatever the file holds.
	 */
	@SuppressLint("UseSparseArrays") public void updateNewestStamp(String str_newest) {
		if ((str_newest == null) || (str_newest.equalsIgnoreCase(m_newest_stamp))) {
			return;
		}
		
		m_newest_stamp = str_newest;
		m_hash_newest_stamp = new HashMap<Integer, Integer>();
		
		//json to hash table
		JSONArray parent;
		try {
			parent = new JSONArray(str_newest);
			if (parent != null) {
				int entries = parent.length();
				int cmdId, cmdStamp;
				for (int index = 0; index < entries; ++index) {
					JSONArray child = parent.getJSONArray(index);
					cmdId = child.optInt(0);
					cmdStamp = child.optInt(1);
					m_hash_newest_stamp.put(cmdId, cmdStamp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		writeTextFileCache(CMD_NEWEST_STAMP_FILENAME, str_newest);
		m_newest_stamp = ReadTextFileCache(CMD_NEWEST_STAMP_FILENAME);
		m_hash_newest_stamp = loadCommandStamp(m_newest_stamp);
	}
	
	/**
	 * Mirrors `updateNewestStamp` for the last-request table. The final reload through
	 * `loadRequestStamp` drops entries with empty keys that the direct parse had kept.
	 */
	public void updateRequestStamp(String str_newest) {
		if ((str_newest == null) || (str_newest.equalsIgnoreCase(m_last_request_json))) {
			return;
		}
		
		System.out.println("update request last stamp:" + str_newest);
		
		m_last_request_json = str_newest;
		m_last_request_stamp = new HashMap<String, Long>();
		
		//json to hash table
		JSONArray parent;
		try {
			parent = new JSONArray(str_newest);
			if (parent != null) {
				int entries = parent.length();
				String cmdStr;
				long cmdStamp;
				for (int index = 0; index < entries; ++index) {
					JSONArray child = parent.getJSONArray(index);
					cmdStr = child.optString(0);
					cmdStamp = child.optLong(1);
					m_last_request_stamp.put(cmdStr, cmdStamp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		writeTextFileCache(LAST_REQUEST_STAMP_FILENAME, str_newest);
		m_last_request_json = ReadTextFileCache(LAST_REQUEST_STAMP_FILENAME);
		m_last_request_stamp = loadRequestStamp(m_last_request_json);
	}

	/**
	 * Returns the id of a command whose newest stamp is positive and differs from its access
	 * stamp, or 0 if there is none. For example, newest {1=5,2=7} with access {1=5,2=6} gives 2.
	 * When several ids differ, `HashMap` order decides which is returned.
	 */
	public int getSyncCommand() {
		int command = 0;
		if (m_hash_newest_stamp == null) {
			m_newest_stamp = ReadTextFileCache(CMD_NEWEST_STAMP_FILENAME);
			m_hash_newest_stamp = loadCommandStamp(m_newest_stamp);
		}
		if (m_hash_access_stamp == null) {
			m_access_stamp = ReadTextFileCache(CMD_ACCESS_STAMP_FILENAME);
			m_hash_access_stamp = loadCommandStamp(m_access_stamp);
		}
		
		// If the raw newest and access texts match (ignoring case), every command is treated as
		// synced and the table walk is skipped.
		if ((m_newest_stamp == null) || ((m_access_stamp != null) && (m_newest_stamp.equalsIgnoreCase(m_access_stamp)))) {
			return command;
		}
		
		int curCommand, newest, stamp;
		Set<Integer> keySet = m_hash_newest_stamp.keySet();
		for (Integer item : keySet) {
			curCommand = item;
			newest = m_hash_newest_stamp.get(curCommand);
			stamp = 0;
			if (m_hash_access_stamp.containsKey(curCommand)) {
	    		stamp = m_hash_access_stamp.get(curCommand);
	   		}
			if ((newest > 0) && (newest != stamp)) {
				command = curCommand;
				break;
			}
		}

		return command;
	}
}
