/*
 * Sends JSON POST requests on background threads, at most one registered per command id: startPost
 * terminates any thread already registered for the same command before starting a new one. Each
 * HttpThread rewrites its URL through ServerAddress.rewrite, posts with 20-second timeouts, reads
 * the body (unzipping gzip), and reports through OnHttpResponseListener on that worker thread.
 * Terminating a thread clears its running flag and listener and aborts its request, so a
 * superseded or stopped thread's later results are dropped. stopConnect() terminates all threads;
 * two static helpers check connectivity and find a local IP address.
 */
package com.torrono.imusic.kalaok.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.cyvelix.net.ServerAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LightHttp
{
	/**
	 * Runs one POST per thread; m_command and m_tag are passed back unchanged in every callback so
	 * the listener can tell requests apart.
	 */
	protected class HttpThread extends Thread
	{
		private int m_command = 0;
		private String m_url = null;
		private OnHttpResponseListener m_l_response_listener = null;

		private String m_content = null;
		private HttpPost m_http_post_request = null;
		/**
		 * True only while run() is inside post(); both push methods and the read loop check it, so
		 * clearing it silences the thread and stops its reading.
		 */
		private Boolean m_bRunning = false;
		private Object m_tag = null;
		
		public HttpThread(int command, String url, String strContent, OnHttpResponseListener l, Object tag)
		{
			m_command = command;
			m_url = url;
			m_content = strContent;
			m_l_response_listener = l;
			m_tag = tag;
		}
		
		/**
		 * Called by LightHttp from other threads. It clears the running flag first, so the
		 * IOException that the abort triggers in the worker goes unreported, then drops the
		 * listener and aborts the in-flight request.
		 */
		public void termiate()
		{
			setRunning(false);
			m_l_response_listener = null;
			
			if (m_http_post_request != null)
			{
				m_http_post_request.abort();
			}
			
			m_http_post_request = null;
			m_url = null;
			m_content = null;
			System.gc();
		}

		protected boolean isRunning()
		{
			synchronized (m_bRunning)
			{
				return m_bRunning;
			}
		}
		
		public void setRunning(boolean bRunning)
		{
			synchronized (m_bRunning)
			{
				m_bRunning = bRunning;
			}
		}
		
		protected void pushExecptionMessage(Exception e)
		{
			if ((m_l_response_listener != null) && (m_bRunning))
			{
				m_l_response_listener.onException(m_command, e, m_tag);
			}
		}

		protected void pushContentMessage(int code, String content, Header[] headers)
		{
			if ((m_l_response_listener != null) && (m_bRunning))
			{
				m_l_response_listener.onHttpRespondContent(m_command, code, content, headers, m_tag);
			}
		}

		/**
		 * Builds and sends the POST, then reports at most one outcome: the status code with the
		 * body on 200 or the reason phrase otherwise, or an exception.
		 */
		protected void post()
		{
			if ((m_url != null) && !("".equals(m_url)))
			{
				// The URL goes through ServerAddress.rewrite before use, and the rewritten value
				// replaces m_url.
				m_url = ServerAddress.rewrite(m_url);
				m_http_post_request = new HttpPost(m_url);
				m_http_post_request.setHeader("Content-Type", "application/json;charset=UTF-8");
				// Sends the body straight away rather than waiting for a 100-continue reply.
				m_http_post_request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				m_http_post_request.setHeader("Connection", "close");

				try
				{
					// A null or empty body sends the POST with no entity.
					if ((m_content != null) && (m_content.length() > 0))
					{
						StringEntity s = new StringEntity(m_content, "UTF-8");
						m_http_post_request.setEntity(s);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					pushExecptionMessage(e);
					return;
				}

				// Uses a fresh client per request, with SQL_TIME_OUT (20000 ms) as both connect
				// and read timeout, so a stalled server fails after about 20 s with an IOException
				// passed to onException.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpParams mHttpParams = httpClient.getParams();
				HttpConnectionParams.setSoTimeout(mHttpParams, SQL_TIME_OUT);
				HttpConnectionParams.setConnectionTimeout(mHttpParams, SQL_TIME_OUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);


				HttpResponse httpResponse;
				try
				{
					httpResponse = httpClient.execute(m_http_post_request);
					int status_code = httpResponse.getStatusLine().getStatusCode();
					String content = "";
					// This default header array is kept for non-200 replies; a 200 reply replaces
					// it with the server's own headers.
					Header[] headers = { new BasicHeader("Command-Timestamp", "[[1,1],[2,1],[3,1],[4,1],[5,1]]") };

					if (status_code == HttpStatus.SC_OK)
					{
						HttpEntity httpEntity = httpResponse.getEntity();
						String encoding_value = ""; 
						
						if ((httpEntity != null) && (httpEntity.getContentEncoding() != null))
						{
							encoding_value = httpEntity.getContentEncoding().getValue();
						}
						
						headers = httpResponse.getAllHeaders();

						StringBuffer sBuffer = new StringBuffer();
						InputStream in_stream = httpEntity.getContent();
						
						// Gzip-encoded bodies are unwrapped before decoding; other encodings are
						// read as they are.
						if ("gzip".equalsIgnoreCase(encoding_value))
						{
							in_stream = new GZIPInputStream(in_stream);
						}
						
						// No charset is given, so characters are decoded with the platform
						// default.
						InputStreamReader reader = new InputStreamReader(in_stream);
						char[] chBuf = new char[4096];

						// Reads 4096-char chunks until end of stream, or stops early once termiate
						// clears the running flag; pushContentMessage then drops the partial text.
						while (isRunning())
						{
							int length = reader.read(chBuf);
							if(length<=0)
							{
								break;
							}
							
							sBuffer.append(chBuf, 0, length);
						}
						
						content = sBuffer.toString();
						in_stream.close();
						reader.close();

						System.gc();
					}
					else
					{
						// For a non-200 reply the body is not read, and the reason phrase (e.g.
						// "Not Found" for 404) is sent as content.
						content = httpResponse.getStatusLine().getReasonPhrase();
					}
					pushContentMessage(status_code, content, headers);
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					pushExecptionMessage(e);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					pushExecptionMessage(e);
				}
				
				if (isRunning())
				{
					stopConnect(m_url);
				}
				
				m_http_post_request = null;
			}
			else
			{
				Exception e = new Exception("url error!");
				pushExecptionMessage(e);
			}
			
			return;
		}
		
		@Override
		public void run()
		{
			// The flag must be true before post() runs so its callbacks are delivered; it is
			// cleared afterward.
			setRunning(true);
			post();
			setRunning(false);
		}
	}

	/**
	 * Milliseconds, used for both the connect and the socket-read timeouts.
	 */
	public final int SQL_TIME_OUT = 20000;

	/**
	 * Maps each command id to its current thread, at most one per command; it is guarded by
	 * synchronizing on the map itself.
	 */
	HashMap<Integer, HttpThread> m_hashThreadsRunable;

	public LightHttp()
	{
		m_hashThreadsRunable = new HashMap<Integer, HttpThread>();
	}

	public void post(int command, String url, String strContent, OnHttpResponseListener l, Object tag)
	{
		startPost(command, url, strContent, l, tag);
	}

	
	/**
	 * Under the map lock, any thread already registered for this command is removed and
	 * terminated, and the new one is registered; it is started after the lock is released. Posting
	 * command 5 twice in quick succession therefore aborts the first request, and only the second
	 * can reach the listener.
	 */
	protected void startPost(int command, String url, String strContent, OnHttpResponseListener l, Object tag)
	{
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable)
		{
			HttpThread runable1 = m_hashThreadsRunable.get(command);
			
			if (runable1 != null)
			{
				m_hashThreadsRunable.remove(command);
				runable1.termiate();
			}
			
			runable = new HttpThread(command, url, strContent, l, tag);
			m_hashThreadsRunable.put(command, runable);
		}
		
		if (runable != null)
		{
			runable.start();
		}
	}
	
	/**
	 * Terminates every registered thread and empties the map; their in-flight requests are aborted
	 * and report nothing.
	 */
	public void stopConnect()
	{
		if (m_hashThreadsRunable != null)
		{
			synchronized (m_hashThreadsRunable)
			{
				if (m_hashThreadsRunable.size() > 0)
				{
					for (HttpThread runable : m_hashThreadsRunable.values())
					{
						if (runable != null)
						{
							runable.termiate();
						}
					}
				}
				
				m_hashThreadsRunable.clear();
			}
		}
		return;
	}

	protected void stopConnect(String url)
	{
		if (m_hashThreadsRunable != null)
		{
			synchronized (m_hashThreadsRunable)
			{
				HttpThread runable = m_hashThreadsRunable.remove(url);
				if (runable != null)
				{
					runable.termiate();
				}
			}
		}
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED, logging type, subtype and extra info
	 * for each network checked along the way. Returns false without a ConnectivityManager or with
	 * no connected network.
	 */
	@SuppressLint("NewApi")
	public static boolean isNetworkAvailable(Activity mActivity)
	{
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			return false;
		}
		
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null)
		{
			for (int i = 0; i < info.length; i++)
			{
				System.out.println("network:" + i + " typeName:" + info[i].getTypeName());
				System.out.println("network:" + i + " SubtypeName:" + info[i].getSubtypeName());
				System.out.println("network:" + i + " ExtraInfo:" + info[i].getExtraInfo());
				if (info[i].getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Returns the text of the first non-loopback address that answers isReachable within 100 ms,
	 * IPv4 or IPv6; each unreachable address can cost up to that wait. Returns null when no
	 * address qualifies, and also on any socket or I/O error.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			try
			{
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
				{
					NetworkInterface intf = en.nextElement();
					
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
					{
						InetAddress mInetAddress = enumIpAddr.nextElement();
						if (!mInetAddress.isLoopbackAddress())
						{
							if (mInetAddress.isReachable(100))
							{
								return mInetAddress.getHostAddress();
							}
						}
					}
				}
			}
			catch (SocketException e)
			{
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
}
