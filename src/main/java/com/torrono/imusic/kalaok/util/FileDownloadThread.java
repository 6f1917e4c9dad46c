/*
 * Downloads one remote file into a local path on its own thread and can resume from a given byte
 * offset. run() first asks the server for the total size, then opens a second connection for the
 * body. It either writes from the offset with a Range request or rewrites the whole file from byte
 * 0. Progress percentages, completion and errors are posted as messages to a Handler that calls
 * the optional listener. terminate() stops the copy loop and drops the connection, and
 * exitThread() sets the final state and reports it.
 */
package com.torrono.imusic.kalaok.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.cyvelix.net.ServerAddress;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends Thread {
	/**
	 * Sixty seconds in milliseconds; it is set only as the connect timeout of the ranged (resume)
	 * request.
	 */
	public static final int HTTP_GET_TIME_OUT = (int) (1000 * 60); // 1分钟
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_CONNECTTING = 2;
	public static final int STATUS_DOING = 3;
	public static final int STATUS_DONE = 4;
	public static final int STATUS_EXCEPTION = 5;
	public static final int STATUS_FAIL = 255;
	
	/**
	 * Byte offset to resume from, taken from the constructor's len; 0 means a full download from
	 * the start.
	 */
	private long m_rangeTo;
	private long m_rangeFrom;
	/**
	 * Total size from the first request's Content-Length header, or 0 when the header is absent.
	 */
	private long m_contentLength;
	/**
	 * Bytes present in the local file so far, counted from offset 0 even when resuming.
	 */
	private long m_downloadLength;
	private int m_state;
	private String m_localSaveUrl;
	private String m_remoteUrl;
	/**
	 * Cleared by terminate(); both copy loops test it before each read, so a stop takes effect
	 * after the current buffer.
	 */
	private boolean m_isRunning = true;
	private HttpURLConnection m_conn;
	
	/**
	 * len is the resume offset; the file is only marked for deletion at VM exit and the state is
	 * set to waiting when a non-empty local path is given.
	 */
	public FileDownloadThread(String remote, String local, long len) {
		super();
		m_remoteUrl = remote;
		m_localSaveUrl = local;
		m_rangeFrom = len;
		m_contentLength = 0;
		if (local != null && !"".equals(local)) {
			File file = new File(local);
			file.deleteOnExit();
			setThreadState(FileDownloadThread.STATUS_WAITING);
		}
	}
	
	public FileDownloadThread(String remote, String local, long len, OnThreadChangeListener listener) {
		super();
		m_remoteUrl = remote;
		m_localSaveUrl = local;
		m_rangeFrom = len;
		m_contentLength = 0;
		if (local != null && !"".equals(local)) {
			File file = new File(local);
			file.deleteOnExit();
			setThreadState(FileDownloadThread.STATUS_WAITING);
		}
		mThreadChangeListener = listener;
	}
	
	public void setThreadState(int state) {
		m_state = state;
	}
	
	public int getThreadState() {
		return m_state;
	}
	
	/**
	 * Callbacks are delivered through mRefreshaHandler, not directly from run().
	 */
	public interface OnThreadChangeListener {
		public void onProgressChange(int value);
		public void onCompletion();
		public void onException();
	}
	
	private OnThreadChangeListener mThreadChangeListener;
	public void setEventListener(OnThreadChangeListener listener) {
		mThreadChangeListener = listener;
	}
	
	
	
	
	/**
	 * STATUS_DONE posts message 1 (completion); any other state posts message 2 (exception) and
	 * also calls terminate() to stop the loop and disconnect.
	 */
	public void exitThread(int state) {
		m_state = state;
		if(m_state == FileDownloadThread.STATUS_DONE) {
			Message msg = Message.obtain();
			msg.what = 1;
			mRefreshaHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 2;
			mRefreshaHandler.sendMessage(msg);
			terminate();
		}
	}
	
	private void onProgressChange(int value) {
		if (mThreadChangeListener != null)
			mThreadChangeListener.onProgressChange(value);
	}
	private void onCompletion() {
		if (mThreadChangeListener != null)
			mThreadChangeListener.onCompletion();
	}
	private void onException() {
		if (mThreadChangeListener != null)
			mThreadChangeListener.onException();
	}
	/**
	 * Built during construction with no Looper argument, so it binds to the constructing thread's
	 * Looper and listener calls run there rather than on the download thread. Codes: 1 completion,
	 * 2 exception, 3 progress with the percentage in arg1.
	 */
	private Handler mRefreshaHandler = new  Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					onCompletion();
				} else if (msg.what == 2) {
					onException();
				} else if (msg.what == 3) {
					int temProcess = msg.arg1;
					onProgressChange(temProcess);
				}
			}
		}
	};
	
	@Override
	public void run() {
		setThreadState(FileDownloadThread.STATUS_CONNECTTING);
		
		try {
			URL url = new URL(ServerAddress.rewrite(m_remoteUrl));
			m_conn = (HttpURLConnection)url.openConnection();

			// get状态下
			// 获取文件的长度
			// 返回content-length
			int request_code = m_conn.getResponseCode();
			// This first request is used only to read the total size; its body is not read before
			// disconnecting.
			if(request_code == HttpURLConnection.HTTP_OK || request_code == HttpURLConnection.HTTP_PARTIAL) {
				String temp = m_conn.getHeaderField("Content-Length");
				 
				
				 if(temp != null) {
					     	m_contentLength = Long.parseLong(temp);
				 	LogInfo("this content length is " + m_contentLength);
				 }
			}
			
			m_conn.disconnect();
			
							
			// get状态下
			m_conn = (HttpURLConnection)url.openConnection();        


			// 检测之前下载记录文件是否存在
			File dir = new File(m_localSaveUrl);
			if (!dir.exists()) { // 不存在下载记录文件
				dir.createNewFile();//创建新的记录文件
			} 
			if (dir.exists() && m_rangeFrom >= 0) {
				// An offset past the current local length would leave a gap in the file, so it is
				// reported as an exception.
				if(  m_rangeFrom > dir.length() ){
					exitThread(FileDownloadThread.STATUS_EXCEPTION);
				} else {
				 
				if (m_rangeFrom > 0) {
					String property = "bytes=" + m_rangeFrom + "-";
					m_conn.setRequestProperty("Referer", m_remoteUrl);
					m_conn.setRequestProperty("Charset", "UTF-8");
					m_conn.setRequestProperty("Range", property);
					m_conn.setRequestProperty("Connection", "Keep-Alive");
					m_conn.setConnectTimeout(HTTP_GET_TIME_OUT);
					m_conn.connect();

					request_code = m_conn.getResponseCode();
					LogInfo("连接状态码："+request_code);
					// 是否请求成功
					if (request_code != 200 && request_code != 206) {// 连接失败
						//发送失败信息
						exitThread(FileDownloadThread.STATUS_EXCEPTION);
						LogInfo("下载失败");
					}
					LogInfo("开始写入文件");
					// 设置下载状态为下载中
					setThreadState(FileDownloadThread.STATUS_DOING);
					
					RandomAccessFile randomAccessFile = new RandomAccessFile(m_localSaveUrl, "rwd");
					InputStream is = m_conn.getInputStream();

					byte buffer[] = new byte[4096]; // 缓冲区
					int length = buffer.length;
					int len;
					int progress = -1;
					int temProcess = 0;

					// 设置文件写入位置
					randomAccessFile.seek(m_rangeFrom);

					// Counting starts at the offset so the total can be compared with the full
					// Content-Length; with offset 400 and length 1000 the loop stops after 600
					// more bytes.
					m_downloadLength =  m_rangeFrom;
					//遍历InputStream将取到的字节写入到文件中直到取完为止
					while (m_isRunning && (m_downloadLength < m_contentLength)
							&& (len = is.read(buffer, 0, length)) != -1) {
						randomAccessFile.write(buffer, 0, len);
						m_downloadLength += len;
						// 发送下载进度
						temProcess = (int) ((m_downloadLength * 100L) /m_contentLength);
						if (temProcess != progress) {
							progress = temProcess;
							Message msg = Message.obtain();
							msg.what = 3;
							msg.arg1 = progress;
							mRefreshaHandler.sendMessage(msg);
						}
					}
					LogInfo("关闭连接");
					randomAccessFile.close();
					is.close();
				} else {
					// FileOutputStream without append truncates any existing file, so this branch
					// writes the whole body again from byte 0.
					FileOutputStream m_fos = new FileOutputStream(m_localSaveUrl);
					DataOutputStream dos = new DataOutputStream(m_fos);
					
					// 缓冲输入流
					BufferedInputStream bis = new BufferedInputStream(m_conn.getInputStream());
					byte[] buff = new byte[4096];
					int len = -1;
					m_downloadLength = 0;
					int progress = -1;
					while (m_isRunning && (len = bis.read(buff)) > 0) { // 直到读完为止
						dos.write(buff, 0, len);
						m_downloadLength += len;  // 当不知道长度的时候, 就可以这么求
						// If no Content-Length was read, m_contentLength is 0 and the progress
						// stays 0 until the end.
						int temProcess = m_contentLength > 0 ? (int) ((m_downloadLength * 100L) / m_contentLength) : 0;
						if (temProcess != progress) {
							progress = temProcess;
							Message msg = Message.obtain();
							msg.what = 3;
							msg.arg1 = progress;
							mRefreshaHandler.sendMessage(msg);
						}
					}
					// With no size given, a read to the end is the whole file.
					if (m_contentLength == 0 && m_isRunning)
						m_contentLength = m_downloadLength;
					if(bis != null) bis.close();
					if(dos != null) dos.close();
					if(m_fos != null) 	m_fos.close(); 
					 
				}

				// Only an exact match of byte count and total reports completion; a terminated or
				// short transfer just logs the count and no listener callback fires.
				if (m_downloadLength == m_contentLength) {
					// 下载完成
					exitThread(FileDownloadThread.STATUS_DONE);
					LogInfo("下载完成");
				} else {
					LogInfo("下载中断 : " + ( m_downloadLength) + '/' + m_contentLength);
				}
				m_localSaveUrl = null;
				m_remoteUrl = null;
				}
			} else {
				// 下载异常
				exitThread(FileDownloadThread.STATUS_EXCEPTION);
			}

		} catch (Exception e) {
			// 下载异常
			exitThread(FileDownloadThread.STATUS_EXCEPTION);
			e.printStackTrace();
		}
	}
	
	/**
	 * Safe to call from another thread to stop run(): the flag halts the loop and the disconnect
	 * makes a blocked read or connect fail.
	 */
	public void terminate() {
		m_isRunning = false;
		if (m_conn != null) {
			m_conn.disconnect();
			m_conn = null;
		}
	}

	private void LogInfo(String msg) {
		if (msg != null) {
			Log.i("info",  msg);
		}
	}
}
