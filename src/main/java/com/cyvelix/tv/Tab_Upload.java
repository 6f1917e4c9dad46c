/*
 * Shows two lists for the user's videos: uploads already on the server, fetched on demand, and
 * uploads in progress, held in the static Uploading_Adapter.files list. The isList flag records
 * which list is visible; the two buttons and onResume switch between them through showListed and
 * showListing, and showListed reloads the server list each time. Work from listeners and
 * background threads is passed as numbered messages to the static handler: 1 starts shooting, 3
 * begins a delete, 4 delivers the server list, 6 and 8 report an upload finishing or failing, and
 * 7 reloads after a server delete. Deleting is a two-step flow: a long press saves the position
 * and list in delPosition and delWay, then the options menu's delete item acts on them.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvelix.mode.UploadFile;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.sql.UploadDB;
import com.cyvelix.util.GetUrl;
import com.cyvelix.util.HttpThread;

import java.util.ArrayList;
import java.util.List;

public class Tab_Upload extends Activity {

	public static final String TAG = "Tab_Upload";

	/**
	 * Public and static so code outside this class can post to it; initHandler replaces it on
	 * every onCreate, and it must exist before startShoot or any long press posts a message.
	 */
	public static Handler handler;// 消息操作
	public static Tab_Upload instance;// 本对象

	private boolean isList = true;// true：在上传列表；false：在上传中

	private Button btn_list;// 上传列表按钮
	private Button btn_upload;// 上传中按钮
	private ImageView intro;// 描述

	private ListView listUpload;// 上传列表的listview
	private ListView listUploading;// 上传中的listview
	public Upload_Adapter adapter;// 上传列表的适配器
	public Uploading_Adapter adaptering;// 上传中的适配器
	private List<UploadFile> mediaList = new ArrayList<UploadFile>();// 上传的视频列表
	/**
	 * Both are set together in doDelFile and read in onOptionsItemSelected; delWay 1 means the
	 * uploading list, 2 the uploaded list.
	 */
	private int delPosition;// 删除位置
	private int delWay;// 删除方式

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_my_upload);
		MyApplication.getInstance().addActivity(this);
		TVStationExplorer.instance.showTitle("上传");// 显示消息栏

		// The handler is created first; initView must run before initData because the adapters are
		// bound to the list views it finds.
		initHandler();
		initView();// 界面初始化
		initData();// 加载数据
		initListener();// 监听事件
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean got = false;
		// The menu key is consumed without calling super, and back goes to the explorer's home;
		// only other keys reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			got = true;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				TVStationExplorer.instance.goBackHome();
				got = true;
				break;
			default:
				break;
			}
			if (!got) {
				got = super.onKeyUp(keyCode, event);
			}
		}
		return got;
	}

	/**
	 * 消息管理
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Constant.StartShoot(Tab_Upload.this);
					break;
				// After a server delete, the list is fetched again; the new data arrives later as
				// a what 4 message.
				case 7:
					loadInfo();
					adapter.notifyDataSetInvalidated();
					break;
				// arg1 is the index of the finished entry in Uploading_Adapter.files and obj is
				// its name. The entry's database row is deleted, the entry is removed, and every
				// remaining entry is renumbered so its stored position equals its index: removing
				// index 1 of three leaves positions 0 and 1.
				case 6:// 上传完毕
					if (Uploading_Adapter.files.size() > 0) {
						delUploadDB(Uploading_Adapter.files.get(msg.arg1)
								.getDBid());
						Uploading_Adapter.files.remove(msg.arg1);
						for (int i = 0; i < Uploading_Adapter.files.size(); i++) {
							Uploading_Adapter.files.get(i).setPosition(i);
						}
						Toast.makeText(TVStationExplorer.instance,
								"\"" + (String) msg.obj + "\"上传完毕",
								Toast.LENGTH_SHORT).show();
					}
					adaptering.notifyDataSetInvalidated();
					// On the uploaded-list tab, the server list is reloaded.
					if (isList) {
						loadInfo();
					}
					break;
				// A failed upload stays in the uploading list; only the view is refreshed and a
				// toast is shown.
				case 8:
					adaptering.notifyDataSetInvalidated();
					Toast.makeText(TVStationExplorer.instance,
							"\"" + (String) msg.obj + "\"上传失败\n请稍后重新上传",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					loadDataDone((List<UploadFile>) msg.obj);
					break;
				// arg1 is the long-pressed row and arg2 says which list it came from.
				case 3:
					doDelFile(msg.arg1, msg.arg2);
					break;
				}
			}
		};
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		initAdapter();
		initAdaptering();
	}

	// 加载上传的视频列表
	private void initAdapter() {
		// The adapter is given mediaList itself, which loadDataDone empties and refills in place.
		adapter = new Upload_Adapter(this, mediaList, listUpload,
				SingFinalBitmap.getfb());
		listUpload.setAdapter(adapter);
	}

	// 加载上传中的视频列表
	private void initAdaptering() {
		// This adapter gets no list here; the code in this class edits the static
		// Uploading_Adapter.files list directly.
		adaptering = new Uploading_Adapter(this, listUploading);
		listUploading.setAdapter(adaptering);
	}

	// 加载数据
	private void loadInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://203.0.113.11/tvclient/android/UgcList?code=APP_CODE&devicetoken=").append(Constant.IMEI)
				.append("&APN=")
				.append(NetworkProber.getNet(TVStationExplorer.instance))
				.append("&version=").append(Constant.Version);
		String loadurl = sb.toString();
		new HttpThread(Tab_Upload.this, loadurl,
				new HttpThread.HttpListener() {

					@Override
					public void httpListener(String result) {
						// The parsed list is sent as a what 4 message so loadDataDone updates the
						// views in the handler.
						sendLoadDataDoneMsg(Constant.resloveUploadData(result));
					}

					@Override
					public void httpListener(String result, int tagID) {
					}
				}).start();
	}

	/**
	 * 发信息加载数据
	 */
	private void sendLoadDataDoneMsg(List<UploadFile> list) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	/**
	 * @param position
	 *            删除位置
	 * @param which1
	 *            which1为1删除上传中列表，为2删除上传列表
	 */
	protected void doDelFile(int position, int which1) {
		// Only saves the target and opens the options menu; nothing is deleted until the delete
		// item is chosen.
		delPosition = position;
		delWay = which1;
		// 打开选项
		this.openOptionsMenu();
	}

	/**
	 * @param position
	 *            删除位置
	 */
	protected void delReturn(int position) {
		// The position is a row of listUpload, so it indexes the adapter's list of uploaded
		// videos.
		final UploadFile mediaFile = adapter.mediaList.get(position);
		final int id = mediaFile.getVideoId();
		Log.i("dilReturnId", id + "");
		// The delete request runs on its own thread; the response of doGet is not examined, and
		// what 7 is posted once it returns.
		new Thread() {
			@Override
			public void run() {
				StringBuffer sbuffer = new StringBuffer();
				sbuffer.append("http://203.0.113.11/tvclient/android/UgcDeleteAndroid?code=APP_CODE&videoid=").append(id)
						.append("&devicetoken=").append(Constant.IMEI)
						.append("&apn=")
						.append(NetworkProber.getNet(TVStationExplorer.instance))
						.append("&version=").append(Constant.Version);
				String path = sbuffer.toString();
				Log.i("path", path);
				GetUrl.doGet(TVStationExplorer.instance, path);
				Message message = new Message();
				message.what = 7;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 刷新界面数据
	 */
	@SuppressWarnings("unchecked")
	protected void loadDataDone(List<UploadFile> list) {
		// The list is cleared even when the reply is null or empty. Entries are grouped by status
		// in the order 0, 2, 3, 1, keeping server order within each group, so statuses [1, 0, 3,
		// 2] become [0, 2, 3, 1]; any other status is dropped.
		mediaList.clear();
		if (list != null && list.size() > 0) {
			List<UploadFile> list_0 = new ArrayList<UploadFile>();
			List<UploadFile> list_1 = new ArrayList<UploadFile>();
			List<UploadFile> list_2 = new ArrayList<UploadFile>();
			List<UploadFile> list_3 = new ArrayList<UploadFile>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getVideoStatus().equals("0")) {
					list_0.add(list.get(i));
				} else if (list.get(i).getVideoStatus().equals("2")) {
					list_2.add(list.get(i));
				} else if (list.get(i).getVideoStatus().equals("3")) {
					list_3.add(list.get(i));
				} else if (list.get(i).getVideoStatus().equals("1")) {
					list_1.add(list.get(i));
				}
			}
			mediaList.addAll(list_0);
			mediaList.addAll(list_2);
			mediaList.addAll(list_3);
			mediaList.addAll(list_1);
		}
		adapter.notifyDataSetInvalidated();
		// The intro image is only toggled while the uploaded list is the visible tab.
		if (isList) {
			if (mediaList.size() > 0) {
				intro.setVisibility(View.GONE);
				listUpload.setSelection(0);
			} else {
				intro.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 监听事件
	 */
	private void initListener() {
		ControlView();// 视频操作
		ListDel();// 列表删除
		ChangeList();// 改变列表
	}

	/**
	 * 改变上传列表
	 */
	private void ChangeList() {
		btn_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the tab already shown does nothing.
				if (!isList) {
					showListed();
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isList) {
					showListing();
				}
			}
		});
	}

	/**
	 * 列表删除
	 */
	private void ListDel() {
		listUpload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 2 marks the uploaded list; the uploading list's listener below sends 1.
				// Returning false leaves the long press unconsumed.
				Message message = new Message();
				message.what = 3;
				message.arg1 = arg2;
				message.arg2 = 2;
				handler.sendMessage(message);
				return false;
			}

		});

		listUploading.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Message message = new Message();
				message.what = 3;
				message.arg1 = arg2;
				message.arg2 = 1;
				handler.sendMessage(message);
				return false;
			}

		});
	}

	private void IsUploading(int i) {
		// The entry's uploading flag is cleared before it is removed.
		if (Uploading_Adapter.files.get(i).isUploading()) {
			Uploading_Adapter.files.get(i).setUploading(false);
		}
	}

	protected void delUploadDB(int id) {
		// Opens the upload database, deletes the row whose _id equals id, and closes both the
		// database and its helper.
		UploadDB udb = new UploadDB(this, "upload", null, 1);
		SQLiteDatabase db = udb.getWritableDatabase();
		db.execSQL("delete from upload where _id='" + id + "'");
		db.close();
		udb.close();
	}

	/**
	 * 上传中的视频操作
	 */
	private void ControlView() {
	}

	// 视频上传
	public void controlBtn() {
		Constant.gotoUpload(this, this);
	}

	// 初始化控件
	private void initView() {
		instance = this;
		listUpload = (ListView) findViewById(R.id.upload_ListView);
		listUploading = (ListView) findViewById(R.id.uploading_ListView);
		intro = (ImageView) findViewById(R.id.tab_upload_intro);
		btn_list = (Button) findViewById(R.id.tab_upload_mylist);
		btn_upload = (Button) findViewById(R.id.tab_upload_myphone);

	}

	public void startShoot() {// 启动拍摄
		// Routes the start-shooting call through the handler as what 1.
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "删除");
		menu.add(0, 2, 1, "取消");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Removing an uploading entry is local only: its database row and list entry go and
			// the rest are renumbered, with no server call.
			if (delWay == 1) {
				// 首先判读是否正在上传
				IsUploading(delPosition);
				delUploadDB(Uploading_Adapter.files.get(delPosition).getDBid());
				Uploading_Adapter.files.remove(delPosition);
				for (int i = 0; i < Uploading_Adapter.files.size(); i++) {
					Uploading_Adapter.files.get(i).setPosition(i);
				}
				adaptering.notifyDataSetInvalidated();
			} else if (delWay == 2) {
				// Removing an uploaded video goes through the server and then reloads the list.
				delReturn(delPosition);
			}
			break;
		case 2:

			break;
		}
		// Every item, including cancel, is reported as handled.
		return true;
	}

	/**
	 * 该接口是自定义的进度条接口
	 * 
	 */
	public interface AddRate {
		/**
		 * po identifies the upload and rate is its progress value.
		 */
		public void addRate(String po, int rate);
	}

	public void addRates(String po, int rate) {
		// Forwards progress to the uploading adapter.
		adaptering.addRate(po, rate);
	}

	public boolean isList() {
		return isList;
	}

	public void setList(boolean isList) {
		this.isList = isList;
	}

	// 显示上传中页面
	private void showListing() {
		isList = false;
		listUpload.setVisibility(View.GONE);
		listUploading.setVisibility(View.VISIBLE);
		btn_list.setBackgroundResource(R.drawable.login_input_bg);
		btn_list.setTextColor(Color.parseColor("#343434"));
		btn_upload
				.setBackgroundResource(R.drawable.login_btn_bg);
		btn_upload.setTextColor(Color.parseColor("#ffffff"));
		// The intro image shows when there are no uploads in progress.
		if (Uploading_Adapter.files.size() > 0) {
			intro.setVisibility(View.GONE);
		} else {
			intro.setVisibility(View.VISIBLE);
		}
		adaptering.notifyDataSetInvalidated();
	}

	// 显示上传列表页面
	private void showListed() {
		isList = true;
		listUpload.setVisibility(View.VISIBLE);
		listUploading.setVisibility(View.GONE);
		btn_list.setBackgroundResource(R.drawable.login_btn_bg);
		btn_list.setTextColor(Color.parseColor("#ffffff"));
		btn_upload
				.setBackgroundResource(R.drawable.login_input_bg);
		btn_upload.setTextColor(Color.parseColor("#343434"));
		// Reloads from the server each time this tab is shown; the intro check below uses the list
		// as it is now, and loadDataDone sets it again when the reply arrives.
		loadInfo();
		if (mediaList.size() > 0) {
			intro.setVisibility(View.GONE);
		} else {
			intro.setVisibility(View.VISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();
		TVStationExplorer.instance.showTitle(getResources().getString(
				R.string.tab_upload));// 显示消息栏
		// When the explorer's flag is set, it is cleared and the uploading tab opens once;
		// otherwise the uploaded list is shown and reloaded.
		if (TVStationExplorer.instance.isHave()) {// 判断是否在上传中
			TVStationExplorer.instance.setHave(false);
			showListing();
		} else {
			showListed();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 with RESULT_OK hands the returned Intent to Constant.GotoPreview.
		if (resultCode == RESULT_OK && requestCode == 111) {
			Constant.GotoPreview(this, data);
		}
	}

	private void logInfo(String output) {
		Log.i(TAG, output);
	}
}
