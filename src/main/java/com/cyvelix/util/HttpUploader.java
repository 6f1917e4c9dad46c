/*
 * Streams one local file to an upload servlet as a multipart/form-data POST and reports progress
 * through AddRate after each 1 KB chunk. The shared UploadFile's uploading flag is checked before
 * every read, so clearing it elsewhere stops the transfer. On status 200 or 203 it registers the
 * video's metadata and posts message 6. Other codes reset the video and post message 8, and a
 * stopped upload is only unlocked. The context must be a TVStationExplorer, whose DelTask always
 * runs at the end.
 */
package com.cyvelix.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.cyvelix.mode.UploadFile;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.SingFinalBitmap;
import com.cyvelix.tv.TVStationExplorer;
import com.cyvelix.tv.Tab_Upload;
import com.cyvelix.net.ServerAddress;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

public class HttpUploader implements Runnable {
	private static final String TAG = "uploadFile";
	private static final int TIME_OUT = 30 * 1000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码
	String RequestURL = "http://203.0.113.7/ugc/uploadServlet";
	/**
	 * Starts at 0, so an exception before the response code is read takes the error path while the
	 * video is still marked as uploading.
	 */
	private int res;
	private int uploadsize;
	private UploadFile video;
	private Context context;
	String filePath,type, uploadName;
	Tab_Upload.AddRate rate;

	public HttpUploader(UploadFile video, String filePath,Context context, Tab_Upload.AddRate rate) {
		this.filePath = filePath;
		this.video = video;
		this.context = context;
		this.rate = rate;
	}
	 
	public UploadFile getVideo() {
		return video;
	}

	@Override
	public void run() {
		Log.i("HttpUploader", "start");

		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		try {
			URL url = new URL(ServerAddress.rewrite(RequestURL));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE+ ";boundary=" + BOUNDARY);
			// Chunked streaming sends the body without knowing the file length up front or
			// buffering the whole file.
			conn.setChunkedStreamingMode(1024*1024); 
			File file = new File(filePath);
			if (file != null) {
				// Holds the text after the last dot, for example "mp4" from "a.b.mp4". With no
				// dot, lastIndexOf returns -1 and the whole name is kept.
				type = file.getName().substring(file.getName().lastIndexOf(".")+1);
				/** * 当文件不为空，把文件包装并且上传 */ 
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS"); 
				long time = System.currentTimeMillis();  
				// The server-side name is always the current time to the millisecond plus ".mov".
				// The real extension travels separately as remark in sendFileInfo.
				uploadName = dateFormat.format(Long.valueOf(time))+".mov";
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ uploadName + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				uploadsize = 0;
				// A stop takes effect within one 1 KB chunk, and the partial body is still closed
				// with the end boundary below.
				while (video.isUploading()&&((len = is.read(bytes)) != -1)) { 
					dos.write(bytes, 0, len); 
					uploadsize += len;
					video.setUploadedSize(uploadsize);
					rate.addRate(video.getPosition()+"", video.getRate()); 
					dos.flush();
				}
				is.close();
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				// A stopped upload records -1 instead of waiting for the server's answer.
				if (video.isUploading()) {
					res = conn.getResponseCode(); 
				}else{
					res = -1; 
				}
				Log.i(TAG, "response code:" + res);
				dos.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (video.isUploading()) {
				if (res==200||res==203) { 
					sendFileInfo();
					sendDelMsg();
					Log.i(TAG, "request success");
					
				}else{
					sendErrorMsg();
					Log.i(TAG, "request error");
				}
			}else{
				Log.i(TAG, "request stop"); 
				sendStopMsg();
			}
			((TVStationExplorer) context).DelTask();
		}
		return;
	}
	
	private void sendStopMsg()
	{
		video.setLock(false);
		return;
	}
	
	private void sendDelMsg(){
		Message msg = new Message();
		// Message 6 on Tab_Upload.handler carries the list position and title of the finished
		// video.
		msg.what = 6; 
		msg.arg1 = video.getPosition();
		msg.obj = video.getTitle();
		Tab_Upload.handler.sendMessage(msg);
		return;
	}
	
	private void sendErrorMsg(){ 
		// The uploading flag and the uploaded size are cleared before message 8 is sent, so
		// progress for this video restarts from zero.
		video.setUploading(false); 
		video.setUploadedSize(0); 
		Message msg = new Message();
		msg.what = 8;
		msg.arg1 = video.getPosition();
		msg.obj = video.getTitle();
		Tab_Upload.handler.sendMessage(msg); 
		return;
	}
	
	
	
	
	private void sendFileInfo() {
		try { 
			// Only the title and tag are URL-encoded, as GBK; the other fields are appended as
			// they are, and the empty AjaxCallBack ignores the reply.
			String url = "http://203.0.113.11/tvclient/android/UgcInsert?code=" + "CODE_PLACEHOLDER&devicetoken="+ Constant.IMEI + "&videoTime=" + video.getTime()+ "&videoTitle="
					+ URLEncoder.encode(video.getTitle(),"GBK") + "&videoType=" + URLEncoder.encode(video.getTag(),"GBK")+ "&videoSize=" + video.getSsize()
					+ "&img=" + uploadName + "&remark=" + type+ "&APN="+NetworkProber.getNet(TVStationExplorer.instance);
			Log.i("sendFileInfo", url);
			SingFinalBitmap.getfh().get(url, new AjaxCallBack<Object>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	
}
