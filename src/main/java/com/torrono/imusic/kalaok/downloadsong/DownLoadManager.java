/*
 * Keeps one shared manager that turns song records into download tasks keyed by media code. Each
 * task holds up to two DownLoadThread workers: type 2 for the ksc file and type 1 for the mp3.
 * Workers run on a fixed pool and report through one listener, which passes each update to
 * DownloadFileUtil, where the per-song records and byte counts live. m_hashDownload holds only
 * tasks live in this process, while the query methods read the file util's records.
 * initNeedDownLoad resumes unfinished records, and release saves the records and stops the pool.
 */
package com.torrono.imusic.kalaok.downloadsong;

import android.content.Context;

import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadManager
{
	public static final int DOWNLOAD_STATE_UNDO   = 1;	//未下载
	public static final int DOWNLOAD_STATE_SEARCH = 2;	//搜索
	public static final int DOWNLOAD_STATE_DOING  = 3;	//执行
	public static final int DWONLOAD_STATE_DONE   = 4;  //完成
	public static final int DOWNLOAD_STATE_ERROR  = 5;  //错误
	
	/**
	 * Fixed pool size set in initData; at most five workers run at once, and later submissions
	 * wait in the executor's queue.
	 */
	public static final int DOWNLOAD_MAX_THREAD   = 5;	//最大下载程序数量
	
	
	/**
	 * Created on the first getInstance call and never reset here.
	 */
	private static DownLoadManager m_instance = null;
	Context                        m_context;
	String                         m_saveRootFile;
	
	/**
	 * Set to null by release, after which startDownload starts each worker thread directly instead
	 * of submitting it.
	 */
	ExecutorService  m_executor_service;
	DownloadFileUtil m_fileUtil;
	
	/**
	 * 歌曲下载信息
	 */
	public class DownloadInfo 
	{
		public String 		 m_mediaCode;  //歌曲编号
		public DownLoadThread m_kscThread;  //下载歌词线程
		public DownLoadThread m_mp3Thread;  //下载音乐线程
		
	}
	
	/**
	 * Live tasks keyed by media code; pause and cancel remove entries, while finished downloads
	 * stay until removed.
	 */
	HashMap<String, DownloadInfo> m_hashDownload;
	/**
	 * Single listener shared by every worker; both of its callbacks end in updateFileUitlDownload.
	 */
	private OnThreadEventListener m_threadListener = new OnThreadEventListener();
	
	class OnThreadEventListener implements DownLoadThread.OnEventListener
	{
		@Override
		public void onUpdate(DownLoadThread thread, String mediaCode, String localSaveFile, long downloadLength, long fileSize, int status, int type)
		{
			updateFileUitlDownload(mediaCode, localSaveFile, downloadLength, fileSize, status, type);
		}

		@Override
		public void onComplete(DownLoadThread thread, String mediaCode, String localSaveFile, long downloadLength, long fileSize, int status, int type)
		{
			// Completion reports without a media code are dropped; otherwise they are recorded
			// like progress updates.
			if(mediaCode == null || m_hashDownload == null)
				return;
			
			updateFileUitlDownload(mediaCode, localSaveFile, downloadLength, fileSize, status, type);
		}
	}
	
	/**
	 * Only the first caller's context is kept; later contexts are ignored once the instance
	 * exists.
	 */
	public static DownLoadManager getInstance(Context context)
	{
		if(m_instance == null)
		{
			m_instance = new DownLoadManager(context);
		}
		return m_instance;
	}
	
	private DownLoadManager(Context context)
	{
		m_context = context;
		m_saveRootFile = HomeConstant.getMusicDir();
		initData();
		initFileUtil();
	}
	
	public void initData()
	{
		if(m_hashDownload == null)
		{
			m_hashDownload    = new HashMap<String, DownloadInfo>();
		}
		//创建线程池
		if(m_executor_service == null)
		{
			m_executor_service = Executors.newFixedThreadPool(DOWNLOAD_MAX_THREAD);
		}
	}
	
	public void initFileUtil()
	{
		if(m_fileUtil == null)
		{
		    m_fileUtil = DownloadFileUtil.getInstance();
		}
	}
	
	/**
	 * 初始化未下载完成的数据，包括已下载和未下载
	 */
	public void initNeedDownLoad()
	{
	    // Without a file util there are no saved records to resume.
	    if(m_fileUtil == null)
	        return;
	    
		HashMap<String, SongMediaInfo> need_down_load = m_fileUtil.getNeedDownloadInfo();
		if(m_hashDownload == null)
		{
			m_hashDownload    = new HashMap<String, DownloadInfo>();
		}
		if(need_down_load == null)
			return; 
		for(SongMediaInfo info : need_down_load.values())
		{
			if(info == null)
				continue;
			int kscTotalSize    = info.m_kscTotalSize;
			int kscDownloadSize = info.m_kscDownloadSize;
			int mp3TotalSize    = info.m_mp3TotalSize;
			int mp3DownloadSize = info.m_mp3DownloadSize;
			// A file counts as complete when its downloaded bytes reach its total, so zero of zero
			// is skipped here, unlike in insertOneDownloadInfo. Example: ksc 100 of 100 with mp3
			// 40 of 200 gives only an mp3 worker, given 40 as its downloaded count.
			if(kscDownloadSize >= kscTotalSize && mp3DownloadSize >= mp3TotalSize)	
			{
				continue;
			}
			else
			{
				//未完成 继续执行啊
				DownloadInfo download = new DownloadInfo();
				download.m_mediaCode  = info.m_media_code;
				if(info.m_kscDownloadSize < info.m_kscTotalSize)
				{
					
					// The same listener is passed here as in insertOneDownloadInfo. Type 2 marks
					// the ksc thread and type 1 the mp3 thread, the same codes used below.
					download.m_kscThread = new DownLoadThread(info.m_media_code,
									     					  info.m_song_word_url,
									     					  HomeConstant.getMusicDir(),
									     					  info.m_kscDownloadSize,
									     					  2, m_threadListener);
				}
				if(info.m_mp3DownloadSize < info.m_mp3TotalSize)
				{
					download.m_mp3Thread = new DownLoadThread(info.m_media_code,
									                                      info.m_single_media_url,
									                                      HomeConstant.getMusicDir(),
									                                      info.m_mp3DownloadSize,
									                                      1, m_threadListener);
				}
				m_hashDownload.put(info.m_media_code, download);
				startDownload(download);
			}
		}
		
		
	}
	/**
	 * 获取所有下载的歌曲信息包括完成的 和 未完成的
	 * @return
	 */
	public HashMap<String, SongMediaInfo> getAllDownloadInfo()
	{
		// Returns every saved record, finished or not, not just the tasks in the live map.
		if(m_fileUtil == null)
			return null;
		else
			return m_fileUtil.getData();
	}
	
	/**
	 * 插入一个新的需要下载的song信息
	 * @param info
	 */
	public void insertOneDownloadInfo(SongMediaInfo info)
	{
		if(info == null || info.m_media_code == null)
		{
			//非法info
			return;
		}
		DownloadInfo download = null;
		DownLoadThread kscThread = null;
		DownLoadThread mp3Thread = null;
		// If a live task already exists for this code, the call does nothing; a paused song, which
		// pause removed from the map, can be inserted again.
		download = m_hashDownload.get(info.m_media_code);
		if(download == null)
		{
			//新的下载任务
			download = new DownloadInfo();
			download.m_mediaCode = info.m_media_code;
			//构建下载信息
			if(info.m_kscTotalSize == 0 || info.m_kscDownloadSize < info.m_kscTotalSize)
			{
				//需要下载ksc文件
				if(info.m_song_word_url != null && !"null".equalsIgnoreCase(info.m_song_word_url))
				{
					kscThread = new DownLoadThread(info.m_media_code, 
							   			           info.m_song_word_url, 
							   			           HomeConstant.getMusicDir(),
							   			           info.m_kscDownloadSize,
							   			           2,m_threadListener);
				}
				
			}
			
			if(info.m_mp3TotalSize == 0 || info.m_mp3DownloadSize < info.m_mp3TotalSize)
			{
				//需要下载mp3文件
				if(info.m_single_media_url != null && !"null".equalsIgnoreCase(info.m_single_media_url))
				{
					mp3Thread = new DownLoadThread(info.m_media_code, 
												   info.m_single_media_url, 
												   HomeConstant.getMusicDir(),
												   info.m_mp3DownloadSize,
												   1, m_threadListener);
				}
			}
			
			download.m_kscThread = kscThread;
			download.m_mp3Thread = mp3Thread;
			// The task is stored even when both workers are null, and startDownload then submits
			// nothing.
			m_hashDownload.put(info.m_media_code, download);
			if(m_fileUtil != null)
			{
			    m_fileUtil.insertOneDownloadInfo(info);
			}	
			startDownload(download);
		}
			
	}
	
	/**
	 * Note the reordered arguments: type goes first to the file util, 1 for mp3 and 2 for ksc, as
	 * set by the callers.
	 */
	public void updateFileUitlDownload(String mediaCode, String localSaveFile, long downloadLength, long fileSize, int status, int type)
	{
	    if(m_fileUtil != null)
	    {
	        m_fileUtil.updateOneDownLoad(type, mediaCode, localSaveFile, downloadLength, fileSize, status);
	    }
	}
	
	/**
	 * 根据MediaCode获取相应的下载进度信息
	 * @param mediaCode
	 * @return
	 */
	public SongMediaInfo getOneSongMediaInf(String mediaCode)
	{
	    SongMediaInfo ret = null;
        // Reads the saved record directly; unlike getOneDownloadProgress, it does not require the
        // live map to exist.
        if (m_fileUtil != null && mediaCode != null)
        {
            ret = m_fileUtil.getOneDownloadInfo(mediaCode);
        }
        return ret;
	    
	}
	
	/**
	 * 获取1首歌的下载进度
	 * @param mediaCode
	 * @return
	 */
	public SongMediaInfo getOneDownloadProgress(String mediaCode)
	{
		SongMediaInfo ret = null;
		if(m_fileUtil == null || m_hashDownload == null || mediaCode == null)
			return ret;
		
		ret = m_fileUtil.getOneDownloadInfo(mediaCode);
		if(ret == null)
			ret = null;
		return ret;
	}
	
	/**
	 * 获取所有正在下载的信息包括下载完成的 和 未下载完成的
	 * @return
	 */
	public HashMap<String, SongMediaInfo> getAllDownloadProgress()
	{
		// Returns null when the file util or the map is missing; otherwise it returns only the
		// records whose codes are live tasks, skipping codes with no saved record.
		HashMap<String, SongMediaInfo> confirmed_Media_info = null;
		if(m_fileUtil == null || m_hashDownload == null)
			return confirmed_Media_info;
		
		confirmed_Media_info = new HashMap<String, SongMediaInfo>();
		for(String entry : m_hashDownload.keySet())
		{
			SongMediaInfo info = m_fileUtil.getOneDownloadInfo(entry);
			if(info == null)
				continue;
			else
			{
				confirmed_Media_info.put(entry, info);
			}
		}
		return confirmed_Media_info;
	}
	
	/***
	 * 删除一个下载项目
	 * @param id
	 */
	public void removeOneDownloadInfo(String id)
	{

	    // Deletes the record and saves at once, but does not terminate the task's workers, unlike
	    // pause and cancel.
	    if (id != null)
	    {
	        if (m_fileUtil != null)
	        {
	            m_fileUtil.deleteOneDownLoadInfo(id);
	            m_fileUtil.saveDownloadInfo();
	        }
	        if (m_hashDownload != null)
	        {
	            m_hashDownload.remove(id);
	        }
	    }
	}
	
	/**
	 * 暂停某个下载项目
	 * @param id
	 */
	public void pauseOneDownLoadInfo(String id)
	{
        // Stops both workers and drops the live task but keeps the saved record, so its byte
        // counts remain for a later resume.
        if (id != null)
        {
            // 这里仅仅是从下载队列中删除
            DownloadInfo old = m_hashDownload.remove(id);
            if (old != null)
            {
                if (old.m_kscThread != null)
                {
                    old.m_kscThread.terminate();
                }
                if (old.m_mp3Thread != null)
                {
                    old.m_mp3Thread.terminate();
                }
            }
        }
	}
	
	/**
	 * 取消并删除某个下载
	 * @param id
	 */
	public void cancleOneDownLoadInfo(String id)
	{
	    if (id != null)
	    {
	        DownloadInfo old = m_hashDownload.remove(id);
	        if (old != null)
	        {
	            if (old.m_kscThread != null)
	            {
	                old.m_kscThread.terminate();
	            }
	            if (old.m_mp3Thread != null)
	            {
	                old.m_mp3Thread.terminate();
	            }
	        }
	        
	        // Unlike removeOneDownloadInfo, no saveDownloadInfo call follows the deletion here.
	        if (m_fileUtil != null)
	        {
	            m_fileUtil.deleteOneDownLoadInfo(id);
	        }
	    }
	}
	
	
	/**
	 * 开始下载动作
	 * @param info
	 */
	public void startDownload(DownloadInfo info)
	{
		if(info == null || info.m_mediaCode == null)
			return;
		
		DownLoadThread mp3_thread = info.m_mp3Thread;
		DownLoadThread ksc_thread = info.m_kscThread;
		
		// The mp3 worker is submitted before the ksc worker, so with a full pool they queue in
		// that order.
		if(mp3_thread != null)
		{
			if(m_executor_service == null)
				mp3_thread.start();
			else
				m_executor_service.submit(mp3_thread);
		}
		if(ksc_thread != null)
		{
			if(m_executor_service == null)
				ksc_thread.start();
			else
				m_executor_service.submit(ksc_thread);
		}
	
		
	}
	
	/**
	 * 保存下载任务状态
	 */
	public void save()
	{
		if(m_hashDownload == null)
			return;
		
		synchronized (m_hashDownload)
		{
			m_fileUtil.saveDownloadInfo();
		}
	}
	
	/**
	 * 释放所有下载资源
	 */
	public void release()
	{
		if(m_hashDownload == null)
			return;
		
		// Saves first, then shuts the pool down; shutdown lets submitted workers finish but
		// accepts no new ones.
		synchronized (m_hashDownload)
		{
			m_fileUtil.saveDownloadInfo();
			if(m_executor_service != null)
			{
				m_executor_service.shutdown();
				m_executor_service = null;
			}
		}
	}
}
