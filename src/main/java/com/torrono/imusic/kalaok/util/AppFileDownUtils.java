/*
 * Downloads one file over HTTP on its own thread into the music directory and reports status to
 * the caller's Handler with the MSG_ codes. The constructor checks free external storage and
 * stores the URL and file name only when enough space is free. run then checks that the card is
 * mounted, sends MSG_DOWNING, calls downloadFile and finishes with either MSG_FINISH carrying the
 * saved path or MSG_FAILURE. downloadFile streams the body in 1 KB chunks and sends progress at
 * most once per second through the shared msg field.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.cyvelix.net.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppFileDownUtils extends Thread
{

	/**
	 * Values of Message.what. MSG_DOWNING is sent once with arg1 left at 0 when work begins, then
	 * again with arg1 set to the percent done; MSG_FINISH carries the saved path in obj.
	 */
	public static final int MSG_UNDOWN = 0;
	public static final int MSG_DOWNING = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_FAILURE = 3;

	private String mDownloadUrl;
	private String mFileName;
	
	/**
	 * Shared by run, downloadFile and handleMessage; every send first assigns a new Message, since
	 * a sent Message belongs to the handler's queue.
	 */
	private Message msg;
	private Handler mHandler;
	private Context mContext;

	public AppFileDownUtils(Context context, Handler handler,
			String downloadUrl, String fileName)
	{

		mContext = context;
		this.mHandler = handler;
		// The limit is 30 * 1024 * 1024 = 31,457,280 bytes. Below it the URL and file name stay
		// unset, so the download fails and reports MSG_FAILURE.
		if (HomeConstant.getAvailableExternalMemorySize() < (30L * 1024L * 1024L))
		{
			CommonUI.showMessage(mContext, "您的SD卡剩余数量小于10M,某些功能将无法使用，请及时清理...");
		}
		else
		{
			this.mDownloadUrl = downloadUrl;
			this.mFileName = fileName;

			msg = new Message();
		}
	}

	@Override
	public void run()
	{
		try
		{
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				Message downingMsg = new Message();
				downingMsg.what = MSG_DOWNING;
				mHandler.sendMessage(downingMsg);

				// mkdir creates only the last directory level; if the parent is missing, opening
				// the output file throws, downloadFile returns false and run sends MSG_FAILURE.
				File folder = new File(HomeConstant.getMusicDir());
				if (!folder.exists())
				{
					folder.mkdir();
				}
				File saveFilePath = new File(folder, mFileName);

				boolean downSuc = downloadFile(mDownloadUrl, saveFilePath);
				if (downSuc)
				{
					msg = new Message();
					msg.what = MSG_FINISH;
					msg.obj = saveFilePath.toString();
					mHandler.sendMessage(msg);
				}
				else
				{
					msg = new Message();
					msg.what = MSG_FAILURE;
					mHandler.sendMessage(msg);
				}
			}
			else
			{
				// Posted so the toast is shown on the handler's thread, because run executes off
				// it; the text is the raw storage state string.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						Toast.makeText(mContext, Environment.getExternalStorageState(),
								Toast.LENGTH_SHORT).show();
					}
				});
				msg = new Message();
				msg.what = MSG_FAILURE;
				mHandler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			// Any exception, for example from a null file name, ends the thread with a bare
			// MSG_FAILURE and the exception text is not passed on.
			String msg = e.getMessage();
			mHandler.sendEmptyMessage(MSG_FAILURE);
		}

	}

	/**
	 * 文件下载
	 * 
	 * @param downloadUrl
	 *            下载地址
	 * @param saveFilePath
	 *            保存路径
	 * @return 下载是否成功
	 */
	public boolean downloadFile(String downloadUrl, File saveFilePath)
	{
		boolean result = false;
		try
		{
			HttpURLConnection conn = null;

			downloadUrl = ServerAddress.rewrite(downloadUrl);
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();

			if (conn == null)
			{
				return result;
			}

			// Only the read timeout is set, 20 seconds between reads; connecting uses the platform
			// default.
			conn.setReadTimeout(1000 * 20);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200 fails before the output file is opened, so no empty file
			// is left behind.
			if (conn.getResponseCode() != 200)
			{
				return result; // 如果服务器响应码不为200，返回下载失败
			}

			int fileSize = conn.getContentLength(); // 获取下载总大小
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(saveFilePath);

			byte[] buffer = new byte[1024];
			int dlBytes = 0;// 每次下载的字节数
			int downFileSize = 0;// 已经总下载的字节数
			int progress = 0;
			int tempProgress = -1;
			long tickCount = 0;
			while ((dlBytes = is.read(buffer)) != -1)
			{

				downFileSize += dlBytes;
				// Percent of Content-Length, computed in double so downFileSize * 100 cannot
				// overflow int; 512,000 of 1,024,000 bytes gives 50.
				progress = (int) ((double) downFileSize * 100 / fileSize);

				fos.write(buffer, 0, dlBytes);

				// tickCount starts at 0, so the first chunk always passes the one-second gate;
				// chunks within a second of the last report are written but not reported.
				long cur = System.currentTimeMillis();

				// 进度消息最多每秒发送一次
				if (cur - tickCount < 1000)
				{
					continue;
				}

				tickCount = cur;

				// A second in which the percent did not change sends nothing.
				if (tempProgress != progress)
				{
					msg = new Message();
					msg.what = MSG_DOWNING;
					msg.arg1 = progress;
					mHandler.sendMessage(msg);
					tempProgress = progress;

				}

			}
			fos.flush();

			fos.close();

			is.close();
			result = true;

		}
		catch (Exception e)
		{
			// Failures while connecting, reading or writing return false, which run turns into
			// MSG_FAILURE.
			String msg = e.getMessage();
		}
		return result;

	}

	/**
	 * Sends MSG_DOWNING with progress and returns progress when the values differ and tempProgress
	 * exceeds progress by at least 1, or when progress is 100; otherwise it returns tempProgress
	 * unchanged.
	 */
	protected int handleMessage(int tempProgress, int progress)
	{

		if ((tempProgress != progress && tempProgress - progress >= 1)
				|| progress == 100)
		{
			tempProgress = progress;
			msg = new Message();
			msg.what = MSG_DOWNING;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
		}

		return tempProgress;

	}

}
