/*
 * Downloads the app's installer package and hands it to the system installer, showing progress in
 * notification id 1. onStartCommand posts a starting entry and runs downLoadApk on a new thread.
 * That method opens the connection into shared fields, replaces Download/north_tv.apk on external
 * storage, copies the stream in 1 KB chunks and refreshes the notification every 50 chunks. If the
 * byte count matches the reported content length it clears the notifications and opens the
 * installer; otherwise it posts a failure notice.
 */
package com.cyvelix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import com.cyvelix.net.ServerAddress;

import io.vov.vitamio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends Service {
	private URLConnection connection = null;
	private InputStream inputStream = null;
	private NotificationManager manager;
	private Notification notification;
	private int FileLength;
	/**
	 * Package passed to RemoteViews; it has to be the package that holds
	 * com.cyvelix.tv.R.layout.notification.
	 */
	final String packagename = "com.cyvelix.tv";
	final String downloadUrl = "http://apk.example/phone/images/north_tv.apk";
	boolean isStop = false;

	/** 下载成功安装的apk指定的文件名 **/
	protected String str = "/Download/north_tv.apk";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("========================Services onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = "正在下载";
		addNotification(name);
		System.out.println("========================Services onStart");
		new Thread() {
			@Override
			public void run() {
				downLoadApk(downloadUrl);

			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("========================Services onDestory");
		isStop = true;
		super.onDestroy();
	}

	/** 安装下载完成对应的apk文件 **/
	public void installSoftware(String softwareName) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from a service rather than from an
		// activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// softwareName is appended directly to the storage root, so it must begin with a slash, as
		// str does.
		i.setDataAndType(Uri.parse("file://"
				+ Environment.getExternalStorageDirectory() + softwareName),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/** 添加notification **/
	public void addNotification(String name) {
		// Every call builds a new Notification and posts it under id 1, replacing the current
		// entry; downLoadApk uses this for both the start and the failure messages.
		manager = (NotificationManager) getApplication().getSystemService(
				NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "下载客户端",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(packagename,
				com.cyvelix.tv.R.layout.notification);
		/** 在Notification上给进度条设置条目 **/
		notification.contentView.setProgressBar(com.cyvelix.tv.R.id.notification_bar, 100, 0,
				false);
		notification.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_rate, name);
		notification.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_title,
				"北方手机台");
		manager.notify(1, notification);
	}

	/** 修改notification的UI **/
	public void suaNotification(int passe) {
		// Updates the notification object made by addNotification, so addNotification must have
		// run first; passe is a percentage from 0 to 100.
		notification.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_title,
				"北方手机台");
		notification.contentView
				.setProgressBar(com.cyvelix.tv.R.id.notification_bar, 100, passe, false);
		notification.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_rate, "进度:"
				+ passe + "%");
		System.out.println("========================Services passe" + passe);
		manager.notify(1, notification);
	}

	/** 开始下载 **/
	private void downLoadApk(String downloadUrl) {
		try {
			// The address goes through ServerAddress.rewrite before parsing, so the URL requested
			// is whatever that call returns.
			downloadUrl = ServerAddress.rewrite(downloadUrl);
			URL url = new URL(downloadUrl);
			connection = url.openConnection();
			connection.getReadTimeout();
			inputStream = connection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String testPath = Environment.getExternalStorageDirectory()
				+ "/Download/north_tv.apk";
		File testFile = new File(testPath);
		// Deleting first gives an empty file, because rw mode in RandomAccessFile does not
		// truncate and a shorter download would keep old trailing bytes.
		if (testFile.exists()) {
			testFile.delete();
			Log.i("service", "delete old");
		}
		String savePAth = Environment.getExternalStorageDirectory()
				+ "/Download";
		File file1 = new File(savePAth);
		if (!file1.exists()) {
			file1.mkdir();
		}
		String savePathString = Environment.getExternalStorageDirectory()
				+ "/Download/north_tv.apk";
		File file = new File(savePathString);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.i("service", "create file");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/** 连接失败 **/
		if (inputStream == null) {
			// The failure notice replaces the starting entry and nothing is installed.
			addNotification("下载失败");
			Log.i("UpdateService","fail");
			return;
		}
		int downLen = 0;
		try {
			try {
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				byte[] buffer = new byte[1024];
				int len;
				int updateRate = 0;
				FileLength = connection.getContentLength();
				len = inputStream.read(buffer);
				while (len > 0) {
					raf.write(buffer, 0, len);
					downLen += len;
					len = inputStream.read(buffer);
					// updateRate is checked before it is incremented, so progress is posted after
					// chunks 0, 50, 100 and so on, limiting notify calls; for example 51200 of
					// 204800 bytes gives 25.
					if (updateRate % 50 == 0) {
						int downloadRate = downLen * 100 / FileLength;
						Log.i("service", downloadRate + "");
						suaNotification(downloadRate);
					}
					updateRate++;

				}
				Log.i("-------->", downLen + "/" + FileLength);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			/**判断文件是否下载完整**/
			if(downLen == FileLength){
				Log.i("UpdateService","success");
				// Removes the progress entry before the installer screen is opened.
				manager.cancelAll();
				installSoftware(str);
			}else{
				String name = "下载失败";
				addNotification(name);
				Log.i("UpdateService","fail");
			}
		}
	}
}
