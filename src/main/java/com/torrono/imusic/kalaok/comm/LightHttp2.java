/*
 * Sends JSON POST requests and resumable file uploads on background threads and hands the results
 * to listeners on the main thread. Each request is keyed by an int `what`. Starting a new request
 * with the same key first terminates the earlier thread, and `stopConnect` cancels all requests or
 * one by URL. A plain post writes raw HTTP/1.1 over a `Socket` and parses the status line, the
 * headers, and a chunked or fixed-length, optionally gzip body by hand. An upload first asks the
 * server how many bytes it already holds, then sends 200 KB multipart blocks through
 * `HttpURLConnection`. Results and exceptions go through a main-looper `Handler` as what 1 or 2,
 * and socket-path failures are appended to a log file.
 */
package com.torrono.imusic.kalaok.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.cyvelix.net.ServerAddress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LightHttp2 {

	/**
	 * Maps each request key to its live thread, so there is at most one thread per key. Every read
	 * and write synchronizes on the map itself.
	 */
	private Map<Integer, HttpThread> m_hashThreadsRunable = new HashMap<Integer, LightHttp2.HttpThread>();
	/**
	 * Timeout of 60 000 ms, used for the connect and read timeouts in `getUploadedLength` and the
	 * read timeout in `pointFile`.
	 */
	private static final int SQL_TIME_OUT = 60000;

	/**
	 * Listener for upload progress. `m_progressHandler` passes a message's arg1 and arg2 to it on
	 * the main thread.
	 */
	public interface OnProgressListener {

		void onProgressChange(int a1, int a2);

	}

	/**
	 * Any request still running under the same `what` is terminated before this one starts.
	 */
	public void post(int what, String url, String strContent, OnHttpResponseListener listener, Object tag) {
		startPost(what, url, strContent, listener, tag);
	}

	public void postFile(int what, String url, String strContent, String file, String remoteUrl, OnHttpResponseListener listener, OnProgressListener l, Object tag) {
		startPostFile(what, url, strContent, file, remoteUrl, listener, l, tag);
	}
	
	/**
	 * The old thread is removed and terminated, and the new one registered, inside the lock, so a
	 * concurrent `stopConnect` never sees two threads for one key. `start()` is called after the
	 * lock is released.
	 */
	private void startPostFile(int what, String url, String strContent, String file, String remoteUrl, OnHttpResponseListener listener, OnProgressListener l, Object tag) {
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable) {
			runable = m_hashThreadsRunable.get(what);
			if (runable != null) {
				m_hashThreadsRunable.remove(what);
				runable.termiate();
			}
			runable = new HttpThread(what, url, strContent, file, remoteUrl, listener, l, tag);
			m_hashThreadsRunable.put(what, runable);
		}
		if (runable != null) {
			runable.start();
		}
	}

	/**
	 * Same replace-then-start sequence as `startPostFile`, but builds a plain post thread with no
	 * file or progress listener.
	 */
	protected void startPost(int what, String url, String strContent, OnHttpResponseListener listener, Object tag) {
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable) {
			runable = m_hashThreadsRunable.get(what);
			if (runable != null) {
				m_hashThreadsRunable.remove(what);
				runable.termiate();
			}
			runable = new HttpThread(what, url, strContent, listener, tag);
			m_hashThreadsRunable.put(what, runable);
		}
		if (runable != null) {
			runable.start();
		}
	}

	/**
	 * `termiate` only flags and aborts; it does not wait for the thread. Because it also clears
	 * the listener, any message a thread posts afterwards is dropped by `m_Handler`.
	 */
	public void stopConnect() {
		if (m_hashThreadsRunable != null) {
			synchronized (m_hashThreadsRunable) {
				if (m_hashThreadsRunable.size() > 0) {
					for (HttpThread runable : m_hashThreadsRunable.values()) {
						if (runable != null) {
							runable.termiate();
						}
					}
				}
				m_hashThreadsRunable.clear();
			}
		}
	}

	/**
	 * Matches either the URL as given or its rewritten form, because `run()` replaces `m_url` with
	 * `ServerAddress.rewrite(m_url)` before working. Only the first match is removed, and breaking
	 * right after the removal keeps the key-set iteration from continuing over a modified map.
	 */
	public void stopConnect(String url) {
		if (m_hashThreadsRunable != null) {
			synchronized (m_hashThreadsRunable) {
				for (Integer what : m_hashThreadsRunable.keySet()) {
					HttpThread runable = m_hashThreadsRunable.get(what);
					if (runable != null && url != null && (url.equals(runable.m_url) || ServerAddress.rewrite(url).equals(runable.m_url))) {
						m_hashThreadsRunable.remove(what);
						runable.termiate();
						break;
					}
				}
			}
		}
	}

	/**
	 * One request per thread. The constructor chooses between upload and plain post, `run()`
	 * executes it, and outcomes reach the listener only through `m_Handler`.
	 */
	private class HttpThread extends Thread {
		private int m_what;
		private String m_url;
		private String m_content;
		private OnHttpResponseListener m_l_response_listener;
		/**
		 * Set true at the start of `run()` and false at its end or by `termiate`. The read loops
		 * in `getUploadedLength`, `writeFileStream` and `pointFile` poll it to stop early.
		 */
		private Boolean m_bRunning = false;
		private HttpPost m_http_post_request;
		private Object m_tag;
		private OnProgressListener m_lonProgressListener;
		private String m_file;
		/**
		 * True only when the upload constructor is used; `run()` branches on it.
		 */
		private Boolean m_is_upload_file = false;
		private String mRemoteUrl;
		/**
		 * Formatted into the `timeStamp` request header and into each log line.
		 */
		private long mStartTime;
		
		/**
		 * Runs on the main thread. what 1 passes the status in arg1 and the body string to the
		 * listener. After that, if the body is JSON with a non-empty `popHTML` other than the text
		 * "null", it is passed to `MusicControllerServices`. what 2 passes the exception.
		 */
		private Handler m_Handler = new Handler(Looper.getMainLooper()) {

			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (m_l_response_listener != null) {
						m_l_response_listener.onHttpRespondContent(m_what, msg.arg1, (String) msg.obj, null, m_tag);
						try {
							// Parsing happens after the listener has already received the body, so
							// a non-JSON body only prints a stack trace and does not affect
							// delivery.
							JSONObject result_obj = new JSONObject((String) msg.obj);
							String popHTML = result_obj.optString("popHTML");
							if (popHTML != null && !popHTML.equals("") && !popHTML.equals("null") && MusicControllerServices.getInstance() != null) {
								MusicControllerServices.getInstance().startThreeHundredMB(popHTML);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (msg.what == 2) {
					Exception e = (Exception) msg.obj;
					if (m_l_response_listener != null) {
						m_l_response_listener.onException(m_what, e, m_tag);
					}
				}
			}
		};
		
		private Handler m_progressHandler = new Handler(Looper.getMainLooper()) {

			public void handleMessage(Message msg) {
				if (m_lonProgressListener != null) {
					int position = msg.arg1;
					int total = msg.arg2;
					m_lonProgressListener.onProgressChange(position, total);
				}
			}
		};

		/**
		 * Upload constructor. It sets `m_is_upload_file`, so `run()` calls `uploadPointFile` with
		 * `m_file`, `mRemoteUrl` and `m_content` as the JSON form part.
		 */
		public HttpThread(int what, String url, String strContent, String file, String remoteUrl, OnHttpResponseListener listener, OnProgressListener l, Object tag) {
			m_what = what;
			m_url = url;
			m_content = strContent;
			m_l_response_listener = listener;
			m_lonProgressListener = l;
			m_tag = tag;
			m_file = file;
			m_is_upload_file = true;
			mRemoteUrl = remoteUrl;
		}

		/**
		 * Plain post constructor. The file, remote path and progress listener stay null.
		 */
		public HttpThread(int what, String url, String strContent, OnHttpResponseListener listener, Object tag) {
			m_what = what;
			m_url = url;
			m_content = strContent;
			m_l_response_listener = listener;
			m_tag = tag;
		}

		/**
		 * Clearing the listener makes `m_Handler` ignore any result still in flight. Clearing the
		 * running flag stops the polling loops. The `HttpPost` is aborted if one was built.
		 */
		public void termiate() {
			setRunning(false);
			m_l_response_listener = null;
			if (m_http_post_request != null) {
				m_http_post_request.abort();
			}
			m_http_post_request = null;
			m_url = null;
			m_content = null;
			System.gc();
		}

		private boolean isRunning() {
			synchronized (m_bRunning) {
				return m_bRunning;
			}
		}

		public void setRunning(boolean bRunning) {
			synchronized (m_bRunning) {
				m_bRunning = bRunning;
			}
		}

		private void throwException(Exception e) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = e;
			m_Handler.sendMessage(msg);
		}

		private void throwMessage(int code, String content, Header[] headers) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = code;
			msg.obj = content;
			m_Handler.sendMessage(msg);
		}

        // status = -400连接为空
        // status = -401编码异常
        // status = -402url读取解析出错
        // status = -403域名解析异常
        // status = -404IOEception
        // status = -405异常状态码
		private void writeFileLog(int status) {
			String commanUrl = KalaOKProtocol.getCommandURL(m_what);
			String[] strArray = commanUrl.split("/");
			String url = commanUrl;
			if (strArray.length > 4) {
				url = "/" + strArray[strArray.length - 2] + "/" + strArray[strArray.length - 1];
			}
			
			// One tab-separated entry: shortened path, formatted start time, status code. It is
			// appended, followed by CRLF and another line separator, so entries are separated by
			// an empty line.
			String temp = url + "\t" + CommonTools.errorUploadFormat(mStartTime) + "\t" + status;
			String file = HomeConstant.getPhotoDir() + "/log.txt";
			File logFile = new File(file);
			FileWriter fw;
			try {
				fw = new FileWriter(logFile, true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(temp + "\r\n");
				bw.newLine();
				bw.close();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Rejects an empty URL through what 2. It then builds an `HttpPost` kept in
		 * `m_http_post_request` for `termiate`. The bytes actually sent are written by
		 * `post(String, String)` over a raw socket.
		 */
		private void post() {
			if (AppTools.isNull(m_url)) {
				Exception exception = new Exception("url error!");
				throwException(exception);
				return;
			}
			m_http_post_request = new HttpPost(m_url);
			m_http_post_request.setHeader("Content-Type", "application/json;charset=UTF-8");
			HttpParams params = m_http_post_request.getParams();
			if (params != null) {
				params.setBooleanParameter("http.protocol.expect-continue", false);
			}
			m_http_post_request.setHeader("Connection", "close");
			try {
				if (m_content != null && m_content.length() > 0) {
					m_http_post_request.setEntity(new StringEntity(m_content, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throwException(e);
				return;
			}
			post(m_url, m_content);
		}
		
		/**
		 * Format arguments, in order: request path, host, port, body byte count, userId,
		 * timeStamp.
		 */
		private final static String HTTP_HEADER = "POST %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Length: %d\r\nuserId: %s\r\ntimeStamp: %s\r\nContent-Type: application/json\r\nConnection: keep-alive\r\n\r\n";

		final static String CONTENT_LENGTH = "Content-Length:";

		final static String TRAN_ENCODING = "Transfer-Encoding:";

		final static String TRAN_CHUNKED = "chunked";

		final static String CONTENT_ENCODING = "Content-Encoding:";

		final static String G_ZIP = "gzip";

		/**
		 * Always returns false; the outcome is reported only through `m_Handler`. On an empty URL
		 * it logs -400 and reports nothing to the listener.
		 */
		public boolean post(String url, String content) {
			if (AppTools.isNull(url)) {
				writeFileLog(-400);
				return false;
			}
			// 初始化
			String uri = null;
			int port = 80;
			// Fallback connect address: the host of a fixed address after `ServerAddress.rewrite`.
			// It is used when the URL's host name cannot be resolved.
			String host = URI.create(ServerAddress.rewrite("http://203.0.113.20/")).getHost();
			String resolvedUrl = url;
			content = (content == null) ? "" : content;
			try {
				// Round-trips both strings through `getBytes()` and UTF-8 decoding. On failure it
				// logs -401 and continues with whatever was assigned before the exception.
				resolvedUrl = new String(url.getBytes(), "UTF-8");
				content = new String(content.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				writeFileLog(-401);
				e1.printStackTrace();
			}
			// 去头字符串
			String start_flag = "http://";
			int iNextIndex = resolvedUrl.indexOf(start_flag) + start_flag.length();
			// 得到地址
			int iEndIndex = resolvedUrl.indexOf("/", iNextIndex);
			if (iNextIndex >= iEndIndex) {
				writeFileLog(-402);
				Exception exception = new Exception("url error!");
				throwException(exception);
				return false;
			}
			uri = resolvedUrl.substring(iEndIndex);
			String host_port = resolvedUrl.substring(iNextIndex, iEndIndex);
			String addr = host_port;
			if (host_port.contains(":")) {
				String[] host_port_buffer = host_port.split(":");
				addr = host_port_buffer[0];
				// A non-numeric port throws `NumberFormatException`, which none of the catches
				// below handle.
				port = Integer.parseInt(host_port_buffer[1]);
			}
			try {
				// An IP literal is used as-is. A name is resolved to an address, so the `Host`
				// header carries that address rather than the name.
				if (isIp(addr)) {
					host = addr;
				} else {
					// if resolution fails, the default host is kept
					try {
						InetAddress address = InetAddress.getByName(addr);
						host = address.getHostAddress();
					} catch (UnknownHostException e) {
						writeFileLog(-403);
						e.printStackTrace();
					}
				}
				// No connect or read timeout is set on this socket, so both block until the peer
				// answers or closes.
				Socket socket = new Socket(host, port);
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				socket.setKeepAlive(true);
				byte[] tmp_content = content.getBytes();
				String userID = AppTools.getUserID();
				userID = userID == null ? "" : userID;
				String timeS = CommonTools.dataFormat(mStartTime);
				String tmp_header = String.format(HTTP_HEADER, uri, host, port, tmp_content.length, userID, timeS);
				byte[] tmp_header_arr = tmp_header.getBytes();
				dos.write(tmp_header_arr);
				if (tmp_content != null) {
					dos.write(tmp_content);
				}
				char[] charBuf = new char[4096];
				int nDataReadth = 0;
				StringBuilder sHeader = new StringBuilder();
				StringBuilder sContent = new StringBuilder();
				boolean bChunck = false;
				boolean bGZIP = false;
				int nContentLength = 0;
				// Stays 400 when the status line is missing or malformed. A non-numeric code is
				// also logged as -405.
				int nState = 400;
				String line = dis.readLine();
				if (line != null) {
					sHeader.append(line + "\r\n");
					// For "HTTP/1.1 200 OK", the text between the first and second spaces trims to
					// "200".
					int iFirstIndex = line.indexOf(" ");
					int iNextFirstIndex = line.indexOf(" ", iFirstIndex + 1);
					if (iFirstIndex < iNextFirstIndex) {
						String ss = line.substring(iFirstIndex, iNextFirstIndex).trim();
						if (AppTools.isNumeric(ss)) {
							nState = Integer.parseInt(ss);
						} else {
							writeFileLog(-405);
						}
					}
				}
				// Header names are matched case-sensitively by prefix. The scan stops at the first
				// `Transfer-Encoding: chunked` or `Content-Length`. If neither appears, it runs to
				// end of stream with line null and the body stays empty.
				while ((line = dis.readLine()) != null) {
					sHeader.append(line + "\r\n");
					if (line.startsWith(CONTENT_ENCODING)) {
						String sub_str = line.substring(CONTENT_ENCODING.length()).trim();
						if (G_ZIP.equalsIgnoreCase(sub_str)) {
							bGZIP = true;
						}
						continue;
					}
					String sub_str = "";
					if (line.startsWith(TRAN_ENCODING)) {
						sub_str = line.substring(TRAN_ENCODING.length()).trim();
						if (TRAN_CHUNKED.equalsIgnoreCase(sub_str)) {
							bChunck = true;
							break;
						}
						continue;
					}
					if (line.startsWith(CONTENT_LENGTH)) {
						sub_str = line.substring(CONTENT_LENGTH.length()).trim();
						nContentLength = Integer.parseInt(sub_str);
						break;
					}
				}
				// The remaining headers are read up to the blank line, so a `Content-Encoding`
				// that comes after the length header still enables gzip. With no length and no
				// chunking, an empty body is delivered with the status.
				if ((line != null) && (bChunck || (nContentLength > 0))) {
					while ((line = dis.readLine()) != null) {
						if (line.startsWith(CONTENT_ENCODING)) {
							String sub_str = line.substring(CONTENT_ENCODING.length()).trim();
							if (G_ZIP.equalsIgnoreCase(sub_str)) {
								bGZIP = true;
							}
						}
						sHeader.append(line + "\r\n");
						if (line.length() == 0) {
							break;
						}
					}
					// Each chunk starts with a hex size line, for example "1a" means 26 bytes.
					// Exactly that many bytes are read, then the CRLF after the data is consumed
					// by reading one more line. A size of 0 ends the body.
					if (bChunck) {
						ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
						byte[] readBuf = new byte[charBuf.length];
						while (line != null) {
							line = dis.readLine();
							if (line == null) {
								break;
							}
							nContentLength = Integer.parseInt(line, 16);
							if (nContentLength <= 0) {
								break;
							}
							int readed = 0;
							// Each read is capped at the 4096-byte buffer and shrinks to the
							// remaining count. A short or failed read ends the chunk early.
							int read_len = Math.min(readBuf.length, nContentLength);
							while (readed < nContentLength) {
								nDataReadth = dis.read(readBuf, 0, read_len);
								if (nDataReadth <= 0) {
									break;
								}
								dataOut.write(readBuf, 0, nDataReadth);
								readed += nDataReadth;
								read_len = Math.min(readBuf.length, (nContentLength - readed));
							}
							line = dis.readLine();
							if (line == null) {
								break;
							}
						}
						// Gzip, when flagged, is applied to the whole reassembled body, not to
						// each chunk. An empty body skips decoding entirely.
						byte[] data = dataOut.toByteArray();
						ByteArrayInputStream bufContent;
						if (data.length > 0) {
							if (!bGZIP) {
								bufContent = new ByteArrayInputStream(data);
								// Bytes become text through `InputStreamReader` with the platform
								// default charset.
								BufferedReader reader = new BufferedReader(new InputStreamReader(bufContent));
								while ((nDataReadth = reader.read(charBuf, 0, charBuf.length)) > 0) {
									sContent.append(charBuf, 0, nDataReadth);
								}
								reader.close();
								bufContent.close();
							} else {
								bufContent = new ByteArrayInputStream(data);
								GZIPInputStream gzip = new GZIPInputStream(bufContent);
								BufferedReader gReader = new BufferedReader(new InputStreamReader(gzip));
								while ((nDataReadth = gReader.read(charBuf, 0, charBuf.length)) > 0) {
									sContent.append(charBuf, 0, nDataReadth);
								}
								gReader.close();
								gzip.close();
								bufContent.close();
							}
						}
					} else {
						// Fixed-length body: reads until `nContentLength` bytes have arrived or
						// the stream ends early, then decodes exactly like the chunked case.
						ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
						byte[] readBuf = new byte[charBuf.length];
						int readed = 0;
						int read_len = Math.min(readBuf.length, nContentLength);
						while (readed < nContentLength) {
							nDataReadth = dis.read(readBuf, 0, read_len);
							if (nDataReadth <= 0) {
								break;
							}
							bodyOut.write(readBuf, 0, nDataReadth);
							readed += nDataReadth;
							read_len = Math.min(readBuf.length, (nContentLength - readed));
						}
						byte[] bBuf = bodyOut.toByteArray();
						ByteArrayInputStream bufContent;
						if (!bGZIP) {
							bufContent = new ByteArrayInputStream(bBuf);
							BufferedReader reader = new BufferedReader(new InputStreamReader(bufContent));
							while ((nDataReadth = reader.read(charBuf, 0, charBuf.length)) > 0) {
								sContent.append(charBuf, 0, nDataReadth);
							}
							reader.close();
							bufContent.close();
						} else {
							bufContent = new ByteArrayInputStream(bBuf);
							GZIPInputStream gzip = new GZIPInputStream(bufContent);
							BufferedReader gReader = new BufferedReader(new InputStreamReader(gzip));
							while ((nDataReadth = gReader.read(charBuf, 0, charBuf.length)) > 0) {
								sContent.append(charBuf, 0, nDataReadth);
							}
							gReader.close();
							gzip.close();
							bufContent.close();
						}
					}
				}

				dos.close();
				dis.close();
				socket.close();
				
				// Every parsed response is delivered as what 1 whatever its status code, together
				// with the decoded body (possibly empty).
				throwMessage(nState, sContent.toString(), null);

			} catch (UnknownHostException e) {
				writeFileLog(-403);
				throwException(e);
				e.printStackTrace();
			} catch (IOException e) {
				writeFileLog(-404);
				e.printStackTrace();
				throwException(e);
			}
			
			return false;
		}

		/**
		 * Asks the server how many bytes of the remote file it already holds, posting
		 * {"file_path": file}; `uploadPointFile` passes the remote path here. A negative result is
		 * an error: -1 for an empty argument, an unhandled status line or a client exception; -2
		 * JSON; -3 encoding; -4 non-200; -5 result not 0; -6 unparsable reply.
		 */
		private long getUploadedLength(String url, String file) {
			long length = -1;
			if (AppTools.isNull(url) || AppTools.isNull(file)) {
				return length;
			}

			JSONObject json = new JSONObject();
			try {
				json.put("file_path", file);
			} catch (JSONException e) {
				length = -2;
				e.printStackTrace();
			}
			if (length == -2) {
				return length;
			}

			String content = json.toString();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
			if (httpPost.getParams() != null) {
				httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			}
			httpPost.setHeader("Connection", "close");
			try {
				httpPost.setEntity(new StringEntity(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				length = -3;
				e.printStackTrace();
			}
			if (length == -3) {
				return length;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			if (params != null) {
				HttpConnectionParams.setSoTimeout(params, SQL_TIME_OUT);
				HttpConnectionParams.setConnectionTimeout(params, SQL_TIME_OUT);
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int status = -1;
				if (httpResponse.getStatusLine() != null) {
					status = httpResponse.getStatusLine().getStatusCode();
				}
				if (status == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					httpResponse.getAllHeaders();
					String encodeType = null;
					if (httpEntity != null && httpEntity.getContentEncoding() != null) {
						encodeType = httpEntity.getContentEncoding().getValue();
					}
					if (httpEntity != null) {
						StringBuffer sb = new StringBuffer();

						InputStream is;
						GZIPInputStream gzip;
						if ("gzip".equalsIgnoreCase(encodeType)) {
							gzip = new GZIPInputStream(httpEntity.getContent());
							is = gzip;
						} else {
							is = httpEntity.getContent();
						}
						InputStreamReader reader = new InputStreamReader(is);
						char[] chBuf = new char[4096];
						// Reading stops as soon as the thread is terminated, so a partial reply
						// can then fail JSON parsing and yield -6.
						while (isRunning()) {
							int b = reader.read(chBuf);
							if (b <= 0) {
								break;
							} else {
								sb.append(chBuf, 0, b);
							}
						}
						String rc = sb.toString();
						if (!AppTools.isNull(rc)) {
							try {
								JSONObject o = new JSONObject(rc);
								// Only result 0 makes `file_length` the resume offset.
								if (o.getInt("result") == 0) {
									length = o.getLong("file_length");
								} else {
									length = -5;
								}
							} catch (JSONException e) {
								length = -6;
								e.printStackTrace();
							}
						}
						is.close();
						reader.close();
					}
				} else {
					length = -4;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return length;
		}
		
		/**
		 * 200 × 1024 = 204 800 bytes per upload block.
		 */
		private static final long UPLOAD_BLOCK = 200 * 1024;
		/**
		 * Connection of the most recent block. `uploadPointFile` reads the final server reply from
		 * it after the last block, so it must be left pointing at that block's connection.
		 */
		private HttpURLConnection mConn;

		/**
		 * Sends one block as multipart/form-data: a text part named "data" holding the JSON
		 * content, then a part named "file0" holding the file bytes from `start`. Returns 0 on
		 * success, -12 if stopped before the footer, -13 for a non-200 reply, -14 for a missing
		 * file, -15 for a malformed URL, -16 for I/O errors, or a `writeFileStream` code.
		 */
		private int pointFile(String url, File file, String content, long start, boolean isLast) {
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			String LINE = "\r\n";
			String CHARSET = "UTF-8";
			int result = 0;
			try {
				mConn = (HttpURLConnection) new URL(url).openConnection();
				mConn.setReadTimeout(SQL_TIME_OUT);
				mConn.setDoInput(true);
				mConn.setDoOutput(true);
				mConn.setUseCaches(false);
				mConn.setRequestMethod("POST");
				mConn.setRequestProperty("Connection", "keep-alive");
				mConn.setRequestProperty("Charsert", "UTF-8");
				mConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
				if (file.exists()) {
					StringBuffer sbJson = new StringBuffer();
					// Only the last block adds "if_finish": 1 to the JSON. If the content is not a
					// JSON object it is sent unchanged.
					if (isLast) {
						try {
							JSONObject o = new JSONObject(content);
							o.put("if_finish", 1);
							content = o.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sbJson.append(PREFIX);
					sbJson.append(BOUNDARY);
					sbJson.append(LINE);
					// 头字符串
					sbJson.append("Content-Disposition: form-data; name=\"data\"" + LINE);
					sbJson.append("Content-Type: text/plain; charset=" + CHARSET + LINE);
					sbJson.append("Content-Transfer-Encoding: 8bit" + LINE);
					sbJson.append(LINE);
					sbJson.append(content);
					sbJson.append(LINE);

					byte[] bJson = sbJson.toString().getBytes();

					StringBuilder sb = new StringBuilder();

					// 文件头字符串
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE);
					String fileName = file.getName();
					sb.append("Content-Disposition: form-data; name=\"file0\"; filename=\"" + fileName + "\"" + LINE);
					sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE);
					sb.append(LINE);

					byte[] bHeader = sb.toString().getBytes();
					OutputStream os = mConn.getOutputStream();
					DataOutputStream dos = new DataOutputStream(os);
					dos.write(bJson);
					dos.write(bHeader);

					RandomAccessFile raf = new RandomAccessFile(file, "r");
					result = writeFileStream(dos, raf, file, start);
					if (result == 0) {

						// The closing delimiter is the boundary wrapped in "--" on both sides. It
						// is written after a CRLF that ends the file part.
						String text = PREFIX + BOUNDARY + PREFIX + LINE;
						byte[] bFoot = text.getBytes();
						boolean isUpdate = isRunning();
						if (isUpdate) {
							dos.write(LINE.getBytes());
							dos.write(bFoot);
						} else {
							result = -12;
						}
						dos.flush();
						// `getResponseCode` completes the request and waits for the reply. This
						// block's body is left on `mConn` for `uploadPointFile`.
						int status = mConn.getResponseCode();
						if (status != 200) {
							result = -13;
						}
					}
					raf.close();
					dos.close();
					os.close();
				} else {
					result = -14;
				}

			} catch (MalformedURLException e) {
				result = -15;
				e.printStackTrace();
			} catch (IOException e) {
				result = -16;
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Copies at most one block, starting at `startPoint`, in 4096-byte reads. Example: a 500
		 * 000-byte file at start 409 600 gives maxLength 90 400, which is 22 full reads (90 112
		 * bytes) plus a final read of 288. Returns -112 for a negative start, -113 if stopped,
		 * -111 on any exception.
		 */
		private int writeFileStream(OutputStream outStream, RandomAccessFile raf, File file, long startPoint) {
			int result = 0;

			try {
				byte[] b = new byte[1024 * 4];
				int r;
				long readLength = 0;

				long fileLength = file.length();
				long maxLength = 0;
				if ((startPoint + UPLOAD_BLOCK) > fileLength) {
					maxLength = fileLength - startPoint;
				} else {
					maxLength = UPLOAD_BLOCK;
				}
				if (startPoint < 0) {
					return -112;
				}
				raf.seek(startPoint);

				// Full buffers are read only while a whole buffer still fits within maxLength. The
				// remainder, which is under 4096 bytes, is read separately below.
				while ((readLength + b.length) <= maxLength) {
					r = raf.read(b, 0, b.length);
					if (r != -1) {
						readLength += r;
						outStream.write(b, 0, r);
					}
					if (!isRunning()) {
						result = -113;
						break;
					}
				}
				if (isRunning() && readLength < maxLength) {
					r = raf.read(b, 0, (int) (maxLength - readLength));
					outStream.write(b, 0, r);
				}

			} catch (Exception e) {
				result = -111;
				e.printStackTrace();
			}

			return result;
		}
		
		/**
		 * Resumable upload. It validates the arguments (-1103), checks that the file exists
		 * (-1102) and gets the server's offset (negative gives -1101). It then sends blocks from
		 * that offset and reports the last block's reply as what 1 or the failure as what 2.
		 */
		private void uploadPointFile(String url, String file, String remoteUrl, String content) {
			if (AppTools.isNull(url) || AppTools.isNull(file) || AppTools.isNull(remoteUrl)) {
				Exception exception = new Exception("上传地址或者远程路径或者文件路径异常");
				sendHanderMessage(2, -1103, 0, exception);
				return;
			}
			File f = new File(file);
			if (!f.exists()) {
				Exception exception = new Exception("上传的文件不存在");
				sendHanderMessage(2, -1102, 0, exception);
				return;
			} else {
				long startPoint = getUploadedLength(url, remoteUrl);
				if (startPoint < 0) {
					Exception exception = new Exception("文件长度查询异常");
					sendHanderMessage(2, -1101, 0, exception);
					return;
				} else {
					long fileLength = f.length();
					int result = 0;
					while (startPoint < fileLength) {
						boolean isLast = false;
						// Example: for a 500 000-byte file from offset 0, blocks start at 0, 204
						// 800 and 409 600. The third is last because 614 400 ≥ 500 000.
						if ((startPoint + UPLOAD_BLOCK) >= fileLength) {
							isLast = true;
						}
						
						result = pointFile(url, f, content, startPoint, isLast);
						if (result != 0) {
							break;
						}
						// Advances by a full block even for the shorter final block; the loop
						// condition ends it.
						startPoint += UPLOAD_BLOCK;
					}
					// If the server already holds the whole file, no block is sent, `mConn` stays
					// null and nothing is delivered to the listener.
					if (result == 0 && mConn != null) {
						try {
							int status = mConn.getResponseCode();
							if (status == 200) {
								String encodeType = mConn.getContentEncoding();
								InputStream is;
								GZIPInputStream gzip;
								if ("GZIP".equalsIgnoreCase(encodeType)) {
									gzip = new GZIPInputStream(mConn.getInputStream());
									is = gzip;
								} else {
									is = mConn.getInputStream();
								}
								InputStreamReader reader = new InputStreamReader(is);
								char[] buf = new char[4096];
								int len;
								StringBuffer sb = new StringBuffer();
								while ((len = reader.read(buf)) != -1) {
									sb.append(buf, 0, len);
								}
								String reContent = sb.toString();
								sendHanderMessage(1, status, 0, reContent);
							} else {
								Exception exception = new Exception("返回码不正确");
								sendHanderMessage(2, status, 0, exception);
							}

						} catch (IOException e) {
							sendHanderMessage(2, 0, 0, e);
							e.printStackTrace();
						}
					} else if (result != 0) {
						Exception exception = new Exception("upload failed");
						sendHanderMessage(2, result, 0, exception);
					}
				}
			}
		}
		
		/**
		 * what 1 and 2 match `m_Handler`'s dispatch: 1 carries the status in arg1 and the body, 2
		 * carries the exception. arg2 is not read there.
		 */
		private void sendHanderMessage(int what, int arg1, int arg2, Object obj) {
			if (m_Handler != null) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				m_Handler.sendMessage(msg);
			}
		}

		/**
		 * Without network it logs -411 and returns with no callback. The URL is rewritten before
		 * any work, which is why `stopConnect(String)` also compares rewritten URLs.
		 */
		@Override
		public void run() {
			AppInitService service = AppInitService.getInstance();
			if (service != null && !service.isNetworkAvailable()) {
				writeFileLog(-411);
				return;
			}
			
			m_url = ServerAddress.rewrite(m_url);
			setRunning(true);
			if (m_is_upload_file) {
				uploadPointFile(m_url, m_file, mRemoteUrl, m_content);
			} else {
				post();
			}
			setRunning(false);
		}

	}
	
	/**
	 * Returns the first non-loopback address that answers `isReachable` within 100 ms, or null.
	 * Each address probed can block for up to that time.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress.isReachable(100)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean isIp(String IP) {//判断是否是一个IP
		boolean b = false;
		if (IP.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			String[] s = IP.split("\\.");
			if (Integer.parseInt(s[0]) < 255)
				if (Integer.parseInt(s[1]) < 255)
					if (Integer.parseInt(s[2]) < 255)
						if (Integer.parseInt(s[3]) < 255)
							b = true;
		}
		return b;
	}

}
