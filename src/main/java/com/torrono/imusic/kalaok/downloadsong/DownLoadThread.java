/*
 * Downloads one remote file to a local path on its own thread, optionally resuming from a byte
 * offset, and reports progress to an optional listener. run() first opens the rewritten URL only
 * to read Content-Length, then opens a second connection: a positive start offset sends a Range
 * request and writes through a RandomAccessFile at that offset, while offset zero rewrites the
 * file from byte 0. onUpdate fires only when the whole-number percentage changes. exitThread
 * records the final state, reports it and calls terminate(), which clears the running flag checked
 * by both copy loops and drops the connection.
 */
package com.torrono.imusic.kalaok.downloadsong;

import android.util.Log;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.cyvelix.net.ServerAddress;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread
{
	public static final int HTTP_GET_TIME_OUT = 60000;

	// type
	public static final int TYPE_MP3 = 1;
	public static final int TYPE_KSC = 2;

	// status
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_CONNECTTING = 2;
	public static final int STATUS_DOING = 3;
	public static final int STATUS_DONE = 4;
	public static final int STATUS_EXCEPTION = 5;
	public static final int STATUS_FAIL = 255;

	public interface OnEventListener
	{
		public void onUpdate(DownLoadThread thread, String mediaCode, String localSaveUrl,
				long downloadLength, long contentLength, int status, int type);

		public void onComplete(DownLoadThread thread, String mediaCode, String localSaveUrl,
				long downloadLength, long contentLength, int status, int type);
	}

	/**
	 * One of TYPE_MP3 or TYPE_KSC, passed back unchanged in every listener event.
	 */
	int m_type;
	int m_state;
	OnEventListener m_eventListener;
	String m_remoteUrl;
	String m_localSaveUrl;
	long m_rangeFrom;
	long m_rangeTo;
	/**
	 * Stays 0 until a 200/206 probe supplies Content-Length, or until a full download with no
	 * header reaches end of stream.
	 */
	long m_contentLength;
	String m_mediaCode;
	/**
	 * Absolute count of bytes in the local file, including the resume offset, so it can be
	 * compared directly with m_contentLength.
	 */
	private long m_downloadLength;
	/**
	 * Read by both copy loops on every chunk; terminate() sets it false to stop them.
	 */
	boolean m_isRunning = true;
	HttpURLConnection m_conn;

	/**
	 * If localUrl is an existing directory, the save path becomes that directory plus the MD5 of
	 * the URL's last path segment, so "…/a/song.mp3" saved under "/sd/kk" becomes "/sd/kk/"
	 * followed by md5("song.mp3").
	 */
	public DownLoadThread(String mediaCode, String remoteUrl, String localUrl, long rangeFrom,
			int type, OnEventListener listener)
	{
		m_mediaCode = mediaCode;
		m_remoteUrl = remoteUrl;
		m_localSaveUrl = localUrl;
		m_rangeFrom = rangeFrom;
		m_contentLength = 0;
		m_eventListener = listener;
		m_type = type;

		File file = new File(localUrl);
		if (file.isDirectory())
		{
			String filename = DownLoadUnit.getURLFilename(remoteUrl);
			filename = CommonTools.md5(filename);
			m_localSaveUrl += ("/" + filename);
		}
		setThreadState(STATUS_WAITING);
	}

	/**
	 * Same setup as the other constructor but with no listener, so events are dropped until
	 * setEventListener is called.
	 */
	public DownLoadThread(String mediaCode, String remoteUrl, String localUrl, long rangeFrom,
			int type)
	{
		m_mediaCode = mediaCode;
		m_remoteUrl = remoteUrl;
		m_localSaveUrl = localUrl;
		m_rangeFrom = rangeFrom;
		m_contentLength = 0;
		m_type = type;

		File file = new File(localUrl);
		if (file.isDirectory())
		{
			String filename = DownLoadUnit.getURLFilename(remoteUrl);
			filename = CommonTools.md5(filename);
			m_localSaveUrl += ("/" + filename);
		}
		setThreadState(STATUS_WAITING);
	}

	public void setThreadState(int state)
	{
		m_state = state;
	}

	public int getThreadState()
	{
		return m_state;
	}

	public String getMediaCode()
	{
		return m_mediaCode;
	}

	public void setEventListener(OnEventListener listener)
	{
		m_eventListener = listener;
	}

	/**
	 * A thread already in STATUS_DONE only re-reports that state; any other state is overwritten
	 * with exitState, reported, and the connection torn down. run() reaches the else branch for
	 * completion too, because its state is DOING there, not yet DONE.
	 */
	public void exitThread(int exitState)
	{
		// 已下载完成
		if (m_state == STATUS_DONE)
			throwUpdateEvent();
		else
		{
			m_state = exitState;
			throwUpdateEvent();
			terminate();
		}
	}

	protected void throwCompleteEvent()
	{
		if (m_eventListener != null)
		{
			m_eventListener.onComplete(this, m_mediaCode, m_localSaveUrl, m_downloadLength,
					m_contentLength, m_state, m_type);
		}
	}

	protected void throwUpdateEvent()
	{
		if (m_eventListener != null)
		{
			m_eventListener.onUpdate(this, m_mediaCode, m_localSaveUrl, m_downloadLength,
					m_contentLength, m_state, m_type);
		}
	}

	@Override
	public void run()
	{
		setThreadState(STATUS_CONNECTTING);
		try
		{
			String range = null;
			URL url = new URL(ServerAddress.rewrite(m_remoteUrl));
			// 获取远程链接长度
			m_conn = (HttpURLConnection) url.openConnection();
			// Only a 200 or 206 answer is trusted for Content-Length; any other code leaves
			// m_contentLength at 0.
			int resp_code = m_conn.getResponseCode();
			if (resp_code == 200 || resp_code == 206)
			{
				String contentLengthStr = m_conn.getHeaderField("Content-Length");
				if (contentLengthStr != null)
				{
					m_contentLength = Long.parseLong(contentLengthStr);
					LogInfo("this content length is " + m_contentLength);
				}
			}
			m_conn.disconnect();

			// 断点续传，获取一个URL链接
			m_conn = (HttpURLConnection) url.openConnection();
			File saveFile = new File(m_localSaveUrl);

			// The empty file is created so that the length check below has a file to measure on a
			// first download.
			if (!saveFile.exists())
			{
				saveFile.createNewFile();
			}

			// 检查本地文件
			if (saveFile.exists() == false || m_rangeFrom < 0)
			{
				exitThread(STATUS_EXCEPTION);
				return;
			}
			// 检查文件及其起始位置
			else if (m_rangeFrom > saveFile.length())
			{
				exitThread(STATUS_EXCEPTION);
				return;
			}
			// 续传文件
			else if (m_rangeFrom > 0)
			{
				range = "bytes=" + m_rangeFrom + "-";
				// 设置本次http请求所传送的数据区的开始位置
				m_conn.setRequestProperty("Referer", m_remoteUrl);
				m_conn.setRequestProperty("Charset", "UTF-8");
				m_conn.setRequestProperty("Range", range);
				m_conn.setRequestProperty("Connection", "Keep-Alive");
				m_conn.setConnectTimeout(HTTP_GET_TIME_OUT);

				// 连接
				m_conn.connect();
				int resp_code_second_request = m_conn.getResponseCode();
				LogInfo("连接状态码：" + resp_code_second_request);

				// Any answer other than 200 or 206 ends the thread with STATUS_EXCEPTION before
				// anything is written.
				if (resp_code_second_request != 200 && resp_code_second_request != 206)
				{
					exitThread(STATUS_EXCEPTION);
					LogInfo("下载失败");
					return;
				}
				// A 200 answer carries the whole file, so writing restarts at byte 0.
				if (resp_code_second_request == 200)
				{
					m_rangeFrom = 0;
				}

				// 读取远程链接数据，并写入本地文件
				LogInfo("开始写入文件");
				RandomAccessFile randomFile = null;
				InputStream inputStream = null;
				setThreadState(STATUS_DOING);
				randomFile = new RandomAccessFile(m_localSaveUrl, "rwd");
				inputStream = m_conn.getInputStream();
				byte[] buffer = new byte[4096];
				int offset;
				int buffer_size = buffer.length;
				int last_pos = -1;

				// 将随机文件指针指向开始位置继续写入文件
				randomFile.seek(m_rangeFrom);
				// Starting the count at the offset makes the end check absolute: resuming at
				// 500000 of 1000000 needs exactly 500000 more bytes to match.
				m_downloadLength = m_rangeFrom;

				// 从网络读取文件后写入本地文件
				while (m_isRunning && m_downloadLength < m_contentLength)
				{
					offset = inputStream.read(buffer, 0, buffer_size);
					if (offset == -1)
					{
						break;
					}
					randomFile.write(buffer, 0, offset);
					m_downloadLength += offset;
					// 防止频繁调用的优化
					int cur_pos = (int) (m_downloadLength * 100 / m_contentLength);
					if (cur_pos != last_pos)
					{
						last_pos = cur_pos;
						throwUpdateEvent();
					}
				}
				LogInfo("关闭连接");
				randomFile.close();
				inputStream.close();
			}
			// 从头下载该文件
			else
			{
				// Offset 0 truncates any existing file and writes the whole stream from the start.
				FileOutputStream fout = new FileOutputStream(m_localSaveUrl);
				DataOutputStream outstream = new DataOutputStream(fout);
				BufferedInputStream bstream = new BufferedInputStream(m_conn.getInputStream());
				byte[] buffer = new byte[4096];
				m_downloadLength = 0;
				int offset;
				int last_pos = -1;
				while (m_isRunning)
				{
					offset = bstream.read(buffer);
					if (offset <= 0)
					{
						break;
					}
					outstream.write(buffer, 0, offset);
					m_downloadLength += offset;
					// Without a known length the percentage stays 0, so only the first chunk
					// (last_pos starts at -1) triggers an update.
					int cur_pos = m_contentLength > 0 ? (int) (m_downloadLength * 100 / m_contentLength) : 0;
					if (cur_pos != last_pos)
					{
						last_pos = cur_pos;
						throwUpdateEvent();
					}
				}
				// Without a Content-Length, the length read up to end of stream is the file length.
				if (m_isRunning && m_contentLength == 0)
					m_contentLength = m_downloadLength;
				if (bstream != null)
					bstream.close();
				if (outstream != null)
					outstream.close();
				if (fout != null)
					fout.close();
			}

			// 检查文件是否下载完成或下载中断
			if (m_downloadLength == m_contentLength)
			{
				exitThread(STATUS_DONE);
				LogInfo("下载完成");
			}
			else
			{
				LogInfo("下载中断 :  + ( m_down_length) + '/' + m_content_size + ");
			}
			m_localSaveUrl = null;
			m_remoteUrl = null;
		}
		catch (Exception e)
		{
			// Any exception, including a bad URL, an I/O error or an unparsable Content-Length,
			// ends in STATUS_EXCEPTION unless the state is already STATUS_DONE.
			exitThread(STATUS_EXCEPTION);
			e.printStackTrace();
		}
	}

	/**
	 * Can be called from another thread; the copy loop sees the cleared flag at its next chunk.
	 */
	public void terminate()
	{
		m_isRunning = false;

		if (m_conn != null)
		{
			m_conn.disconnect();
			m_conn = null;
		}
	}

	private void LogInfo(String info)
	{
		if (info != null)
		{
			Log.i("info", info);
		}
	}
}
