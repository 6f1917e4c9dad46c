/*
 * Shows the watch history from TVStationExplorer.getWatched in a ListView, with a long-press menu
 * to delete one entry or all of them. mediaList belongs to this activity and is shared with
 * MediaWatchAdapter. onResume clears it and posts message 8 to mHandler, which refills it from
 * getWatched after onResume returns. Deletes update the "Played" table through DBHelper first,
 * then remove the same entries from mediaList and notify the adapter, so the screen matches the
 * stored data without a reload.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.sql.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录页面
 */
@SuppressLint("HandlerLeak")
public class My_Tab_Watched extends Activity {
	public final static String TAG = "My_Tab_Watched";

	private List<MediaInterface> mediaList;
	private MediaWatchAdapter mediaAdapter;
	private ListView mediaListView;

	/**
	 * Index of the long-pressed row, used by "删除"; -1 means none has been chosen yet.
	 */
	private int currentNum = -1;

	/**
	 * Created when the activity is built, so it runs on the main thread; message 8 is the only one
	 * handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				ref_watch_data();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.list);

		logEvent("onCreate", "start");
		initDate();
		initView();
	}

	@Override
	protected void onPause() {
		// 隐藏后退按键
		TVStationExplorer.instance.invisibleBack();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// 隐藏后退按键
		TVStationExplorer.instance.invisibleBack();
		super.onStop();
	}

	protected void onResume() {
		TVStationExplorer.instance.showBack();
		// Clearing here and refilling through the queued message keeps getWatched's entries from
		// being added twice on each resume.
		mediaList.clear();
		Message msg = new Message();
		msg.what = 8;
		mHandler.sendMessage(msg);
		super.onResume();
	}

	/**
	 * Appends rather than replaces, so it relies on onResume having cleared mediaList first.
	 */
	public void ref_watch_data() {
		ArrayList<MediaInterface> list = TVStationExplorer.getWatched();
		for (int i = 0; i < list.size(); i++) {
			mediaList.add(list.get(i));
		}
		mediaAdapter.notifyDataSetChanged();
	}

	protected void onNewIntent(Intent intent) {
		logEvent("onNewIntent", "start");
		super.onNewIntent(intent);
	}

	public void finish() {
		logEvent("finish", "start");
		super.finish();
	}

	protected void onDestroy() {
		logEvent("onDestroy", "start");
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every key-up is consumed; only back acts, returning to Tab_My's main page.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Tab_My.instance.gotoMain();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * mediaList must exist before initView, because the adapter is built around this same list
	 * object.
	 */
	private void initDate() {
		mediaList = new ArrayList<MediaInterface>();
	}

	private void initView() {
		((TextView) findViewById(R.id.name)).setText(R.string.tab_watched);
		mediaListView = (ListView) findViewById(R.id.MyListView);
		mediaAdapter = new MediaWatchAdapter(this, mediaList, mediaListView,
				SingFinalBitmap.getfb());
		mediaListView.setAdapter(mediaAdapter);

		mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A click at position mediaList.size() is ignored, so only rows backed by a list
				// entry open media info.
				if (arg2 != mediaList.size()) {
					TVStationExplorer.instance.showMediaInfo(mediaList.get(arg2), null);
				}
			}
		});
		mediaListView.setAdapter(mediaAdapter);

		mediaListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

						if (arg2 != mediaList.size()) {
							currentNum = arg2;
							// A long press stores the row and then opens the options menu, so "删除"
							// knows which entry to remove.
							openOptionsMenu();
						}
						return true;
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 0, "删除");
		menu.add(0, 2, 1, "删除全部");
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			if (currentNum > -1) {
				DBHelper dbh = DBHelper.GetInstance(My_Tab_Watched.this, null);
				// Deletes the stored row by the media id before dropping it from the list, keeping
				// index and entry matched.
				dbh.Delete("Played", mediaList.get(currentNum).getId());
				mediaList.remove(currentNum);
				mediaAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			DBHelper dbh = DBHelper.GetInstance(My_Tab_Watched.this, null);
			// Passes -1 as the id and then clears the whole list, so the screen shows nothing
			// afterwards.
			dbh.Delete("Played", -1);
			mediaList.clear();
			mediaAdapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	private static void logEvent(String method, String msg) {
		Log.v("Media_List", method + "   " + msg);
	}
}
