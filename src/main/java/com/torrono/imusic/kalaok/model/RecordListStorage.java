/*
 * Keeps the list of local recordings in a JSON text file under the record directory, mirrored in
 * an in-memory Hashtable keyed by each unit's m_local_works_id. getData() reloads the table from
 * the file, save() and delete() change the table and then rewrite the whole file, and
 * getCrbtData() reads the file separately into a filtered list without touching the table. Each
 * record is stored as a positional JSON array, so the column indexes written in saveStorageData()
 * and read in both loaders must stay in step. delete() acts on the table only after getData() or
 * save() has loaded it.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordListStorage
{
    /**
     * One file holds all records; it is rewritten in full on every save.
     */
    private static final String STORAGE_RECORD_FILENAME = "record_data.dat";

    // 本地存储位置
    private String m_storage_filename = null;

    // 本地存储的Hash
    private Hashtable<Long, RecordListStorageUnit> m_hash_record = null;

    /**
     * Only the path is worked out here; the table stays null until getData() or save() loads it.
     */
    public RecordListStorage()
    {
        m_storage_filename = HomeConstant.getRecordDir() + "/" + STORAGE_RECORD_FILENAME;
    }

    // 返回本地存储的内容
    public ArrayList<RecordListStorageUnit> getData()
    {
        ArrayList<RecordListStorageUnit> arrayStorage = new ArrayList<RecordListStorageUnit>();
        // Each call replaces the in-memory table with a fresh read of the file, so the result
        // reflects what was last written.
        loadStrageData();
        if (m_hash_record != null && m_hash_record.size() > 0)
        {
            // Hashtable values come back in no defined order, so the list is not sorted by time or
            // id.
            arrayStorage.addAll(m_hash_record.values());
        }
        return arrayStorage;
    }

    // 返回本地存储的内容
    public ArrayList<RecordListStorageUnit> getCrbtData()
    {
        // Reads the file straight into the returned list and leaves m_hash_record untouched, so it
        // neither loads nor changes the table used by save() and delete().
        ArrayList<RecordListStorageUnit> arrayStorage = new ArrayList<RecordListStorageUnit>();
        loadCrbtStrageData(arrayStorage);
        return arrayStorage;
    }

    // 存储内容
    public void save(RecordListStorageUnit eRecord)
    {
        // Units with an id of 0 or below are ignored; a unit left at its default m_local_works_id
        // of 0 is never stored.
        if (eRecord != null && eRecord.m_local_works_id > 0)
        {
            // Loading first means the new record is added to the records already on disk instead
            // of the file being rewritten with this one record only.
            if (m_hash_record == null)
            {
                loadStrageData();
            }
            // A unit with an id already present replaces the earlier entry rather than adding a
            // second row.
            m_hash_record.put(eRecord.m_local_works_id, eRecord);
            saveStorageData();
        }
    }

    // 删除当前的作品
    public void delete(long create_time)
    {
        // On an instance that has not yet loaded the table, nothing is removed and the following
        // save does nothing, so delete() is a no-op until getData() or save() has run.
        if (m_hash_record != null)
        {
            // The argument is looked up as the m_local_works_id key of the table.
            RecordListStorageUnit eRecordUnit = m_hash_record.remove(create_time);
            if (eRecordUnit != null)
            {
                // The entry is removed from the table before its files are deleted, and the table
                // is saved whether or not the files existed.
                String str_video_filename = eRecordUnit.m_video_filename;
                String str_audio_filename = eRecordUnit.m_file_name;
                if (!AppTools.isNull(str_video_filename))
                {
                    deleteLocalFile(str_video_filename); // 删除磁盘上面本地视频文件
                }
                if (!AppTools.isNull(str_audio_filename))
                {
                    deleteLocalFile(str_audio_filename); // 删除磁盘上面本地音频文件
                }
            }
        }

        saveStorageData(); // 保存
    }

    // 删除文件
    private void deleteLocalFile(String filename)
    {
        // The boolean from File.delete() is not checked, so a file that cannot be removed goes
        // unreported while its record is still dropped.
        if (!AppTools.isNull(filename))
        {
            File file_check = new File(filename);

            // 如果文件存在，直接删除本地文件
            if (file_check != null && file_check.exists())
            {
                file_check.delete();
            }
        }
    }

    /**
     * Writes every unit in the table as one JSON array row and replaces the file contents with the
     * resulting array; a null table writes nothing.
     */
    private void saveStorageData()
    {
        if (m_hash_record != null)
        {
            JSONArray json_array_total = new JSONArray();
            try
            {
                Iterator<RecordListStorageUnit> itr = m_hash_record.values().iterator();
                while (itr.hasNext())
                {
                    RecordListStorageUnit eUnit = itr.next();
                    if (eUnit != null)
                    {
                        JSONArray json_array_row = new JSONArray();
                        // Column positions here must match the indexes read in loadStrageData()
                        // and loadCrbtStrageData(); moving a field means changing all three
                        // places.
                        json_array_row.put(0, eUnit.m_local_works_id);
                        json_array_row.put(1, eUnit.m_works_id);
                        json_array_row.put(2, eUnit.m_media_code);
                        json_array_row.put(3, eUnit.m_song_name);
                        json_array_row.put(4, eUnit.m_singer_name);
                        json_array_row.put(5, eUnit.m_file_name);
                        json_array_row.put(6, eUnit.m_time_stamp);
                        // Columns 7 and 13 both hold m_video_filename; the loaders assign 7 and
                        // then 13, so the value from column 13 is the one kept.
                        json_array_row.put(7, eUnit.m_video_filename);
                        json_array_row.put(8, eUnit.m_record_type);
                        json_array_row.put(9, eUnit.m_open_flag);
                        json_array_row.put(10, eUnit.m_duration);
                        json_array_row.put(11, eUnit.m_worksScore);
                        json_array_row.put(12, eUnit.m_averScore);
                        json_array_row.put(13, eUnit.m_video_filename);
                        json_array_row.put(14, eUnit.m_is_video_updated);
                        json_array_row.put(15, eUnit.m_ksc_filename);
                        json_array_row.put(16, eUnit.mRotate);
                        // m_remote_filename is not one of the stored columns, so it comes back
                        // empty after a reload.
                        json_array_row.put(17, eUnit.m_defeat_count);

                        json_array_total.put(json_array_row);
                    }
                }

                String string_json = json_array_total.toString();
                CommonTools.saveTextfile(m_storage_filename, string_json);
            }
            catch (JSONException e)
            {
                // When building the rows fails, the file is not written and keeps its previous
                // contents.
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the same file as loadStrageData() but appends only qualifying records to the caller's
     * list instead of filling the table.
     */
    private void loadCrbtStrageData(ArrayList<RecordListStorageUnit> arrayStorage)
    {
        String string_json = CommonTools.loadTextfile(m_storage_filename);
        if (string_json != null)
        {
            try
            {
                JSONArray json_array_total = new JSONArray(string_json);
                if (json_array_total != null)
                {
                    for (int i = 0; i < json_array_total.length(); i++)
                    {
                        JSONArray json_array_row = json_array_total.optJSONArray(i);
                        RecordListStorageUnit eRecord = new RecordListStorageUnit();
                        eRecord.m_local_works_id = json_array_row.optLong(0);
                        eRecord.m_works_id = json_array_row.optString(1);
                        eRecord.m_media_code = json_array_row.optString(2);
                        eRecord.m_song_name = json_array_row.optString(3);
                        eRecord.m_singer_name = json_array_row.optString(4);
                        eRecord.m_file_name = json_array_row.optString(5);
                        eRecord.m_time_stamp = json_array_row.optString(6);
                        eRecord.m_video_filename = json_array_row.optString(7);
                        eRecord.m_record_type = json_array_row.optInt(8);
                        eRecord.m_open_flag = json_array_row.optInt(9);
                        eRecord.m_duration = json_array_row.optInt(10);
                        eRecord.m_worksScore = json_array_row.optInt(11);
                        eRecord.m_averScore = json_array_row.optInt(12);
                        eRecord.m_video_filename = json_array_row.optString(13);
                        eRecord.m_is_video_updated = json_array_row.optInt(14);
                        eRecord.m_ksc_filename = json_array_row.optString(15);
                        eRecord.mRotate = json_array_row.optInt(16);
                        eRecord.m_defeat_count = json_array_row.optString(17);
                        // Only records with m_duration above 60000 are returned: 60000 is left
                        // out, 60001 is kept.
                        if (eRecord.m_duration > 60000)
                        {
                            arrayStorage.add(eRecord);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the table from the file, starting from a new empty Hashtable so a missing or
     * unreadable file still leaves a usable, empty table for save() to add to.
     */
    private void loadStrageData()
    {
        m_hash_record = new Hashtable<Long, RecordListStorageUnit>();

        String string_json = CommonTools.loadTextfile(m_storage_filename);
        if (string_json != null)
        {
            try
            {
                // If the text does not parse, the table stays empty, and the next save() rewrites
                // the file with only the records then held in memory.
                JSONArray json_array_total = new JSONArray(string_json);
                if (json_array_total != null)
                {
                    for (int i = 0; i < json_array_total.length(); i++)
                    {
                        JSONArray json_array_row = json_array_total.optJSONArray(i);

                        RecordListStorageUnit eRecord = new RecordListStorageUnit();

                        eRecord.m_local_works_id = json_array_row.optLong(0);
                        eRecord.m_works_id = json_array_row.optString(1);
                        eRecord.m_media_code = json_array_row.optString(2);
                        eRecord.m_song_name = json_array_row.optString(3);
                        eRecord.m_singer_name = json_array_row.optString(4);
                        eRecord.m_file_name = json_array_row.optString(5);
                        eRecord.m_time_stamp = json_array_row.optString(6);
                        eRecord.m_video_filename = json_array_row.optString(7);
                        eRecord.m_record_type = json_array_row.optInt(8);
                        eRecord.m_open_flag = json_array_row.optInt(9);
                        eRecord.m_duration = json_array_row.optInt(10);
                        eRecord.m_worksScore = json_array_row.optInt(11);
                        eRecord.m_averScore = json_array_row.optInt(12);
                        eRecord.m_video_filename = json_array_row.optString(13);
                        eRecord.m_is_video_updated = json_array_row.optInt(14);
                        eRecord.m_ksc_filename = json_array_row.optString(15);
                        eRecord.mRotate = json_array_row.optInt(16);
                        eRecord.m_defeat_count = json_array_row.optString(17);

                        // When two rows share an id, the later row in the file replaces the
                        // earlier one.
                        m_hash_record.put(eRecord.m_local_works_id, eRecord);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
