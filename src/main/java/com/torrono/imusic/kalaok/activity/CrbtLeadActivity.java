/*
 * Lists locally stored recordings whose m_duration is above 50000, with the highest local works id
 * first, and returns the tapped one to the caller. On the first onResume it loads all records from
 * RecordListStorage, filters them, fills in default song and singer names and sorts them by
 * descending m_local_works_id. It then either shows an empty hint or binds the list. A tap packs
 * the item's id, media code, names, file name and duration into the result intent with result code
 * 3 and finishes. The other button instead opens MainActivity with a menu bundle.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.CrbtLeadAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

public class CrbtLeadActivity extends BaseActivity implements OnClickListener {
	
	public static final String KEY_CRBT_LEAD_LISTENER = "crbt_lead_listener";
	
	/**
	 * This key and those after it name the extras that the item click listener puts in the result
	 * bundle.
	 */
	public static final String KEY_RECORD_LOCAL_WORKS_ID = "record_local_works_id";
	
	public static final String KEY_RECORD_MEDIA_CODE = "record_media_code";
	
	public static final String KEY_RECORD_MEDIA_DURATION = "record_media_duration";
	
	public static final String KEY_RECORD_SONG_NAME = "record_song_name";
	
	public static final String KEY_RECORD_SINGER_NAME = "record_singer_name";
	
	public static final String KEY_RECORD_FILE_NAME = "record_file_name";
	
	private ListView m_listView;
	
	private CrbtLeadAdapter m_crbtAdapter;
	
	/**
	 * Set in onCreate and cleared on the first onResume, so loading happens once per instance.
	 */
	private boolean m_isFirstCreate = false;
	
	private RecordListStorage m_record_storage;
	
	private OnItemClickListener m_crbtItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read from the adapter, so positions match the sorted list handed to the
			// adapter.
			RecordListStorageUnit item = (RecordListStorageUnit) m_crbtAdapter.getItem(position);
			if (item != null) {
				Bundle bundle = new Bundle();
				String songName = item.m_song_name;
				String singerName = item.m_singer_name;
				UserInfo userInfo = Home.getInstance(CrbtLeadActivity.this).getHomeModel().getUserInfo();
				if (userInfo != null) {
					// Repeats the defaults from partCrbtRecordList. A blank singer, or the text
					// NULL in any case, becomes the user's nickname, but only when user info
					// exists.
					if (AppTools.isNull(singerName) || "NULL".equalsIgnoreCase(singerName)) {
						singerName = userInfo.m_nick_name;
					}
				}
				if (AppTools.isNull(songName) || "NULL".equalsIgnoreCase(songName)) {
					songName = "未命名歌曲";
				}
				bundle.putLong(KEY_RECORD_LOCAL_WORKS_ID, item.m_local_works_id);
				bundle.putString(KEY_RECORD_MEDIA_CODE, item.m_media_code);
				bundle.putString(KEY_RECORD_SONG_NAME, songName);
				bundle.putString(KEY_RECORD_SINGER_NAME, singerName);
				bundle.putString(KEY_RECORD_FILE_NAME, item.m_file_name);
				bundle.putInt(KEY_RECORD_MEDIA_DURATION, item.m_duration);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller receives 3 as the result code rather than RESULT_OK.
				setResult(3, intent);
				finish();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_crbt_lead"));
		
		m_isFirstCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
			loadAllRecordList();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void initData() {
		
	}
	
	protected void initView() {
		m_listView = (ListView) findViewById(R.id.lv_crbt_lead);
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_lyp, this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.tv_lyp) {
			Bundle bundle = new Bundle();
			// Menu key 23 is stored on Home and also passed with the window request for
			// MainActivity.
			bundle.putInt("MENU_KEY", 23);
			Home.getInstance(getApplicationContext()).setMenuBundle(bundle);
			Home.getInstance(this).getHomeView()
					.appShowWindow(this, MainActivity.class, bundle);
		}
	}
	
	/**
	 * Returns null for null input. Otherwise it returns a new list of the non-null items whose
	 * m_duration is above 50000, so a record of exactly 50000 is dropped. Kept items are changed
	 * in place: a blank or NULL song name becomes the unnamed-song default, and a blank or NULL
	 * singer becomes the user's nickname when user info is available.
	 */
	private ArrayList<RecordListStorageUnit> partCrbtRecordList(ArrayList<RecordListStorageUnit> rawRecords) {
		ArrayList<RecordListStorageUnit> crbts;
		if (rawRecords == null) {
			crbts = null;
		} else {
			crbts = new ArrayList<RecordListStorageUnit>();
			int size = rawRecords.size();
			for (int i = 0; i < size; i++) {
				RecordListStorageUnit item = rawRecords.get(i);
				if (item != null) {
					if (item.m_duration > 50000) {
						String songName = item.m_song_name;
						String singerName = item.m_singer_name;
						UserInfo userInfo = Home.getInstance(CrbtLeadActivity.this).getHomeModel().getUserInfo();
						if (userInfo != null) {
							if (AppTools.isNull(singerName) || "NULL".equalsIgnoreCase(singerName)) {
								singerName = userInfo.m_nick_name;
							}
						}
						if (AppTools.isNull(songName) || "NULL".equalsIgnoreCase(songName)) {
							songName = "未命名歌曲";
						}
						item.m_song_name = songName;
						item.m_singer_name = singerName;
						crbts.add(item);
					}
				}
			}
		}
		return crbts;
	}
	
	protected void loadAllRecordList() {
		if (m_record_storage == null) {
			m_record_storage = new RecordListStorage();
		}
		// The filtered list is a new ArrayList, so the removals below leave the list returned by
		// getData untouched.
		ArrayList<RecordListStorageUnit> list = partCrbtRecordList(m_record_storage.getData());
		
		//按id降序
		ArrayList<RecordListStorageUnit> resultlist = new ArrayList<RecordListStorageUnit>();
		// Selection sort. Each pass finds the largest m_local_works_id left, removes it from list
		// and appends it to resultlist until list is empty; for example, ids 3, 7, 5 come out as
		// 7, 5, 3. On equal ids the earliest one wins, since only a strictly larger id replaces
		// tmpunit. A null list or one with zero or one item is used as it is.
		if (list != null && list.size() > 1) {
			while (true) {
				if (list.size() <= 0) {
					break;
				}
				RecordListStorageUnit tmpunit = list.get(0);
				int currIndex = 0;
				for (int j = 0; j < list.size(); j++) {
					RecordListStorageUnit unit = list.get(j);
					if (unit != null) {
						if(tmpunit.m_local_works_id<unit.m_local_works_id) {
							tmpunit = unit;
							currIndex = j;
						}
					}
				}
				list.remove(currIndex);
				resultlist.add(tmpunit);
			}
		} else {
			resultlist = list;
		}
		// A null or empty result shows the hint and leaves the list view without an adapter or
		// click listener.
		if (resultlist == null || resultlist.size() == 0) {
			CommonUI.setViewVisable(this, R.id.tv_hint, true);
		} else {
			m_crbtAdapter = new CrbtLeadAdapter(this,
					MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_crbt_lead_item"), resultlist);
			m_listView.setAdapter(m_crbtAdapter);
			m_listView.setOnItemClickListener(m_crbtItemClickListener);
		}
	}
}
