/*
 * Keeps a file-backed table of CrbtListStorageUnit rows keyed by m_local_works_id, stored as a
 * JSON array of eight-element arrays in crbt_data.dat under HomeConstant.getRecordDir().
 * getCrbtData rereads the file on every call, while saveCrbt and deleteCrbt change the in-memory
 * table and then rewrite the whole file. saveCrbt loads the table first when none is held;
 * deleteCrbt does not, so calling it before any load leaves the table null and writes nothing.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: CrbtListStorage类封装了存储CrbtListMain中最近使用过的铃声短音频列表。 该列表是持久化存储的，保存到文件中
 * 
 */
public class CrbtListStorage {
	static final String STORAGE_CRBT_FILENAME = "crbt_data.dat";
	
    private Hashtable<Long, CrbtListStorageUnit> m_hashCrbt = null;
	/**
	 * Built once per instance, from the record directory as it is when the object is created.
	 */
	private String m_storage_filename = HomeConstant.getRecordDir()+ "/" + STORAGE_CRBT_FILENAME;
	
	public CrbtListStorage() {

	}
	
    /**
     * Returns a new list of the table's values in Hashtable order, not saved order; the list is
     * empty when loading yields no rows.
     */
    public ArrayList<CrbtListStorageUnit> getCrbtData() {
        ArrayList<CrbtListStorageUnit> result = new ArrayList<CrbtListStorageUnit>();
        //这里重新加载数据
        loadCrbtStorage();
        if(m_hashCrbt != null && m_hashCrbt.size() > 0)
            result.addAll(m_hashCrbt.values());
        return result;
    }
    
    /**
     * A unit with an ID of 0 or less is ignored; a unit whose ID is already present replaces the
     * old row, after which the whole table is written back.
     */
    public void saveCrbt(CrbtListStorageUnit unit) {
        //避免WorksID无效的数据被保存
        if(unit == null || unit.m_local_works_id <= 0)
        {
            return;
        }
        if(m_hashCrbt == null)
        {
            loadCrbtStorage();
        }
        m_hashCrbt.put(unit.m_local_works_id, unit);
        saveCrbtStorage();
    }
    
    /**
     * Removes the row with this ID only if a table is loaded, then rewrites the file from the
     * table.
     */
    public void deleteCrbt(long local_works_id) {
        if(m_hashCrbt != null)
        {
            m_hashCrbt.remove(local_works_id);
        }
        saveCrbtStorage();
    }
	
	// 从永久文件中加载列表
	protected void loadCrbtStorage() {
        // A fresh table replaces any earlier one, so after this call the file alone decides the
        // contents.
        m_hashCrbt = new Hashtable<Long, CrbtListStorageUnit>();

        String text = CommonTools.loadTextfile(m_storage_filename);

		if (text != null) {
			JSONArray json_row;
			try {
				JSONArray jsonArrayTotal = new JSONArray(text);
				if (jsonArrayTotal != null) {
					for (int i = 0; i < jsonArrayTotal.length(); i++) {
						// Each row is read by position, matching what saveCrbtStorage writes: 0
						// ID, 1 duration, 2 song name, 3 singer, 4 file name, 5 time stamp, 6
						// using flag, 7 ringtone name; a missing position gives the opt default of
						// 0 or an empty string.
						json_row = jsonArrayTotal.optJSONArray(i);
						CrbtListStorageUnit unit = new CrbtListStorageUnit();
                        unit.m_local_works_id = json_row.optLong(0);
                        unit.m_duration = json_row.optInt(1);
                        unit.m_songname = json_row.optString(2);
                        unit.m_singername = json_row.optString(3);
                        unit.m_filename = json_row.optString(4);
                        unit.m_timeStamp = json_row.optString(5);
                        unit.m_isUsing = json_row.optString(6);
                        unit.m_crbtname = json_row.optString(7);

                        // Rows sharing an ID collapse to the last one read.
                        m_hashCrbt.put(unit.m_local_works_id, unit);
					}
				}
			} catch (JSONException e) {
				// A parse failure is printed and stops reading; rows already read stay in the
				// table.
				e.printStackTrace();
			}
		}
		return ;
	}

    // 保存列表到永久文件中
	protected void saveCrbtStorage() {

        if(m_hashCrbt != null) {
            JSONArray jsonArrayTotal = new JSONArray();
			try {
				// Row order in the file follows the Hashtable's iteration, not insertion order.
				for (CrbtListStorageUnit unit : m_hashCrbt.values()) {
					if(unit != null) {
						JSONArray jsonRow = new JSONArray();
						// Positions here must match those read in loadCrbtStorage; shifting one
						// breaks reading of files already written.
						jsonRow.put(0, unit.m_local_works_id);
						jsonRow.put(1, unit.m_duration);
						jsonRow.put(2, unit.m_songname);
						jsonRow.put(3, unit.m_singername);
						jsonRow.put(4, unit.m_filename);
						jsonRow.put(5, unit.m_timeStamp);
						jsonRow.put(6, unit.m_isUsing);
						jsonRow.put(7, unit.m_crbtname);
						jsonArrayTotal.put(jsonRow);
					}
				}
				String text = jsonArrayTotal.toString();
				CommonTools.saveTextfile(m_storage_filename, text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ;
	}
	

}
