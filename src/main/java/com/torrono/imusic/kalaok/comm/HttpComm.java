/*
 * Runs HTTP GET, form or JSON POST and multipart file uploads on background threads, keeping one
 * HttpThread per URL, and hands each result to an OnHttpPostListener through a Handler. Each
 * public entry point passes the URL through ServerAddress.rewrite. A startPost or startGet variant
 * then terminates any thread already registered under that URL, registers a new HttpThread in
 * m_hashThreadsRunable and starts it. Workers send MessageData to m_handlerPost, which calls
 * onException or onHttpRespondContent, while upload progress goes through a separate
 * OnProgressHandler. On API levels below 17, a WAP mobile APN makes every request go through the
 * proxy host in m_serverPort on port 80. Resumable uploads first ask the server how many bytes it
 * already holds, then send the rest in blocks of UPLOAD_BLOCK bytes.
 */
package com.torrono.imusic.kalaok.comm;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.cyvelix.net.ServerAddress;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpComm {
	/**
	 * Message.what values that tell m_handlerPost whether MessageData.object holds an Exception
	 * (MSG_EXCEPTION) or the response text (MSG_CONTENT).
	 */
	private static final int MSG_EXCEPTION = 1;
	private static final int MSG_CONTENT = 2;
	/**
	 * Content URI of the preferred APN row, read by getApnType.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/** 是否WAP */
	private boolean m_isWap = false;
	/** WAP代理地址 */
	private String m_serverPort = "";
	/**
	 * 60000 ms. The HttpClient paths use it as both the connect timeout and the socket timeout.
	 * The HttpURLConnection paths use it as the read timeout, and upload requests also use it as
	 * the connect timeout.
	 */
	public final int SQL_TIME_OUT = 60000;
	// 上传文件时，分块大小
	public final int UPLOAD_BLOCK = 200 * 1024;
	/**
	 * Shared by every worker thread of this instance, so a later upload call replaces the listener
	 * for any upload still running.
	 */
	private OnProgressListener m_lonProgressListener = null;
	/**
	 * Created only when a progress listener is given. Workers post arg1 as bytes sent and arg2 as
	 * the total, and it runs the listener on the Looper of the thread that made the upload call.
	 */
	OnProgressHandler m_handlerProgress = null;

	/**
	 * Receives upload progress as bytes sent so far and total bytes, always delivered through
	 * OnProgressHandler.
	 */
	public interface OnProgressListener {
		public void onProgressChange(int uploaded, int length);
	}

	/**
	 * On API 17 and later m_isWap stays false, so no request uses a proxy. Below that, the active
	 * network decides, and getApnType may set m_serverPort along the way.
	 */
	public HttpComm(Context context) {
		if (Build.VERSION.SDK_INT < 17) {
			m_isWap = getNetType(context);
		}
	}

	/**
	 * Sends lstContent as a UTF-8 form-encoded POST. Always returns 0, and the outcome arrives
	 * later through lPost.
	 */
	public int postHttp(Context context, int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent,
			OnHttpPostListener lPost) {
		strUrl = ServerAddress.rewrite(strUrl);
		startPost(context, command, strUrl, cookie, lstContent, lPost);
		return 0;
	}

	/**
	 * Sends content as a UTF-8 string entity with a JSON Content-Type. A null or empty string
	 * sends a POST with no body.
	 */
	public int postHttp(Context context, int command, String strUrl, Cookie cookie, String content,
			OnHttpPostListener lPost) {
		strUrl = ServerAddress.rewrite(strUrl);
		startPost(context, command, strUrl, cookie, content, lPost);
		return 0;
	}

	/**
	 * Multipart upload. With isPointUpload the file is sent in resumable blocks, otherwise every
	 * file goes in one request. The progress fields are set before the thread starts because the
	 * worker reads them while writing.
	 */
	public int postHttp(Context context, int command, String strUrl, Cookie cookie, Map<String, String> paramsUpload,
			Map<String, File> filesUpload, boolean isPointUpload, OnProgressListener lProgress, OnHttpPostListener lPost) {
		m_lonProgressListener = lProgress;
		if (lProgress != null) {
			m_handlerProgress = new OnProgressHandler();
		} else {
			m_handlerProgress = null;
		}
		strUrl = ServerAddress.rewrite(strUrl);
		startPost(context, command, strUrl, cookie, paramsUpload, filesUpload, isPointUpload, lPost);
		return 0;
	}

	/**
	 * The pairs are appended to the URL unencoded, as handleGet shows.
	 */
	public int getHttp(Context context, int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent,
			OnHttpPostListener lPost) {
		strUrl = ServerAddress.rewrite(strUrl);
		startGet(context, command, strUrl, cookie, lstContent, lPost);
		return 0;
	}

	/**
	 * Carries one result from a worker to m_handlerPost. It holds the command id, the listener
	 * captured at send time, the HTTP status (0 for exceptions) and either an Exception or a
	 * String.
	 */
	protected class MessageData {
		public int command;
		public Object object;
		public int code;
		public OnHttpPostListener l;
	}

	/**
	 * Holds one request's inputs and runs it. Which constructor built it decides the path taken in
	 * run: upload (m_bUpload), POST or GET. Another thread can call termiate to stop it, and the
	 * worker polls the running flag between reads and writes.
	 */
	protected class HttpThread implements Runnable {
		private int m_command = 0;
		private String m_strUrl = null;
		private Cookie m_cookie = null;
		private List<NameValuePair> m_lstContent = null;
		private OnHttpPostListener m_lonPostListener = null;
		private String m_strContent = null;
		private boolean m_bPost = true;
		private HttpGet m_httpGetRequest = null;
		private HttpPost m_httpPostRequest = null;
		private HttpURLConnection m_httpConnection;
		private boolean m_bUpload = false;
		/**
		 * Set true at the start of run. It is set false when run ends or when termiate is called,
		 * and every read and write loop checks it.
		 */
		private Boolean m_bRunning = false;
		private Map<String, String> m_paramsUpload;
		private Map<String, File> m_filesUpload;
		private Context m_context;
		/**
		 * Byte offset in the file up to which data has been sent. queryUploadLength seeds it from
		 * the server's file_length, and postBlockFileData advances it by each chunk written.
		 */
		private long m_uploadPoint = 0;
		/**
		 * Total file length, used for progress messages and by run to detect the final block.
		 */
		private long m_fileLength = 0;
		private boolean m_isGetFileLength = false;
		/**
		 * Set by run once fewer than UPLOAD_BLOCK bytes remain. That block is then sent with
		 * if_finish = 1 and the block loop ends.
		 */
		private boolean m_isLastBlock = false;
		/**
		 * Set by postBlockFileData on any exception or non-200 block reply. It stops the block
		 * loop and skips the final response read in run.
		 */
		private boolean m_isUploadExpection = false;
		private boolean m_isPointUpload = false;

		/**
		 * String-body constructor, used by startPost for JSON or text content.
		 */
		public HttpThread(Context context, boolean bPost, int command, String strUrl, Cookie cookie, String strContent,
				OnHttpPostListener lPost) {
			m_context = context;
			m_command = command;
			m_strUrl = strUrl;
			m_cookie = cookie;
			m_strContent = strContent;
			m_lonPostListener = lPost;
			m_bPost = bPost;
		}

		/**
		 * Shared by form POST (bPost true) and GET (bPost false). Both carry their parameters in
		 * lstContent.
		 */
		public HttpThread(Context context, boolean bPost, int command, String strUrl, Cookie cookie,
				List<NameValuePair> lstContent, OnHttpPostListener lPost) {
			m_context = context;
			m_command = command;
			m_strUrl = strUrl;
			m_cookie = cookie;
			m_lstContent = lstContent;
			m_lonPostListener = lPost;
			m_bPost = bPost;
		}

		/**
		 * Upload constructor. m_bPost keeps its default of true, but run checks m_bUpload first.
		 */
		public HttpThread(Context context, int command, String strUrl, Cookie cookie,
				Map<String, String> paramsUpload, Map<String, File> filesUpload, boolean isPointUpload, OnHttpPostListener lPost) {
			m_context = context;
			m_command = command;
			m_strUrl = strUrl;
			m_cookie = cookie;
			m_lonPostListener = lPost;
			m_bUpload = true;
			m_paramsUpload = paramsUpload;
			m_filesUpload = filesUpload;
			m_isPointUpload = isPointUpload;
		}

		/**
		 * Clearing the running flag ends the worker's loops at their next check. Nulling the
		 * listener makes pushContentMessage drop late results and makes handleMessage ignore late
		 * exceptions. abort and disconnect interrupt a blocked request. The list and maps are
		 * cleared in place, so the collections the caller passed to postHttp end up empty.
		 */
		public void termiate() {
			setRunning(false);
			m_lonPostListener = null;
			if (m_httpGetRequest != null) {
				m_httpGetRequest.abort();
			}
			m_httpGetRequest = null;
			if (m_httpPostRequest != null) {
				m_httpPostRequest.abort();
			}
			m_httpPostRequest = null;
			if (m_httpConnection != null) {
				m_httpConnection.disconnect();
			}
			m_httpConnection = null;

			if (m_lstContent != null) {
				m_lstContent.clear();
			}
			m_lstContent = null;

			if (m_paramsUpload != null) {
				m_paramsUpload.clear();
			}
			m_paramsUpload = null;

			if (m_filesUpload != null) {
				m_filesUpload.clear();
			}
			m_filesUpload = null;

			m_strUrl = null;
			m_cookie = null;
			m_strContent = null;

			System.gc();
		}

		/**
		 * Polled by worker loops while termiate may call setRunning from another thread.
		 */
		protected boolean isRunning() {
			synchronized (m_bRunning) {
				boolean bRet = m_bRunning;
				return bRet;
			}
		}

		public void setRunning(boolean bRunning) {
			synchronized (m_bRunning) {
				m_bRunning = bRunning;
			}
		}

		/**
		 * Unlike pushContentMessage, it checks neither the listener nor the running flag. A
		 * message carrying a null listener is ignored later in handleMessage.
		 */
		protected void pushExecptionMessage(Exception exception) {
			if (m_handlerPost != null) {
				Message message = m_handlerPost.obtainMessage();
				MessageData data = new MessageData();
				data.code = 0;
				data.command = m_command;
				data.l = m_lonPostListener;
				data.object = exception;
				message.what = MSG_EXCEPTION;
				message.obj = data;
				m_handlerPost.sendMessage(message);
			}
		}

		/**
		 * Drops the result once the thread has been terminated, because the listener is then null
		 * and the flag false. A superseded request therefore never reports content to its caller.
		 */
		protected void pushContentMessage(int code, String content) {
			if (m_handlerPost != null && m_lonPostListener != null && m_bRunning) {
				Message message = m_handlerPost.obtainMessage();
				MessageData data = new MessageData();
				data.code = code;
				data.command = m_command;
				data.l = m_lonPostListener;
				data.object = content;
				message.what = MSG_CONTENT;
				message.obj = data;
				m_handlerPost.sendMessage(message);
			}
		}

		/**
		 * Runs a POST through Apache HttpClient. On 200 it reads the whole body, otherwise it
		 * takes the reason phrase, and then pushes the status and text.
		 */
		private void handlePost(Context context) {
			String strUrl = m_strUrl;
			// A null or empty URL returns with no callback, so the listener hears nothing.
			if (strUrl == null || "".equals(strUrl)) {
				return;
			}
			m_httpPostRequest = new HttpPost(strUrl);
			String encoding_value = "";
			try {
				if (m_httpPostRequest != null) {
					m_httpPostRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
				}
				HttpParams httpParams = m_httpPostRequest.getParams();
				if (httpParams != null) {
					// Turns off Expect: 100-continue so the body is sent at once instead of
					// waiting for an interim reply.
					httpParams.setBooleanParameter("http.protocol.expect-continue", false);
				}
				if (m_httpPostRequest != null) {
					m_httpPostRequest.setHeader("Connection", "close");
					// A form list wins over a string body. With neither, the POST carries no
					// entity.
					if (m_lstContent != null) {
						m_httpPostRequest.setEntity(new UrlEncodedFormEntity(m_lstContent, HTTP.UTF_8));
					} else {
						if (m_strContent != null && m_strContent.length() > 0) {
							m_httpPostRequest.setEntity(new StringEntity(m_strContent, HTTP.UTF_8));
						}
					}
				} else {
					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
				return;
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// WAP APNs route the request through the proxy host held in m_serverPort, on port 80.
			if (m_isWap) {
				HttpHost proxy = new HttpHost(m_serverPort, 80, "http");
				httpParams.setParameter("http.route.default-proxy", proxy);
			}
			// 设置连接超时和Socket超时
			HttpConnectionParams.setSoTimeout(httpParams, SQL_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);
			// Each request builds a fresh client, so its cookie store holds only this one cookie.
			if (m_cookie != null) {
				httpClient.getCookieStore().addCookie(m_cookie);
			}
			try {
				if (m_httpPostRequest == null) {
					return;
				}
				HttpResponse httpResponse = httpClient.execute(m_httpPostRequest);
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
				String strContent = "";
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					encoding_value = "";
					if (httpEntity != null && httpEntity.getContentEncoding() != null) {
						encoding_value = httpEntity.getContentEncoding().getValue();
					}
					StringBuffer sBuffer = new StringBuffer();
					char[] chBuf = new char[4096];
					InputStream in_stream = httpEntity.getContent();
					// Gzip is unpacked only when the entity declares it in Content-Encoding. The
					// reader then decodes with the platform default charset.
					if ("gzip".equalsIgnoreCase(encoding_value)) {
						in_stream = new GZIPInputStream(in_stream);
					}
					InputStreamReader reader = new InputStreamReader(in_stream);
					// If the thread is terminated mid-read, the loop stops. The partial text is
					// then dropped by pushContentMessage, because the flag is false.
					while (isRunning()) {
						int nlen = reader.read(chBuf);
						if (nlen <= 0) {
							break;
						}
						sBuffer.append(chBuf, 0, nlen);
					}
					strContent = sBuffer.toString();
					in_stream.close();
					reader.close();
				} else {
					// For non-200 replies the listener gets the reason phrase, not the body, along
					// with the status.
					strContent = httpResponse.getStatusLine().getReasonPhrase();
				}
				pushContentMessage(nStatusCode, strContent);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (IOException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			}
			// A thread that finished on its own removes its map entry by URL and runs termiate on
			// itself, which clears its request data.
			if (isRunning()) {
				stopConnect(strUrl);
			}
			m_httpPostRequest = null;
		}
		
		/**
		 * Asks the server how much of fileName it already holds by POSTing {"file_path": fileName}
		 * as JSON to the URL of command 94. A reply with result 0 sets m_uploadPoint to
		 * file_length, and any other result restarts from 0. It returns true when the reply parsed
		 * as JSON with an integer result, and false on transport or JSON errors. Example: result 0
		 * and file_length 409600 resume the upload at byte 409600.
		 */
		private boolean queryUploadLength(String fileName) {
			boolean bResult = false;
			String strUrl = ServerAddress.rewrite(KalaOKProtocol.getCommandURL(94));
			if (!AppTools.isNull(strUrl)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("file_path", fileName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strContent = null;
				if (jsonObject != null) {
					strContent = jsonObject.toString();
				}
				m_httpPostRequest = new HttpPost(strUrl);
				m_httpPostRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
				HttpParams httpParams = m_httpPostRequest.getParams();
				if (httpParams != null) {
					m_httpPostRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				}
				m_httpPostRequest.setHeader("Connection", "close");
				try {
					// Upload threads never set m_lstContent, so on that path the JSON string is
					// the body sent.
					if (m_lstContent != null) {
						m_httpPostRequest.setEntity(new UrlEncodedFormEntity(m_lstContent, HTTP.UTF_8));
					} else if (strContent != null && strContent.length() > 0) {
						m_httpPostRequest.setEntity(new StringEntity(strContent, HTTP.UTF_8));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					pushExecptionMessage(e);
					return bResult;
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams1 = httpClient.getParams();
				if (m_isWap) {
					HttpHost proxy = new HttpHost(m_serverPort, 80, "http");
					httpParams1.setParameter("http.route.default-proxy", proxy);
				}
				// 设置连接超时和Socket超时
				HttpConnectionParams.setSoTimeout(httpParams1, SQL_TIME_OUT);
				HttpConnectionParams.setConnectionTimeout(httpParams1, SQL_TIME_OUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);
				if (m_cookie != null) {
					httpClient.getCookieStore().addCookie(m_cookie);
				}
				try {
					if (m_httpPostRequest == null) {
						return bResult;
					}
					HttpResponse httpResponse = httpClient.execute(m_httpPostRequest);
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					String strContent1 = "";
					if (nStatusCode == HttpStatus.SC_OK) {
						HttpEntity httpEntity = httpResponse.getEntity();
						String encoding_value = "";
						if (httpEntity != null && httpEntity.getContentEncoding() != null) {
							encoding_value = httpEntity.getContentEncoding().getValue();
						}
						StringBuffer sBuffer = new StringBuffer();
						char[] chBuf = new char[4096];
						InputStream in_stream = httpEntity.getContent();
						if ("gzip".equalsIgnoreCase(encoding_value)) {
							in_stream = new GZIPInputStream(in_stream);
						}
						InputStreamReader reader = new InputStreamReader(in_stream);
						while (isRunning()) {
							int nlen = reader.read(chBuf);
							if (nlen <= 0) {
								break;
							}
							sBuffer.append(chBuf, 0, nlen);
						}
						strContent1 = sBuffer.toString();
						in_stream.close();
						reader.close();
						in_stream = null;
						sBuffer = null;
						httpEntity = null;
						System.gc();
					} else {
						// A non-200 reason phrase goes to the JSON parse below and yields false
						// unless the phrase itself is a JSON object.
						strContent1 = httpResponse.getStatusLine().getReasonPhrase();
					}
					if (strContent1 != null) {
						try {
							JSONObject resultJsonObject = new JSONObject(strContent1);
							int result = resultJsonObject.getInt("result");
							if (result == 0) {
								m_uploadPoint = resultJsonObject.getLong("file_length");
							} else {
								m_uploadPoint = 0;
							}
							bResult = true;
							m_isGetFileLength = true;
							resultJsonObject = null;
						} catch (JSONException e) {
							pushExecptionMessage(e);
							e.printStackTrace();
							bResult = false;
						}
					}
				} catch (ClientProtocolException e) {
					pushExecptionMessage(e);
					e.printStackTrace();
					bResult = false;
				} catch (IOException e) {
					pushExecptionMessage(e);
					e.printStackTrace();
					bResult = false;
				}
				// Looks the map up under the query URL, not m_strUrl, so it affects only a thread
				// registered under that URL.
				if (isRunning()) {
					stopConnect(strUrl);
				}
				m_httpPostRequest = null;
			}
			return bResult;
		}

		private boolean handlerPostFile(File file, boolean isLastBlock, long uploadLength) {
			String BOUNDARY = UUID.randomUUID().toString();
			try {
				String PREFIX = "--"; // 前缀
				String LINE = "\r\n"; // 换行
				String MULTIPART_FORM_DATA = "multipart/form-data"; // 内容类型
				String CHARSET = "UTF-8";
				URL url = new URL(m_strUrl);
				if (m_isWap) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_serverPort, 80));
					m_httpConnection = (HttpURLConnection) url.openConnection(proxy);
				} else {
					m_httpConnection = (HttpURLConnection) url.openConnection();
				}
				m_httpConnection.setReadTimeout(SQL_TIME_OUT);
				m_httpConnection.setDoInput(true);
				m_httpConnection.setDoOutput(true);
				m_httpConnection.setUseCaches(false);

				m_httpConnection.setRequestMethod("POST");
				m_httpConnection.setRequestProperty("Connection", "keep-alive");
				m_httpConnection.setRequestProperty("Charsert", "UTF-8");
				m_httpConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);
				if (!file.exists()) {
					return false;
				}
				int nStatusCode = -1;
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(PREFIX);
				sBuilder.append(BOUNDARY);
				sBuilder.append(LINE);
				String fileName = file.getName();
				sBuilder.append("Content-Disposition: form-data; name=\"file0\"; filename=\"" + fileName + "\"" + LINE);
				sBuilder.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE);
				sBuilder.append(LINE);
				byte[] content_bytes = getUploadContent(isLastBlock);
				StringBuilder sb2 = new StringBuilder();
				sb2.append(PREFIX);
				sb2.append(BOUNDARY);
				sb2.append(PREFIX);
				sb2.append(LINE);
				byte[] end_data = sb2.toString().getBytes();
				OutputStream os = m_httpConnection.getOutputStream();
				DataOutputStream outputStream = new DataOutputStream(os);
				outputStream.write(content_bytes);
				outputStream.write(sBuilder.toString().getBytes());
				RandomAccessFile oSavedFile = new RandomAccessFile(file, "r");
				int last_per = -1;
				writeFileStream(outputStream, oSavedFile, file, m_uploadPoint, last_per, uploadLength);
				if (!isRunning()) {
					return false;
				}
				outputStream.write(LINE.getBytes());
				outputStream.write(end_data);
				if (!isRunning()) {
					return false;
				}
				outputStream.flush();
				nStatusCode = m_httpConnection.getResponseCode();
				oSavedFile.close();
				outputStream.close();
				os.close();
				return nStatusCode == HttpURLConnection.HTTP_OK;
			} catch(Exception e) {
				pushExecptionMessage(e);
			}
			return false;
		}

		private void writeFileStream(OutputStream outStream, RandomAccessFile raf, File file, long point, int last_per, long uploadLength) {
			try {
				long fileLength = file.length();
				long readLength = 0;
				long length = uploadLength;
				if (length < fileLength - m_uploadPoint) {
					
				} else {
					length = (fileLength - m_uploadPoint);
				}
				if (point != 0) {
					raf.seek(point);
				}
				byte[] b = new byte[1024];
				int len = 0;
				while (readLength <= length - 1024) {
					len = raf.read(b, 0, 1024);
					int per = 0;
					readLength += 1024;
					m_uploadPoint += len;
					outStream.write(b, 0, len);
					per = m_fileLength > 0 ? (int)(m_uploadPoint * 100 / m_fileLength) : 0;
					if (last_per != per) {
						if (m_handlerProgress != null) {
							Message msg = m_handlerProgress.obtainMessage();
							msg.arg1 = (int)m_uploadPoint;
							msg.arg2 = (int)m_fileLength;
							m_handlerProgress.sendMessage(msg);
						}
						last_per = per;
					}
					if (!isRunning()) {
						break;
					}
				}
				if (readLength <= length) {
					len = raf.read(b, 0, (int) (length - readLength));
					outStream.write(b, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private byte[] getUploadContent(boolean isLastBlock) {
			if(m_paramsUpload != null) {
				String BOUNDARY = UUID.randomUUID().toString();
				String PREFIX = "--"; // 前缀
				String LINE = "\r\n"; // 换行
				String CHARSET = "UTF-8";

				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : m_paramsUpload.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if("data".equals(key) && isLastBlock) {
						try {
							JSONObject jsonObject = new JSONObject(entry.getValue());
							jsonObject.put("if_finish", 1);
							value = jsonObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE);
					sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE);
	
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE);
					sb.append("Content-Transfer-Encoding: 8bit" + LINE);
					sb.append(LINE);
					sb.append(value);
					sb.append(LINE);
				}
				return sb.toString().getBytes();
			}
			return null;
		}

		/**
		 * Sends one block of the file as a single fixed-length multipart POST. The body holds
		 * every m_paramsUpload entry as a text part, then a file part of up to UPLOAD_BLOCK bytes
		 * from m_uploadPoint, then the closing boundary. m_uploadPoint advances by the bytes
		 * written, so each call from run's loop sends the next block. The connection stays in
		 * m_httpConnection so run can read the final block's reply.
		 */
		private void postBlockFileData(File file, boolean isLastBlock) {
			// This sets a JVM-wide system property, so keep-alive is off for every later
			// HttpURLConnection in the process, not only this one.
			System.setProperty("http.keepAlive", "false");
			if (file == null || m_paramsUpload == null) {
				return;
			}
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			try {
				String LINE = "\r\n"; // 换行
				String MULTIPART_FORM_DATA = "multipart/form-data"; // 内容类型
				String CHARSET = "UTF-8";
				URL url = new URL(m_strUrl);
				if (m_isWap) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_serverPort, 80));
					m_httpConnection = (HttpURLConnection) url.openConnection(proxy);
				} else {
					m_httpConnection = (HttpURLConnection) url.openConnection();
				}
				m_httpConnection.setReadTimeout(SQL_TIME_OUT);
				m_httpConnection.setDoInput(true);
				m_httpConnection.setDoOutput(true);
				m_httpConnection.setUseCaches(false);

				m_httpConnection.setRequestMethod("POST");
				m_httpConnection.setRequestProperty("Connection", "close");
				m_httpConnection.setRequestProperty("Charsert", "UTF-8");
				m_httpConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

				StringBuilder sBuilder = new StringBuilder();
				for (Map.Entry<String, String> entry : m_paramsUpload.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// Only the last block marks the data JSON with if_finish = 1. A data value
					// that is not valid JSON is sent unchanged.
					if("data".equals(key) && isLastBlock) {
						try {
							JSONObject jsonObject = new JSONObject(value);
							jsonObject.put("if_finish", 1);
							value = jsonObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sBuilder.append(PREFIX);
					sBuilder.append(BOUNDARY);
					sBuilder.append(LINE);
					sBuilder.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE);
					sBuilder.append("Content-Type: text/plain; charset=" + CHARSET + LINE);
					sBuilder.append("Content-Transfer-Encoding: 8bit" + LINE);
					sBuilder.append(LINE);
					sBuilder.append(value);
					sBuilder.append(LINE);
				}
				byte[] content_bytes = sBuilder.toString().getBytes();

				StringBuilder sb2 = new StringBuilder();
				sb2.append(PREFIX);
				sb2.append(BOUNDARY);
				sb2.append(PREFIX);
				sb2.append(LINE);
				byte[] end_data = sb2.toString().getBytes();

				// Fixed-length streaming needs Content-Length to match the bytes written exactly.
				// It is summed from the text parts, the closing boundary, the file-part header,
				// the block size and the CRLF after the file data.
				int content_length = content_bytes.length + end_data.length;
				int file_size = 0;
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE);
				int fileFlag = 0;
				String fileName = file.getName();
				// A file whose name contains fileUpSecond goes in part file1, and any other file
				// goes in file0.
				if(fileName != null && fileName.contains("fileUpSecond")) {
					fileFlag = 1;
				}
				sb.append(
						"Content-Disposition: form-data; name=\"file" + fileFlag + "\"; filename=\"" 
								+ new String((file.getName()).getBytes(), "utf-8") + "\"" + LINE);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE);
				sb.append(LINE);

				// The header is measured in bytes of the default charset, the same encoding used
				// when it is written below, so the count matches.
				file_size += sb.toString().getBytes().length;
				int current_block = UPLOAD_BLOCK;
				m_fileLength = file.length();
				// Example: for a 512000-byte file at offset 409600, 102400 bytes remain, which is
				// under 204800, so current_block is 102400. At offset 0 the block is the full
				// 204800.
				if (m_fileLength - m_uploadPoint > UPLOAD_BLOCK) {
					file_size += UPLOAD_BLOCK;
				} else {
					current_block = (int) (m_fileLength - m_uploadPoint);
					file_size += (m_fileLength - m_uploadPoint);
				}
				file_size += LINE.getBytes().length;
				content_length += file_size;

				m_httpConnection.setRequestProperty("Content-Length", content_length + "");
				// The body streams without buffering, and writing a byte count that differs from
				// content_length makes the connection raise an IOException.
				m_httpConnection.setFixedLengthStreamingMode(content_length);
				m_httpConnection.setUseCaches(false);
				m_httpConnection.setAllowUserInteraction(false);
				m_httpConnection.setConnectTimeout(SQL_TIME_OUT);

				OutputStream os = m_httpConnection.getOutputStream();
				DataOutputStream outputStream = new DataOutputStream(os);
				outputStream.write(content_bytes);
				outputStream.write(sb.toString().getBytes());

				RandomAccessFile savedFile = new RandomAccessFile(file, "r");
				// Resumes at the server-confirmed offset or the offset left by the previous block.
				savedFile.seek(m_uploadPoint);
				int total1 = (int) m_fileLength;
				int sufix = 0;
				byte[] buffer = new byte[1024];
				int len = 0;
				int last_per = -1;
				// Reads 1024-byte chunks until end of file or a full block. Example: with
				// current_block 102500, the 101st chunk starts at sufix 102400 and the check below
				// trims len to 100. At end of file read returns -1, so a zero-byte block writes no
				// file data.
				while ((len = savedFile.read(buffer)) != -1 && sufix < current_block) {
					// 块的最后一段只写到块的末尾
					if (current_block - 1024 < sufix) {
						len = current_block - sufix;
					}
					outputStream.write(buffer, 0, len);
					m_uploadPoint += len;
					sufix += len;
					int percentage;
					if (total1 > 0) {
						// Compares this block's bytes against the whole file only to limit
						// messages to one per percent change. The message itself carries the
						// absolute offset m_uploadPoint.
						percentage = (int) sufix * 100 / total1;
					} else {
						percentage = 0;
					}
					if (last_per != percentage) {
						if (m_handlerProgress != null) {
							Message msg = m_handlerProgress.obtainMessage();
							msg.arg1 = (int) m_uploadPoint;
							msg.arg2 = total1;
							m_handlerProgress.sendMessage(msg);
						}
						last_per = percentage;
					}
					outputStream.flush();
					if (!isRunning()) {
						break;
					}
				}
				// On termination it returns with the body unfinished; termiate has already
				// disconnected m_httpConnection.
				if (!isRunning()) {
					return;
				}
				outputStream.write(LINE.getBytes());
				savedFile.close();
				if (!isRunning()) {
					return;
				}
				outputStream.write(end_data);
				outputStream.flush();
				outputStream.close();
				os.close();
				// getResponseCode completes this block's exchange. Only the last block's reply
				// body is read, later in run, because each call replaces m_httpConnection.
				int nStatusCode = m_httpConnection.getResponseCode();
				if (nStatusCode != HttpURLConnection.HTTP_OK) {
					// Ends run's block loop and reports the status and response message to the
					// listener.
					m_isUploadExpection = true;
					pushContentMessage(nStatusCode, m_httpConnection.getResponseMessage());
				}
			} catch (MalformedURLException e) {
				m_isUploadExpection = true;
				pushExecptionMessage(e);
				e.printStackTrace();
			} catch (ProtocolException e) {
				m_isUploadExpection = true;
				pushExecptionMessage(e);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				m_isUploadExpection = true;
				pushExecptionMessage(e);
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				m_isUploadExpection = true;
				pushExecptionMessage(e);
				e.printStackTrace();
			} catch (IOException e) {
				m_isUploadExpection = true;
				pushExecptionMessage(e);
				e.printStackTrace();
			}
		}

		/**
		 * Non-resumable upload in one fixed-length multipart POST. The body holds every
		 * m_paramsUpload entry, then each file in m_filesUpload named by its map key, then the
		 * closing boundary. Progress restarts for each file, with arg1 as that file's bytes sent
		 * and arg2 as its length. The listener receives the 200 body or the response message.
		 */
		private void handlePostFile() {
			String BOUNDARY = UUID.randomUUID().toString();
			try {
				String PREFIX = "--"; // 前缀
				String LINE = "\r\n"; // 换行
				String MULTIPART_FORM_DATA = "multipart/form-data"; // 内容类型
				String CHARSET = "UTF-8";
				URL url = new URL(m_strUrl);
				if (m_isWap) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_serverPort, 80));
					m_httpConnection = (HttpURLConnection) url.openConnection(proxy);
				} else {
					m_httpConnection = (HttpURLConnection) url.openConnection();
				}
				m_httpConnection = (HttpURLConnection) url.openConnection();
				m_httpConnection.setReadTimeout(SQL_TIME_OUT);
				m_httpConnection.setDoInput(true);
				m_httpConnection.setDoOutput(true);
				m_httpConnection.setUseCaches(false);

				m_httpConnection.setRequestMethod("POST");
				m_httpConnection.setRequestProperty("m_httpConnectionection", "keep-alive");
				m_httpConnection.setRequestProperty("Charsert", "UTF-8");
				m_httpConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

				StringBuilder sBuilder = new StringBuilder();
				for (Map.Entry<String, String> entry : m_paramsUpload.entrySet()) {
					sBuilder.append(PREFIX);
					sBuilder.append(BOUNDARY);
					sBuilder.append(LINE);
					sBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE);
					sBuilder.append("Content-Type: text/plain; charset=" + CHARSET + LINE);
					sBuilder.append("Content-Transfer-Encoding: 8bit" + LINE);
					sBuilder.append(LINE);
					sBuilder.append(entry.getValue());
					sBuilder.append(LINE);
				}
				byte[] content_bytes = sBuilder.toString().getBytes();

				StringBuilder sb2 = new StringBuilder();
				sb2.append(PREFIX);
				sb2.append(BOUNDARY);
				sb2.append(PREFIX);
				sb2.append(LINE);
				byte[] end_data = sb2.toString().getBytes();

				int content_length = content_bytes.length + end_data.length;
				int file_size = 0;
				int writed_size = 0;
				// A first pass computes Content-Length so fixed-length mode can be set before any
				// byte is written. A missing file adds nothing here, and in the write pass its
				// FileInputStream throws FileNotFoundException, which is reported as an exception.
				if(m_filesUpload != null) {
					for (Map.Entry<String, File> file : m_filesUpload.entrySet()) {
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE);
						int fileFlag = 0;
						String fileName = file.getKey();
						if(fileName != null && fileName.contains("fileUpSecond")) {
							fileFlag = 1;
						}
						sb.append("Content-Disposition: form-data; name=\"file" + fileFlag + "\"; filename=\"" + file.getKey() + "\"" + LINE);
						sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE);
						sb.append(LINE);
						if (file.getValue().exists()) {
							file_size += sb.toString().getBytes().length;
							file_size += file.getValue().length();
							file_size += LINE.getBytes().length;
						}
					}
				}
				content_length += file_size;

				m_httpConnection.setRequestProperty("Content-Length", content_length + "");
				m_httpConnection.setFixedLengthStreamingMode(content_length);
				m_httpConnection.setUseCaches(false);
				m_httpConnection.setAllowUserInteraction(false);
				m_httpConnection.setConnectTimeout(SQL_TIME_OUT);

				OutputStream os = m_httpConnection.getOutputStream();
				DataOutputStream outputStream = new DataOutputStream(os);
				outputStream.write(content_bytes);
				writed_size += content_bytes.length;
				if(m_filesUpload != null) {
					for (Map.Entry<String, File> file : m_filesUpload.entrySet()) {
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE);
						int fileFlag = 0;
						String fileName = file.getKey();
						if(fileName != null && fileName.contains("fileUpSecond")) {
							fileFlag = 1;
						}
						sb.append("Content-Disposition: form-data; name=\"file" + fileFlag + "\"; filename=\"" + file.getKey() + "\"" + LINE);
						sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE);
						sb.append(LINE);
						outputStream.write(sb.toString().getBytes());
						InputStream is = new FileInputStream(file.getValue());
						int total = (int) file.getValue().length();
						int sufix = 0;
						byte[] buffer = new byte[1024];
						int len = 0;
						int last_per = -1;
						while ((len = is.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
							sufix += len;
							int percentage;
							if (total > 0) {
								percentage = (int) sufix * 100 / total;
							} else {
								percentage = 0;
							}
							if (last_per != percentage) {
								if (m_handlerProgress != null) {
									Message msg = m_handlerProgress.obtainMessage();
									msg.arg1 = sufix;
									msg.arg2 = total;
									m_handlerProgress.sendMessage(msg);
								}
								last_per = percentage;
							}
							outputStream.flush();
							if(!isRunning()) {
								break;
							}
						}
						// Termination mid-file returns at once, leaving the body short of
						// content_length and reading no response.
						if(!isRunning()) {
							return;
						}
						outputStream.write(LINE.getBytes());
						is.close();
					}
				}
				if(isRunning()) {
					outputStream.write(end_data);
				} else {
					return;
				}
				outputStream.flush();
				outputStream.close();
				os.close();
				int nStatusCode = m_httpConnection.getResponseCode();
				String strContent = "";
				if (nStatusCode == HttpStatus.SC_OK) {
					String encoding_value = "";
					if (m_httpConnection != null && m_httpConnection.getContentEncoding() != null) {
						// The Content-Encoding value is compared case-insensitively, and only gzip
						// is unpacked.
						encoding_value = new String(m_httpConnection.getContentEncoding().getBytes());
					}
					InputStream in = m_httpConnection.getInputStream();
					if ("gzip".equalsIgnoreCase(encoding_value)) {
						in = new GZIPInputStream(in);
					}
					InputStreamReader reader = new InputStreamReader(in);
					StringBuffer sBuffer = new StringBuffer();
					char[] chBuf = new char[1024];
					while (true) {
						int nlen = reader.read(chBuf);
						if (nlen <= 0) {
							strContent = sBuffer.toString();
							break;
						}
						sBuffer.append(chBuf, 0, nlen);
					}
					reader.close();
					sBuffer = null;
					chBuf = null;
				} else {
					strContent = m_httpConnection.getResponseMessage();
				}
				System.gc();
				pushContentMessage(nStatusCode, strContent);
			} catch (IOException exception) {
				pushExecptionMessage(exception);
			}
			// Removes this thread's own entry by URL once it has finished normally.
			if (isRunning()) {
				stopConnect(m_strUrl);
			}
		}

		/**
		 * Pairs are joined as name=value with "&&" between them and are not URL-encoded. Example:
		 * [(a,1),(b,2)] becomes url?a=1&&b=2. Without pairs the URL is used as given.
		 */
		protected void handleGet() {
			StringBuilder sbParams = new StringBuilder();
			if (m_lstContent != null && m_lstContent.size() > 0) {
				sbParams.append(String.format("%s=%s", m_lstContent.get(0).getName(), m_lstContent.get(0).getValue()));
				for (int nIndex = 1; nIndex < m_lstContent.size(); nIndex++) {
					NameValuePair item = m_lstContent.get(nIndex);
					String strPart = String.format("%s=%s", item.getName(), item.getValue());
					sbParams.append("&&");
					sbParams.append(strPart);
				}
			}
			String strUrl = null;
			if (sbParams.length() == 0) {
				strUrl = m_strUrl;
			} else {
				strUrl = String.format("%s?%s", m_strUrl, sbParams.toString());
			}
			m_httpGetRequest = new HttpGet(strUrl);
			m_httpGetRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// 设置客户端和服务器的握手信息
			m_httpGetRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			m_httpGetRequest.setHeader("Connection", "close");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			if (m_isWap) {
				HttpHost proxy = new HttpHost(m_serverPort, 80, "http");
				httpParams.setParameter("http.route.default-proxy", proxy);
			}
			// 设置连接超时和Socket超时
			HttpConnectionParams.setSoTimeout(httpParams, SQL_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);
			if (m_cookie != null) {
				httpClient.getCookieStore().addCookie(m_cookie);
			}
			try {
				HttpResponse httpResponse = httpClient.execute(m_httpGetRequest);
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
				String strContent = "";
				// This path reads the body without any gzip handling, in the platform default
				// charset.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStreamReader reader = new InputStreamReader(httpEntity.getContent());
					StringBuffer sBuffer = new StringBuffer();
					char[] chBuf = new char[1024];
					while (true) {
						int nlen = reader.read(chBuf);
						if (nlen <= 0) {
							strContent = sBuffer.toString();
							break;
						}
						sBuffer.append(chBuf, 0, nlen);
						// Returns with no callback once terminated, skipping the map cleanup
						// below.
						if (!isRunning()) {
							return;
						}
					}
				} else {
					strContent = httpResponse.getStatusLine().getReasonPhrase();
				}
				pushContentMessage(nStatusCode, strContent);
			} catch (ClientProtocolException e) {
				pushExecptionMessage(e);
			} catch (IOException e) {
				pushExecptionMessage(e);
			}
			if (isRunning()) {
				stopConnect(m_strUrl);
			}
			m_httpGetRequest = null;
		}

		/**
		 * An upload thread with parameters takes the resumable block path or handlePostFile. An
		 * upload thread whose m_paramsUpload is null falls through to handlePost and sends a POST
		 * with no body, because m_bPost defaults to true. Other threads run a POST or a GET. The
		 * running flag covers the whole call so termiate can stop any path at its next check.
		 */
		@Override
		public void run() {
			setRunning(true);
			if (m_bUpload && m_paramsUpload != null) {
				if (m_isPointUpload) {
					// The works_path field of the data JSON names the file for queryUploadLength.
					// If data is missing or lacks that field, worksPath stays null.
					String worksPath = null;
					for (Map.Entry<String, String> entry : m_paramsUpload.entrySet()) {
						String key = entry.getKey();
						String data = entry.getValue();
						if("data".equals(key) && data != null) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(jsonObject != null) {
								try {
									worksPath = jsonObject.getString("works_path");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (m_paramsUpload != null) {
						// Each file is uploaded in turn, and queryUploadLength runs again before
						// each one to fetch that file's server offset.
						for (Map.Entry<String, File> file : m_filesUpload.entrySet()) {
							boolean bResult = queryUploadLength(worksPath);
							if(bResult) {
								m_fileLength = file.getValue().length();
								// Example: a 512000-byte file from offset 0 sends blocks at 0 and
								// 204800, since 512000 and 307200 remain and neither is under
								// 204800. At 409600 only 102400 remain, so m_isLastBlock is set
								// and the third call sends the final block. A length that is an
								// exact multiple of 204800 ends with one extra request carrying no
								// file bytes and if_finish = 1.
								while (!m_isLastBlock && !m_isUploadExpection && isRunning()) {
									if (m_fileLength - m_uploadPoint < UPLOAD_BLOCK) {
										m_isLastBlock = true;
									}
									postBlockFileData(file.getValue(), m_isLastBlock);
								}
								// After the last block, the reply still held in m_httpConnection
								// is read and pushed to the listener. Earlier blocks were only
								// checked for status.
								if(!m_isUploadExpection) {
									try {
										if (m_httpConnection != null) {
											int nStatusCode = m_httpConnection.getResponseCode();
											String strContent = "";
											if (nStatusCode == HttpStatus.SC_OK) {
												String encoding_value = "";
												if (m_httpConnection != null && m_httpConnection.getContentEncoding() != null) {
													encoding_value = new String(m_httpConnection.getContentEncoding().getBytes());
												}
												InputStream in = m_httpConnection.getInputStream();
												if ("gzip".equalsIgnoreCase(encoding_value)) {
													in = new GZIPInputStream(in);
												}
												InputStreamReader reader = new InputStreamReader(in);
												StringBuffer sBuffer = new StringBuffer();
												char[] chBuf = new char[1024];
												while (true) {
													int nlen = reader.read(chBuf);
													if (nlen <= 0) {
														strContent = sBuffer.toString();
														break;
													}
													sBuffer.append(chBuf, 0, nlen);
												}
												reader.close();
												sBuffer = null;
												chBuf = null;
											} else {
												strContent = m_httpConnection.getResponseMessage();
											}
											System.gc();
											pushContentMessage(nStatusCode, strContent);
										}
									} catch (IOException e) {
										pushExecptionMessage(e);
										e.printStackTrace();
									}
								}
								if (isRunning()) {
									stopConnect(m_strUrl);
								}
							}
						}
					}
				} else {
					handlePostFile();
				}
			} else if (m_bPost) {
				handlePost(m_context);
			} else {
				handleGet();
			}
			setRunning(false);
		}
	}

	/**
	 * Replaces any request in flight for the same URL. The old thread is terminated so its content
	 * results are dropped, and the new one is registered under that key. The map lock covers only
	 * the swap, and the thread starts outside it.
	 */
	protected void startPost(Context context, int command, String strUrl, Cookie cookie,	Map<String, String> paramsUpload,
			Map<String, File> filesUpload, boolean isPointUpload, OnHttpPostListener lPost) {
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable) {
			runable = m_hashThreadsRunable.get(strUrl);
			if (runable != null) {
				runable.termiate();
			}
			runable = new HttpThread(context, command, strUrl, cookie, paramsUpload, filesUpload, isPointUpload, lPost);
			m_hashThreadsRunable.put(strUrl, runable);
		}
		if (runable != null) {
			new Thread(runable).start();
		}
	}

	/**
	 * Form POST. It replaces the thread registered under this URL the same way as the upload
	 * variant.
	 */
	protected void startPost(Context context, int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent,
			OnHttpPostListener lPost) {
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable) {
			runable = m_hashThreadsRunable.get(strUrl);
			if (runable != null) {
				runable.termiate();
			}
			runable = new HttpThread(context, true, command, strUrl, cookie, lstContent, lPost);
			m_hashThreadsRunable.put(strUrl, runable);
		}
		if (runable != null) {
			new Thread(runable).start();
		}
	}

	/**
	 * String-body POST. The put below overwrites whatever entry is mapped under strUrl.
	 */
	protected void startPost(Context context, int command, String strUrl, Cookie cookie, String strContent,
			OnHttpPostListener lPost) {
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable) {
			runable = m_hashThreadsRunable.get(strUrl);
			if (runable != null) {
				m_hashThreadsRunable.remove(runable);
				runable.termiate();
			}
			runable = new HttpThread(context, true, command, strUrl, cookie, strContent, lPost);
			m_hashThreadsRunable.put(strUrl, runable);
		}
		if (runable != null) {
			new Thread(runable).start();
		}
	}

	/**
	 * GET. It replaces the thread under this URL, so a repeated GET to the same URL cancels the
	 * earlier one.
	 */
	protected void startGet(Context context, int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent,
			OnHttpPostListener lPost) {
		HttpThread runable = null;
		synchronized (m_hashThreadsRunable) {
			runable = m_hashThreadsRunable.get(strUrl);
			if (runable != null) {
				runable.termiate();
			}
			runable = new HttpThread(context, false, command, strUrl, cookie, lstContent, lPost);
			m_hashThreadsRunable.put(strUrl, runable);
		}
		if (runable != null) {
			new Thread(runable).start();
		}
	}

	/**
	 * Holds at most one live thread per rewritten URL, and every access synchronizes on the map
	 * itself. Finished threads remove their own entry.
	 */
	HashMap<String, HttpThread> m_hashThreadsRunable = new HashMap<String, HttpThread>();
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs HttpComm, and listener callbacks run there.
	 */
	public Handler m_handlerPost = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.obj.getClass() == MessageData.class) {
				MessageData data = (MessageData) message.obj;
				OnHttpPostListener lPost = data.l;
				if (lPost != null) {
					if (message.what == MSG_EXCEPTION) {
						if (data.object != null && data.object instanceof Exception) {
							lPost.onException(data.command, (Exception) data.object);
						}
					} else if (message.what == MSG_CONTENT) {
						if (data.object != null && data.object.getClass() == String.class) {
							// After the listener gets the body, the same text is parsed as JSON. A
							// popHTML value that is neither empty nor the text "null" goes to
							// MusicControllerServices.startThreeHundredMB when that instance
							// exists. A body that is not JSON only prints a stack trace.
							lPost.onHttpRespondContent(data.command, data.code, (String) data.object);
							try {
								JSONObject jsonObject = new JSONObject((String) data.object);
								String popHtml = jsonObject.optString("popHTML");
								if(popHtml != null && !"".equals(popHtml) && !"null".equals(popHtml) && MusicControllerServices.getInstance() != null) {
									MusicControllerServices.getInstance().startThreeHundredMB(popHtml);
								}
								jsonObject = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				data = null;
			}
			message = null;
		}
	};

	/**
	 * Terminates every registered thread and empties the map, so none of them reports content
	 * afterwards.
	 */
	public void stopConnect() {
		if (m_hashThreadsRunable != null) {
			synchronized (m_hashThreadsRunable) {
				if (m_hashThreadsRunable.size() > 0) {
					Collection<HttpThread> lstRunnables = m_hashThreadsRunable.values();
					for (HttpThread item : lstRunnables) {
						if (item != null) {
							item.termiate();
						}
					}
					lstRunnables = null;
				}
				m_hashThreadsRunable.clear();
			}
		}
	}

	/**
	 * Removes the thread under strUrl and terminates it. A URL with no entry does nothing.
	 */
	private void stopConnect(String strUrl) {
		if (m_hashThreadsRunable != null) {
			synchronized (m_hashThreadsRunable) {
				HttpThread runable = m_hashThreadsRunable.remove(strUrl);
				if (runable != null) {
					runable.termiate();
				}
			}
		}
	}

	/**
	 * Returns true only for a MOBILE network whose APN getApnType reports as ctwap, cmwap or
	 * uniwap. Wi-Fi, other network types or no active network give false.
	 */
	private boolean getNetType(Context context) {
		boolean isWap = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
			if (mobNetInfo != null) {
				String typeName = mobNetInfo.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI")) {

				} else if (typeName.equalsIgnoreCase("MOBILE")) {
					String netType = getApnType(context);
					if (netType != null && (netType.equalsIgnoreCase("ctwap") || 
							netType.equalsIgnoreCase("cmwap") || 
							netType.equalsIgnoreCase("uniwap"))) {
						isWap = true;
					}
				}
			}
		}
		return isWap;
	}

	/**
	 * Matches the start of the APN "user" column in all-lower or all-upper case only. It also sets
	 * m_serverPort as a side effect. A cursor with no row, or a user that matches none of these,
	 * gives "nomatch".
	 */
	protected String getApnType(Context context) {
		String apntype = "nomatch";
		Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		if (!cursor.moveToFirst()) {
			return apntype;
		}
		String user = cursor.getString(cursor.getColumnIndex("user"));
		if (user != null) {
			if (user.startsWith("ctwap") || user.startsWith("CTWAP")) {
				apntype = "ctwap";
				m_serverPort = "10.0.0.200";
			} else if (user.startsWith("cmwap") || user.startsWith("CMWAP")) {
				apntype = "cmwap";
				m_serverPort = "10.0.0.172";
			} else if (user.startsWith("uniwap") || user.startsWith("UNIWAP")) {
				apntype = "uniwap";
				m_serverPort = "10.0.0.172";
			}
		}
		return apntype;
	}

	/**
	 * 检测当的网络(WLAN、3G/2G)状态
	 * 
	 * @param mActivity
	 *            Activity
	 * @return true 表示网络可用
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		// Returns true as soon as any network reports CONNECTED, not only the active one. It
		// prints each network's type, subtype and extra info to standard output while scanning.
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取所有网络连接的信息
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// 判断当前网络是否已经连接
				for (int index = 0; index < info.length; index++) {
					System.out.println("network:" + index + " typeName:" + info[index].getTypeName());
					System.out.println("network:" + index + " SubtypeName:" + info[index].getSubtypeName());
					System.out.println("network:" + index + " ExtraInfo:" + info[index].getExtraInfo());
					if (info[index].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取本机ip
	 */
	public static String getLocalIpAddress() {
		// Stops at the first non-loopback address that answers within 100 ms, then returns
		// that address. Returns null if none answers or enumeration
		// fails. Each isReachable call can block for up to 100 ms.
		String ip = null;
		try {

			// Interfaces and their addresses are tried in enumeration order, IPv4 and IPv6 alike.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress.isReachable(100)) {
							ip = inetAddress.getHostAddress();
							return ip;
						}
					}
				}
			}
		} catch (SocketException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		return ip;
	}
	/**
	 * Reads the listener field at delivery time, so progress queued before a later upload call
	 * replaced m_lonProgressListener reaches the new listener.
	 */
	private class OnProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (m_lonProgressListener != null) {
				int position = msg.arg1;
				int length = msg.arg2;
				m_lonProgressListener.onProgressChange(position, length);
			}
		}
	};
}
