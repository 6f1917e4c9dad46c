/*
 * Lists media from TVStationExplorer's shared download list and splits it into an in-progress view
 * and a finished view, chosen with two image buttons. Each resume re-filters that list into
 * downList and builds a fresh DownloadAdapter over it. A tap plays a finished file or pauses or
 * resumes an unfinished one. A long press records the row and opens a menu that deletes entries
 * from the database and from the shared list.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.sql.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class My_Tab_Download extends Activity implements View.OnClickListener {
	public static final String TAG = "My_Tab_Download";
	/**
	 * Set in onCreate; the item click passes it to TVStationExplorer.openMediaURL as the context.
	 */
	public static My_Tab_Download ininstance;

	private ListView mediaListView;
	private DownloadAdapter mDownloadAdapter;
	private Handler mHandler;
	private List<MediaInterface> downList;
	private List<MediaInterface> downloadList;
	/**
	 * Selects the tab, false for in-progress and true for finished, so that onResume re-applies
	 * the last chosen tab.
	 */
	private boolean bset = false;
	private ImageButton downloading;
	private ImageButton downloaded;
	/**
	 * Row index of the last long press, read by the single-delete menu item; -1 means no row has
	 * been picked.
	 */
	private int CurrentNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ininstance = this;
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.tab_my_download);

		downloading = (ImageButton) findViewById(R.id.downloading);
		downloaded = (ImageButton) findViewById(R.id.downloaded);
		downloading.setOnClickListener(this);
		downloaded.setOnClickListener(this);

		downList = new ArrayList<MediaInterface>();
		logDownloadEvent("onCreate", "start");
		initHandler();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.downloading) {
			downloading.setBackgroundResource(R.drawable.downing1);
			downloaded.setBackgroundResource(R.drawable.downed1);
			// The refill empties and reuses the same downList object the adapter holds, and
			// updatelist then hands it over for redraw.
			getDownload_ed_or_ing(false);
			mDownloadAdapter.updatelist(downList);
		}

		if (id == R.id.downloaded) {
			downloading.setBackgroundResource(R.drawable.downing2);
			downloaded.setBackgroundResource(R.drawable.downed2);
			getDownload_ed_or_ing(true);
			mDownloadAdapter.updatelist(downList);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		logDownloadEvent("onNewIntent", "start");
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		logDownloadEvent("finish", "start");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		logDownloadEvent("onDestroy", "start");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		TVStationExplorer.instance.invisibleBack();
		super.onPause();
	}

	@Override
	protected void onStop() {
		TVStationExplorer.instance.invisibleBack();
		super.onStop();
	}

	@Override
	protected void onResume() {
		// initDate must run before initView so the newly built adapter starts from the list
		// filtered for the current tab.
		TVStationExplorer.instance.showBack();
		initDate();
		initView();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key up is consumed here; back returns to the Tab_My main screen instead of
		// finishing this activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Tab_My.instance.gotoMain();
			break;
		}
		default:
			break;
		}
		return true;
	}

	private void getDownload_ed_or_ing(boolean ised) {
		bset = ised;
		// This is a reference to the shared list, not a copy, so the removals and clears in the
		// delete menu change TVStationExplorer's list as well.
		downloadList = TVStationExplorer.instance.downloadList;
		if (downloadList != null) {
			int num = downloadList.size();
			if (!downList.isEmpty()) {
				downList.clear();
			}

			// Progress is an integer percentage, downloaded*100/filesize. For example, 512 of 1024
			// bytes gives 50 and 1023 of 1024 gives 99, so both count as in progress. Only a
			// result of exactly 100 counts as finished.
			for (int i = 0; i < num; i++) {
				MediaInterface downloadMedia = downloadList.get(i);
				if (!ised) { // 未下载完的
					if (downloadMedia.getDownloaded() == 0
							|| (downloadMedia.getDownloaded() * 100 / downloadMedia
									.getFilesize()) < 100) {
						downList.add(downloadMedia);
					}

				} else {
					// A finished row needs non-zero bytes and a non-zero size, so a zero-size
					// entry never appears in this tab.
					if (downloadMedia.getDownloaded() != 0
							&& downloadMedia.getFilesize() != 0
							&& (downloadMedia.getDownloaded() * 100 / downloadMedia
									.getFilesize()) == 100) {
						downList.add(downloadMedia);
					}
				}
			}
		}
	}

	private void initDate() {
		getDownload_ed_or_ing(bset);
	}

	public void addDownList(MediaInterface downloadMedia) {
		downList.add(downloadMedia);
	}

	public void delDownList(MediaInterface downloadMedia) {
	}

	private void initView() {
		mediaListView = (ListView) findViewById(R.id.DownListView);
		mDownloadAdapter = new DownloadAdapter(this, downList, mediaListView,
				SingFinalBitmap.getfb());
		mediaListView.setAdapter(mDownloadAdapter);
		mediaListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						CurrentNum = arg2;
						openOptionsMenu();
						return true;
					}
				});
		mediaListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A row plays only when its byte count equals a non-zero file size. Any
						// other row toggles its download through the row's own pause button: it
						// pauses when getIsDowning is true and resumes otherwise.
						if (downList.get(arg2).getDownloaded() == downList.get(
								arg2).getFilesize()
								&& downList.get(arg2).getFilesize() != 0
								&& downList.get(arg2).getDownloaded() != 0) {

							if (downList.size() > 0) {
								TVStationExplorer
										.openMediaURL(
												ininstance,
												downList.get(arg2)
														.getPlayFilePath());
							}

						} else {
							ImageButton down_pause = (ImageButton) arg1
									.findViewById(R.id.down_pause);
							if (downList.get(arg2).getIsDowning()) {
								mDownloadAdapter.pauseDownload(down_pause,
										(MediaInterface) downList.get(arg2));
							} else {
								mDownloadAdapter.playDownload(down_pause,
										(MediaInterface) downList.get(arg2));
							}

						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Bound to the main looper, so refreshIcon always runs on the UI thread. Message 2 carries
		// the row id in arg1 and the bitmap in obj.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					mDownloadAdapter.refreshIcon(msg.arg1, (Bitmap) msg.obj);
					break;

				}
				super.handleMessage(msg);
			}
		};
	}

	private void sendRefreshDownloadIconMsg(int id, Bitmap bitmap) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = id;
		msg.obj = bitmap;
		mHandler.sendMessage(msg);

	}

	/**
	 * Removes only the first item with a matching id and returns its former index, or -1 when
	 * nothing matches.
	 */
	private int deletedownloadlistitem(List<MediaInterface> list, int id) {
		int temp = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				temp = i;
				list.remove(i);
				break;
			}
		}
		return temp;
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
			// The entry is removed from the Download table, then from the shared list by id, then
			// from the visible list by position, and only then is the adapter redrawn.
			if (CurrentNum > -1) {
				DBHelper dbh = DBHelper.GetInstance(this, null);
				dbh.Delete("Download", downList.get(CurrentNum).getId());
				deletedownloadlistitem(downloadList, downList.get(CurrentNum)
						.getId());
				downList.remove(CurrentNum);
				mDownloadAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			DBHelper dbh = DBHelper.GetInstance(this, null);
			dbh.Delete("Download", -1); // -1 删除所有项
			downList.clear();
			downloadList.clear();
			mDownloadAdapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	private static void logDownloadEvent(String method, String msg) {
		Log.v("download list", method + "   " + msg);
	}
}
