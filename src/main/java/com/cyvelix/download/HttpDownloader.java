/*
 * Downloads one media item to external storage on a background thread, resuming from the byte
 * count stored with the item and saving progress to the Download table. The constructor builds the
 * URL and starts a thread at once. pause, cancel and error only change status, and the copy loop
 * in run stops when the status is no longer DOWNLOADING or a newer thread has replaced it. Each
 * status change goes to Observers, and whole-percent steps go to the listener.
 */
package com.cyvelix.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.net.netlink;
import com.cyvelix.sql.DBHelper;
import com.cyvelix.net.ServerAddress;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 下载视频DownLoad。
 * 
 */
public class HttpDownloader extends Observable implements Runnable {
	/**
	 * 下载状态 0——正在下载，1——暂停， 2——完成，3——取消，4—— 错误。
	 */
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	private static final int MAX_BUFFER_SIZE = 1024;

	// 状态名称数组
	public static final String STATUSES[] = { "Downloading", "Paused",
			"Complete", "Cancelled", "Error", };

	private URL url;
	private int size; // 文件总大小
	private int downloaded;// 已下载了多少数据
	private int status; // 下载状态
	private MediaInterface m_down;
	private DownloadProgressListener m_listener;
	private int m_id;
	private String m_name;
	private Context mContext;
	/**
	 * This is volatile because download() sets it on the caller's thread while run() compares it
	 * on the worker; a stale thread sees the mismatch and leaves its loop.
	 */
	private volatile Thread m_thread;

	public HttpDownloader(Context Context, MediaInterface down,
			DownloadProgressListener listener) {
		m_down = down;
		try {
			url = new URL(ServerAddress.rewrite(m_down.getDownloadUrl()));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		size = 0;
		downloaded = 0;
		status = DOWNLOADING;
		m_listener = listener;
		m_id = m_down.getId();
		m_name = m_down.getTitle();
		mContext = Context;
		download();
	}

	// 获取URL。
	public String getUrl() {
		return url.toString();
	}

	// 获取文件的总大小。
	public int getSize() {
		return size;
	}

	// 获取下载进度（百分比）。
	public float getProgress() {
		// Uses float division, so with size still 0 this yields NaN or infinity instead of
		// throwing.
		return ((float) downloaded / size) * 100;
	}

	// 获取下载状态。
	public int getStatus() {
		return status;
	}

	// 暂停。
	public void pause() {
		status = PAUSED;
		stateChanged();
	}

	// 恢复下载。
	public void resume() {
		status = DOWNLOADING;
		stateChanged();
		// A new thread is started even while the old one is finishing a read; the old loop exits
		// because m_thread no longer points to it.
		download();
	}

	// 取消。
	public void cancel() {
		status = CANCELLED;
		stateChanged();
	}

	// 下载错误标识。
	private void error() {
		status = ERROR;
		stateChanged();
	}

	// 开始下载。
	private void download() {
		final Thread previous = m_thread;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits for the earlier thread to stop so only one writes the file at a time.
				if (previous != null) {
					try {
						previous.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				HttpDownloader.this.run();
			}
		});
		m_thread = thread;
		thread.start();
	}

	// 获取路径的文件名。
	private String getFileName(URL url) {
		String fileName = url.getFile();
		fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		return fileName;
	}

	//判断文件夹SavePath是否存在，不存在则创建
     boolean isFolderExists(String strFolder)   
     {   
         File file = new File(strFolder);   
         
         if (!file.exists())   
         {   
             if (file.mkdir())   
             {  
                 return true;   
             }   
             else  
                 return false;   
         }   
         return true;   
     }  
	
	
	
	public interface DownloadProgressListener {

		void downloadProgressListener(int id, int progress);

	}

	// 下载文件。
	@Override
	public void run() {
		RandomAccessFile file = null;
		InputStream stream = null;

		try {
			// 打开到URL的连接。
			//获得已下载的大小
			downloaded = m_down.getDownloaded();
			Log.v("********", "m_down.downloaded:"+downloaded);
			
			
			    //判断是否通过代理
				Proxy proxy= netlink.get_proxy(mContext);
				
				 HttpURLConnection connection;
				    if (proxy == null) { 
				        connection = (HttpURLConnection) url.openConnection();   
				    }else{
				        connection = (HttpURLConnection) url.openConnection(proxy);   
				    }
			
		
			// Asks the server for bytes from the offset onward; for example, 5000 downloaded gives
			// "bytes=5000-".
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			// 连接到资源。
			connection.connect();

			// 确认一个有效的响应代码 (从200-299范围内)。
			if (connection.getResponseCode() / 100 != 2) {
				// Integer division groups codes by hundreds, so 200 and 206 pass and 404 or 416
				// end here.
				error();
				return;
			}
			// 检测文件大小。
			int contentLength = connection.getContentLength();
			if (contentLength < 1) {
				error();
				return;
			}
			/*
			 * 文件总大小。 如果我们没有文件大小信息隐藏该文件，因为这是我们第一次下载。
			 */
			if (m_down.getFilesize() == 0) {
				// Only the first response's length is stored as the total; later runs reuse it in
				// the else branch.
				m_down.setFilesize(contentLength);
				DBHelper dbh = DBHelper.GetInstance(mContext, null);
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put("filesize", contentLength);
				dbh.Update("Download", m_down.getId(), map);
				size = contentLength;
			} else {
				size = m_down.getFilesize();
			}
			Log.v("********", "m_down.downloaded:"+downloaded+"  m_down.filesize:"+size);
			stateChanged();
			// 设置本地下载文件名
			String SavePath = Environment.getExternalStorageDirectory() + "/_bfvideo/";
			if(!isFolderExists(SavePath))
			{
				Log.v("********", "error");
			
			}
			String filename = SavePath+ m_name +".mp4";
			File f = new File(filename);
			String basePath = new File(SavePath).getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." in the title, so a name that would put the file outside
			// the save folder fails here.
			if (!f.getCanonicalPath().startsWith(basePath)) {
				error();
				return;
			}

			//保存播放时候的文件地址
			if(m_down.getPlayFilePath() == null)
			{
				m_down.setPlayFilePath(filename);
				Log.v("********", "m_down.filename:" + filename);
				DBHelper dbh = DBHelper.GetInstance(mContext, null);
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put("playfilepath", filename);
				dbh.Update("Download", m_down.getId(), map);
			}
			
			//准备文件来保存下载的数据。
			file = new RandomAccessFile(f, "rw");
			if (f.exists()) {
				// Moves the write position to the resume offset so that new bytes follow those
				// already saved.
				file.seek(downloaded);
			}
			// 设置缓冲区来接收数据。
			byte buffer[];
			// The buffer is 1024 bytes, or only the remaining count when less is left; for
			// example, 300 bytes remaining gives a 300-byte buffer.
			if (size - downloaded > MAX_BUFFER_SIZE) {
				buffer = new byte[MAX_BUFFER_SIZE];
			} else {
				buffer = new byte[size - downloaded];
			}
			// 打开输入流并下载文件。
			stream = connection.getInputStream();
			int temp = -1;
			// The loop stops on pause, cancel or error, or once resume has installed a newer
			// thread.
			while (status == DOWNLOADING && Thread.currentThread() == m_thread) {
				int read = stream.read(buffer);
				if (read == -1) {
					break;
				}
				//当下载的速度很快时，UI界面线程不能承受那么快的信息及时更新，所以要做一定的处理，以使UI有机会更新起来
				//获取当前的百分比
				file.write(buffer, 0, read);
				downloaded += read;

				// Multiplies as a long so large files don't overflow int: 30,000,000 × 100 is
				// above 2,147,483,647.
				int pc = (int) ((long) downloaded * 100 / size);

				// 更新下载的进度。
				m_down.setDownloaded(downloaded);
				Log.v("********", "m_down.setDownloaded:"+downloaded);
				DBHelper dbh = DBHelper.GetInstance(mContext, null);
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put("downloaded", downloaded);
				// The count is saved after every chunk so a later run resumes from the latest
				// written byte.
				dbh.Update("Download", m_down.getId(), map);

				if (temp != pc) {
					m_listener.downloadProgressListener(m_id, pc);
					temp = pc;
				}
				stateChanged();
			}

			// COMPLETE is set only when the stream ended while this thread still owned the
			// download and no pause or cancel happened.
			if (status == DOWNLOADING && Thread.currentThread() == m_thread) {
				status = COMPLETE;
				stateChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			error();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void stateChanged() {
		// Observable ignores notifyObservers unless setChanged runs first; observers are called on
		// whichever thread changed the state, often the download thread.
		setChanged();
		notifyObservers();
	}
}
