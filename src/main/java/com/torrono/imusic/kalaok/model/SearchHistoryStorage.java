/*
 * Keeps recent search strings for four search types (MP3, works, MV, person) in a map of lists
 * backed by one JSON file, at most five strings per type with the newest first. The constructor
 * loads the file; insertOneLog(), deleteOneLog() and clear() change the in-memory lists and then
 * rewrite the whole file from them. The file holds a flat array of search_key and search_value
 * objects, which loading splits back into per-type lists.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryStorage
{
    public static final int STORAGE_TYPE_MP3 = 0;
    public static final int STORAGE_TYPE_WORK = 1;
    public static final int STORAGE_TYPE_MV = 2; // 全民拍
    public static final int STORAGE_TYPE_PERSON = 3; // 人
    /**
     * Despite the name, this is the cap on entries kept per type (5), not the number of types.
     */
    public static final int STORAGE_TYPE_COUNT = 5;
    public static final String STORAGE_SEARCH_FILENAME = "search_data.dat";
    /**
     * Maps a type constant to its list of strings, newest first.
     */
    private HashMap<Integer,ArrayList<String>> mHistorys;
    private String mLocalFilename;

    public SearchHistoryStorage()
    {
        mLocalFilename = HomeConstant.getRecordDir() + "/" + STORAGE_SEARCH_FILENAME;
        // Loading here creates the map, so the getters below work from the first call.
        loadAllSearchStorage();
    }
    
    public ArrayList<String> getMp3Storage()
    {
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        // Returns the live stored list, or null when nothing for this type was loaded or inserted;
        // changes made to the list reach the file only on the next save.
        return mHistorys.get(STORAGE_TYPE_MP3);
    }
    
    public ArrayList<String> getWorkStorage()
    {
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        return mHistorys.get(STORAGE_TYPE_WORK);
    }
    
    public ArrayList<String> getMVStorage()
    {
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        return mHistorys.get(STORAGE_TYPE_MV);
    }
    
    public ArrayList<String> getPersonStorage()
    {
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        return mHistorys.get(STORAGE_TYPE_PERSON);
    }
    
    // 存储内容
    public void insertOneLog(int logType, String contents)
    {
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        
        // Any int is accepted as logType, but saving writes only the four known types, so entries
        // under another type are lost on the next load.
        ArrayList<String> eList = mHistorys.get(logType);
        if (eList == null)
        {
            eList = new ArrayList<String>();
        }
        else if (eList.contains(contents))
        {
            // Removing an existing copy first turns a repeated search into a move to the front,
            // with no duplicate and nothing dropped.
            eList.remove(contents);
        }
        
        sortInsertLog(eList, contents);
        
        // The put is needed for a list created just above; for an existing list it stores the same
        // object again.
        mHistorys.put(logType, eList);
        saveAllSearchStorage();
    }
    /**
     * 排序：新内容放在最前面，超出上限时丢弃最旧的一条
     * @param eList
     * @param contents 
     */
    private void sortInsertLog(ArrayList<String> eList, String contents)
    {
        if (eList != null)
        {
            // Grows the list only while below the cap; at the cap the oldest entry is overwritten
            // by the shift below.
            if (eList.size() < STORAGE_TYPE_COUNT)
            {
                eList.add(contents);
            }

            // Shifts every entry one place back and writes the new string at index 0. Example:
            // [a,b,c] with x becomes [a,b,c,x], then [x,a,b,c]; a full [a,b,c,d,e] with x becomes
            // [x,a,b,c,d], dropping e.
            for (int i = eList.size() - 1; i >= 0; i--)
            {
                if (i > 0)
                {
                    eList.set(i, eList.get(i - 1));
                }
                else
                {
                    eList.set(0, contents);
                }
            }
        }
    }
    
    /**
     * 删除一条记录
     * @param logType
     * @param contents 
     */
    public void deleteOneLog(int logType, String contents)
    {
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        
        ArrayList<String> eList = mHistorys.get(logType);
        if (eList != null)
        {
            // Removes the first matching entry; the file is rewritten only when a list exists for
            // that type.
            eList.remove(contents);
            mHistorys.put(logType, eList);
            saveAllSearchStorage();
        }
    }
    
    /**
     * 清空搜索缓存
     */
    public void clear()
    {
        // Empties each list in place, keeping the map entries, and then writes the now empty set
        // of lists to the file.
        if (mHistorys == null)
        {
            loadAllSearchStorage();
        }
        
        ArrayList<String> eHistory_mp3  = mHistorys.get(STORAGE_TYPE_MP3);
        ArrayList<String> eHistory_work = mHistorys.get(STORAGE_TYPE_WORK);
        ArrayList<String> eHistory_mv   = mHistorys.get(STORAGE_TYPE_MV);
        ArrayList<String> eHistory_person   = mHistorys.get(STORAGE_TYPE_PERSON);
        
        clearList(eHistory_mp3);
        clearList(eHistory_work);
        clearList(eHistory_mv);
        clearList(eHistory_person);
        
        saveAllSearchStorage();
    }
    
    private void clearList(ArrayList<String> eList)
    {
        if (eList != null)
        {
            eList.clear();
        }
    }
    
    /*****************************************************************************
     * 读取所有类型存储内容
     ****************************************************************************/
    private void loadAllSearchStorage()
    {
        if (mHistorys == null)
        {
            mHistorys = new HashMap<Integer,ArrayList<String>>();
        }
        String string_json = CommonTools.loadTextfile(mLocalFilename);
        // When the file text is judged empty by AppTools.isNull, the map is left as it is and no
        // lists are added.
        if (!AppTools.isNull(string_json))
        {
            try
            {
                JSONArray jsonArrayTotal = new JSONArray(string_json);
                if (jsonArrayTotal != null)
                {
                    ArrayList<String> eSearch_mp3 = new ArrayList<String>();
                    ArrayList<String> eSearch_work = new ArrayList<String>();
                    ArrayList<String> eSearch_mv = new ArrayList<String>();
                    ArrayList<String> eSearch_person = new ArrayList<String>();
                    int arrayLength = jsonArrayTotal.length();
                    for (int i = 0; i < arrayLength; i++)
                    {
                        JSONObject jsonHistory = jsonArrayTotal.optJSONObject(i);
                        if (jsonHistory != null)
                        {
                            // optInt gives 0 when "search_key" is missing, so such entries are
                            // filed under STORAGE_TYPE_MP3.
                            int searchType = jsonHistory.optInt("search_key");
                            String search_value = jsonHistory.optString("search_value");
                            
                            if (searchType == STORAGE_TYPE_MP3)
                            {
                                // Each type keeps the first five entries in file order, which are
                                // its newest since saving writes lists newest first.
                                if (eSearch_mp3.size() < STORAGE_TYPE_COUNT)
                                {
                                    eSearch_mp3.add(search_value);
                                }
                            }
                            else if (searchType == STORAGE_TYPE_WORK)
                            {
                                if (eSearch_work.size() < STORAGE_TYPE_COUNT)
                                {
                                    eSearch_work.add(search_value);
                                }
                            }
                            else if (searchType == STORAGE_TYPE_MV)
                            {
                                if (eSearch_mv.size() < STORAGE_TYPE_COUNT)
                                {
                                    eSearch_mv.add(search_value);
                                }
                            }
                            else if (searchType == STORAGE_TYPE_PERSON)
                            {
                                if (eSearch_person.size() < STORAGE_TYPE_COUNT)
                                {
                                    eSearch_person.add(search_value);
                                }
                            }
                        }
                    }
                    
                    // These puts replace any lists already in the map, so reloading discards
                    // in-memory changes not yet saved.
                    mHistorys.put(STORAGE_TYPE_MP3, eSearch_mp3);
                    mHistorys.put(STORAGE_TYPE_WORK, eSearch_work);
                    mHistorys.put(STORAGE_TYPE_MV, eSearch_mv);
                    mHistorys.put(STORAGE_TYPE_PERSON, eSearch_person);
                }
            }
            catch (JSONException e)
            {
                // On a parse error no lists are put, leaving whatever the map already held.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes the entries grouped by type in the order MP3, works, MV, person, each in its list
     * order, replacing the whole file.
     */
    private void saveAllSearchStorage()
    {
        if (mHistorys != null)
        {
            JSONArray jsonArrayTotal = new JSONArray();
            ArrayList<String> eHistory_mp3  = mHistorys.get(STORAGE_TYPE_MP3);
            ArrayList<String> eHistory_work = mHistorys.get(STORAGE_TYPE_WORK);
            ArrayList<String> eHistory_mv   = mHistorys.get(STORAGE_TYPE_MV);
            ArrayList<String> eHistory_person   = mHistorys.get(STORAGE_TYPE_PERSON);
            
            packageJsonSotrage(jsonArrayTotal, STORAGE_TYPE_MP3, eHistory_mp3);
            packageJsonSotrage(jsonArrayTotal, STORAGE_TYPE_WORK, eHistory_work);
            packageJsonSotrage(jsonArrayTotal, STORAGE_TYPE_MV, eHistory_mv);
            packageJsonSotrage(jsonArrayTotal, STORAGE_TYPE_PERSON, eHistory_person);
            String string_json = jsonArrayTotal.toString();
            CommonTools.saveTextfile(mLocalFilename, string_json);
        }
    }
    
    private void packageJsonSotrage(JSONArray json_array_total, int type, ArrayList<String> array)
    {
        if (json_array_total != null && array != null)
        {
            int size_array = array.size();
            for (int s = 0; s < size_array; s++)
            {
                String contents = array.get(s);
                // Entries judged empty by AppTools.isNull are left out of the file.
                if (!AppTools.isNull(contents))
                {
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        jsonObject.put("search_key", type);
                        jsonObject.put("search_value", contents);
                        json_array_total.put(jsonObject);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
