/*
 * Keeps a table of song download records in memory, keyed by media code, and mirrors it to a JSON
 * cache file under the record directory. The single instance loads the file when it is created.
 * The update, insert and delete calls change only the in-memory map, and saveDownloadInfo rewrites
 * the whole file from it. getAllDownloadInfo and getNeedDownloadInfo both save first and then read
 * the file back, so changes made in memory survive the reload. The map object itself is the lock
 * for every method that changes the map or reads it in bulk.
 */
package com.torrono.imusic.kalaok.downloadsong;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileUtil
{

    // 写入json的数据key
    public static final String DOWNLOAD_JSON_FREE_VALUE          = "download_free_value";
    /**
     * Each key is written by saveDownloadInfo and read back by both parse methods; changing a key
     * string makes an existing cache file load that field as its optInt or optString default of 0
     * or an empty string.
     */
    public static final String DOWNLOAD_JSON_MEDIA_NAME          = "download_media_name";
    public static final String DOWNLOAD_JSON_MEDIA_CODE          = "download_media_code";
    public static final String DOWNLOAD_JSON_MEDIA_PERCENT       = "download_media_percent";
    public static final String DOWNLOAD_JSON_MEDIA_STATE         = "download_media_state";
    public static final String DOWNLOAD_JSON_SINGER_NAME         = "download_singer_name";
    public static final String DOWNLOAD_JSON_SINGLE_URL          = "download_single_url";
    public static final String DOWNLOAD_JSON_STERO_URL           = "download_stero_url";
    public static final String DOWNLOAD_JSON_WORDS_URL           = "download_words_url";
    public static final String DOWNLOAD_JSON_THUMB_URL           = "download_thumb_url";

    /**
     * These hold the byte counts and local path of the subtitle (ksc) file; the three below hold
     * the same for the mp3 file, and updateOneDownLoad fills both sets.
     */
    public static final String DOWNLOAD_JSON_KSC_DONE_SIZE       = "download_ksc_download_size";
    public static final String DOWNLOAD_JSON_KSC_TOTAL_SIZE      = "download_ksc_total_size";
    public static final String DOWNLOAD_JSON_KSC_LOCAL_FILE      = "download_ksc_local_file";

    public static final String DOWNLOAD_JSON_MP3_DONE_SIZE       = "download_mp3_download_size";
    public static final String DOWNLOAD_JSON_MP3_TOTAL_SIZE      = "download_mp3_total_size";
    public static final String DOWNLOAD_JSON_MP3_LOCAL_FILE      = "download_mp3_local_file";

    /** JSON存储 */
    public static final String DOWNLOAD_JSON_CACHE_ARRAY         = "download_cache_array";

    /**
     * Created on the first getInstance call, so the process has one record table and one cache
     * file.
     */
    private static DownloadFileUtil      m_instance;

    // 待下载列表
    HashMap<String, SongMediaInfo> m_downloadList;
    /**
     * The cache file path is fixed in the constructor, and every read and write uses it.
     */
    String                         m_path;

    private DownloadFileUtil()
    {
        // The path is the record directory joined with the name AppTools gives for the works cache
        // file; the load that follows creates the file if it is missing.
        m_path = String.format("%s/%s", HomeConstant.getRecordDir(), AppTools.getWorksCacheFilename("media_download_cache.text"));
        getAllDownloadInfo();
    }

    /**
     * Creates the instance lazily, and its constructor loads the cache file, so the first call
     * does file I/O.
     */
    public static DownloadFileUtil getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new DownloadFileUtil();
        }
        return m_instance;
    }

    /**
     * Returns the live map rather than a copy, so callers see and change the same entries that the
     * next save writes out.
     */
    protected HashMap<String, SongMediaInfo> getData()
    {
        if (m_downloadList == null)
            getAllDownloadInfo();
        return m_downloadList;
    }

    /**
     * 获取文件里所有的下载的数据
     */
    private HashMap<String, SongMediaInfo> getAllDownloadInfo()
    {
        if (m_downloadList == null)
        {
            m_downloadList = new HashMap<String, SongMediaInfo>();
        }
        synchronized (m_downloadList)
        {
            // Existing entries are written to the file before the map is cleared; otherwise the
            // reload below would drop any changes made since the last save.
            if (m_downloadList != null && m_downloadList.size() > 0)
            {
                saveDownloadInfo();
                m_downloadList.clear();
            }
            // Refills the same map object, so a caller holding it from getData sees the reloaded
            // entries.
            parseDownloadInfo(m_downloadList);
            return m_downloadList;
        }
    }

    protected HashMap<String, SongMediaInfo> getNeedDownloadInfo()
    {
        if (m_downloadList == null)
        {
            m_downloadList = new HashMap<String, SongMediaInfo>();
        }
        // Returns a new map that holds only unfinished records read from the file; m_downloadList
        // keeps its entries.
        HashMap<String, SongMediaInfo> needDownload = new HashMap<String, SongMediaInfo>();
        synchronized (m_downloadList)
        {
            if (m_downloadList != null && m_downloadList.size() > 0)
            {
                // Saving first makes the file match the current progress, so entries that finished
                // in memory are filtered out by the parse below.
                saveDownloadInfo();
            }
            parseNeedDownloadInfo(needDownload);
            return needDownload;
        }
    }

    /**
     * 保存到文件里面
     */
    protected void saveDownloadInfo()
    {
        // An empty map is written as an empty array, so the file matches memory in that case too.
        if (m_downloadList != null)
        {
            synchronized (m_downloadList)
            {
                try
                {
                    JSONArray arrayBill = new JSONArray();
                    Collection<SongMediaInfo> mapData = m_downloadList.values();
                    for (SongMediaInfo data : mapData)
                    {
                        if (data != null)
                        {
                            SongMediaInfo info = data;
                            JSONObject json = new JSONObject();
                            json.put(DOWNLOAD_JSON_FREE_VALUE, info.m_fee_value);
                            json.put(DOWNLOAD_JSON_MEDIA_NAME, info.m_media_name);
                            json.put(DOWNLOAD_JSON_MEDIA_CODE, info.m_media_code);
                            json.put(DOWNLOAD_JSON_MEDIA_PERCENT, info.m_percent);
                            json.put(DOWNLOAD_JSON_MEDIA_STATE, info.m_status);
                            json.put(DOWNLOAD_JSON_SINGER_NAME, info.m_singer_name);
                            json.put(DOWNLOAD_JSON_SINGLE_URL, info.m_single_media_url);
                            json.put(DOWNLOAD_JSON_STERO_URL, info.m_stero_media_url);
                            json.put(DOWNLOAD_JSON_THUMB_URL, info.m_song_thumb_url);
                            json.put(DOWNLOAD_JSON_WORDS_URL, info.m_song_word_url);

                            json.put(DOWNLOAD_JSON_KSC_DONE_SIZE, info.m_kscDownloadSize);
                            json.put(DOWNLOAD_JSON_KSC_TOTAL_SIZE, info.m_kscTotalSize);
                            json.put(DOWNLOAD_JSON_KSC_LOCAL_FILE, info.m_localKscWordUrl);
                            json.put(DOWNLOAD_JSON_MP3_DONE_SIZE, info.m_mp3DownloadSize);
                            json.put(DOWNLOAD_JSON_MP3_TOTAL_SIZE, info.m_mp3TotalSize);
                            json.put(DOWNLOAD_JSON_MP3_LOCAL_FILE, info.m_localSingleMediaUrl);
                            arrayBill.put(json);
                        }
                    }
                    JSONObject jsonAll = new JSONObject();
                    jsonAll.put(DOWNLOAD_JSON_CACHE_ARRAY, arrayBill);

                    try
                    {
                        AppTools.writeFileContent(m_path, jsonAll.toString());
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites the progress fields of an existing entry in memory only. An unknown code or an
     * empty map is ignored, and nothing reaches the file until saveDownloadInfo runs.
     */
    protected void updateOneDownloadInfo(String mediaCode, int percent, int status, int downKscDownloadSize, int donwMp3DownloadSize)
    {
        if (m_downloadList != null && m_downloadList.size() > 0)
        {
            synchronized (m_downloadList)
            {
                SongMediaInfo info = m_downloadList.get(mediaCode);
                if (info != null)
                {
                    info.m_percent = percent;
                    info.m_status = status;
                    info.m_kscDownloadSize = downKscDownloadSize;
                    info.m_mp3DownloadSize = donwMp3DownloadSize;
                    // Puts the same object back under its own media code, so the entry's fields
                    // are all that change.
                    m_downloadList.put(info.m_media_code, info);
                }
            }
        }
    }

    /**
     * 更新下载的文件具体的百分比和状态
     * 
     * @param type
     *            1 表示mp3, 2表示ksc
     */
    protected void updateOneDownLoad(int type, String mediaCode, String localSaveFile, long downloadLength, long fileSize, int status)
    {
        // Merges one file's progress into the song entry. For type 1 (mp3) or type 2 (ksc), the
        // reported file takes the new sizes, path and status, and the other file's progress comes
        // from the stored entry. The combined percent and the overall status are then derived from
        // both files.
        if (m_downloadList != null && m_downloadList.size() > 0)
        {
            synchronized (m_downloadList)
            {
                int mp3DownLoadLength = 0;
                int kscDownloadLength = 0;
                int persent = 0;
                int totalLength = 0;
                SongMediaInfo info = m_downloadList.get(mediaCode);
                if (info != null)
                {
                    // Both per-file statuses start from the song's overall status. One is replaced
                    // only for the reported file, or when the other file is found to be complete.
                    int mp3Status = info.m_status;
                    int kscStatus = info.m_status;
                    if (type == 2) // ksc 类型的
                    {
                        kscStatus = status;
                        totalLength = (int) fileSize;
                        info.m_kscTotalSize = totalLength;
                        kscDownloadLength = (int) downloadLength;
                        info.m_kscDownloadSize = kscDownloadLength;
                        info.m_localKscWordUrl = localSaveFile;
                        // From here totalLength holds the mp3 total, which is used to tell whether
                        // the mp3 is already complete.
                        totalLength = info.m_mp3TotalSize;
                        mp3DownLoadLength = info.m_mp3DownloadSize;
                        // A file counts as complete when some bytes were received and the count
                        // has reached its total; with 0 bytes received it stays unfinished even
                        // when the total is 0.
                        if (mp3DownLoadLength > 0 && mp3DownLoadLength >= totalLength)
                        {// mp3文件已经下载完成
                            mp3Status = 4;
                        }
                    } else if (type == 1) // mp3类型的
                    {
                        kscDownloadLength = info.m_kscDownloadSize;
                        totalLength = info.m_kscTotalSize;
                        if (kscDownloadLength > 0 && kscDownloadLength >= totalLength)
                        {
                            kscStatus = 4;
                        }

                        // A subtitle URL that is null, empty or the text "null" means there is
                        // nothing to fetch, so the ksc part counts as complete.
                        if (info.m_song_word_url == null || "".equals(info.m_song_word_url) || "null".equalsIgnoreCase(info.m_song_word_url))
                        {// 此歌没有ksc字幕文件
                            kscStatus = 4;
                        }
                        mp3Status = status;
                        totalLength = (int) fileSize;
                        info.m_mp3TotalSize = totalLength;
                        mp3DownLoadLength = (int) downloadLength;
                        info.m_mp3DownloadSize = mp3DownLoadLength;
                        info.m_localSingleMediaUrl = localSaveFile;
                    }

                    // Without a known mp3 total the percent stays 0, even if ksc bytes have
                    // arrived.
                    if (info.m_mp3TotalSize <= 0)
                    {
                        persent = 0;
                    } else
                    {
                        // Sizes are summed as long so that multiplying by 100 cannot overflow int.
                        // For example, ksc 20 of 20 and mp3 480 of 980 give (20+480)*100/(20+980)
                        // = 50.
                        persent = (int) (((long) kscDownloadLength + mp3DownLoadLength) * 100 / ((long) info.m_mp3TotalSize + info.m_kscTotalSize));
                        // Caps the percent at 100 when the received counts exceed the stored
                        // totals.
                        if (persent > 100)
                        {
                            persent = 100;
                        }
                    }

                    // 5: 出错, 4: 完成, 3: 下载中
                    if (kscStatus == 5 || mp3Status == 5)
                    {
                        // An error on either file outranks everything else; for example, ksc 4
                        // with mp3 5 yields 5.
                        info.m_status = 5;
                    } else if (kscStatus == 4 && mp3Status == 4)
                    {
                        info.m_status = 4;
                    } else
                    {
                        // Any other mix, such as mp3 4 with ksc 3, keeps the song at 3 until both
                        // files reach 4.
                        info.m_status = 3;
                    }
                    info.m_percent = persent;
                    // For type 1 or 2 these writes repeat the reported file's size and copy back
                    // the stored size of the other file.
                    info.m_kscDownloadSize = kscDownloadLength;
                    info.m_mp3DownloadSize = mp3DownLoadLength;
                    m_downloadList.put(info.m_media_code, info);
                }
            }
        }
    }

    /**
     * 找到一个下载信息
     */
    protected SongMediaInfo getOneDownloadInfo(String mediaCode)
    {
        // Returns the live entry, or null for a null code, an unknown code or a map that was never
        // built; this single lookup takes no lock.
        if (mediaCode != null && m_downloadList != null)
        {
            return m_downloadList.get(mediaCode);
        }
        return null;
    }

    /**
     * 加入一条下载信息
     */
    protected void insertOneDownloadInfo(SongMediaInfo info)
    {
        // Ignores a null info and an info without a media code.
        if (info != null)
        {
            if (info.m_media_code != null)
            {
                // Builds the file-backed map if it does not exist yet, so the lock object below is
                // not null.
                if (m_downloadList == null)
                {
                    getAllDownloadInfo();
                }
                synchronized (m_downloadList)
                {
                    // Replaces any entry with the same code, so re-adding a song resets its stored
                    // progress to whatever info carries. The change stays in memory until the next
                    // save.
                    m_downloadList.remove(info.m_media_code);
                    m_downloadList.put(info.m_media_code, info);
                }
            }
        }
    }

    /**
     * 删除一个下载信息
     */
    protected void deleteOneDownLoadInfo(String mediaCode)
    {
        // Removes the entry in memory and deletes its downloaded ksc and mp3 files; the cache file
        // keeps the record until the next save.
        if (mediaCode != null)
        {
            if (m_downloadList == null)
            {
                getAllDownloadInfo();
            }
            synchronized (m_downloadList)
            {
                SongMediaInfo infoBean = m_downloadList.remove(mediaCode);
                if (infoBean != null)
                {
                    String ksc = infoBean.m_localKscWordUrl;
                    String mp3 = infoBean.m_localSingleMediaUrl;
                    if (!AppTools.isNull(ksc))
                    {
                        deleteLocalFile(ksc);// 删除下载的ksc文件
                    }
                    if (!AppTools.isNull(mp3))
                    {
                        deleteLocalFile(mp3);// 删除下载的mp3文件
                    }
                }
            }
        }
    }

    /**
     * 删除文件
     */
    private void deleteLocalFile(String path)
    {
        if (!AppTools.isNull(path))
        {
            // The return value of delete is not checked, so a file that cannot be removed stays in
            // place and nothing is reported.
            File file = new File(path);
            if (file != null && file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Reads every record in the cache file into the given map, keyed by media code; a later record
     * with the same code replaces an earlier one.
     */
    protected void parseDownloadInfo(HashMap<String, SongMediaInfo> download)
    {
        final String itemPath = m_path;
        try
        {
            if (itemPath != null)
            {

                // 首先判断缓存的文件是否存在, 如果不存在, 新建一个文件
                File musicFile = new File(m_path);
                // Makes sure the cache file exists before it is read, so later saves and reads
                // find it at m_path.
                if (!musicFile.exists())
                {
                    musicFile.createNewFile();
                }

                String response = AppTools.getFileContent(m_path);
                if (response != null)
                {
                    // Content that is not a JSON object throws here; the catch below prints the
                    // error, and nothing is added to the map.
                    JSONObject dataJson = new JSONObject(response);
                    if (dataJson != null)
                    {
                        JSONArray array_bill = dataJson.optJSONArray(DOWNLOAD_JSON_CACHE_ARRAY);
                        if (array_bill != null)
                        {
                            int item_nums = array_bill.length();
                            for (int i = 0; i < item_nums; i++)
                            {
                                JSONObject tempJson = array_bill.optJSONObject(i);
                                if (tempJson != null)
                                {
                                    SongMediaInfo otherBean = new SongMediaInfo();
                                    // Missing keys read as 0 or an empty string through optInt and
                                    // optString, so partial records still load.
                                    otherBean.m_fee_value = tempJson.optInt(DOWNLOAD_JSON_FREE_VALUE);
                                    otherBean.m_media_code = tempJson.optString(DOWNLOAD_JSON_MEDIA_CODE);
                                    otherBean.m_media_name = tempJson.optString(DOWNLOAD_JSON_MEDIA_NAME);
                                    otherBean.m_percent = tempJson.optInt(DOWNLOAD_JSON_MEDIA_PERCENT);
                                    otherBean.m_singer_name = tempJson.optString(DOWNLOAD_JSON_SINGER_NAME);
                                    otherBean.m_single_media_url = tempJson.optString(DOWNLOAD_JSON_SINGLE_URL);
                                    otherBean.m_song_thumb_url = tempJson.optString(DOWNLOAD_JSON_THUMB_URL);
                                    otherBean.m_song_word_url = tempJson.optString(DOWNLOAD_JSON_WORDS_URL);
                                    otherBean.m_status = tempJson.optInt(DOWNLOAD_JSON_MEDIA_STATE);
                                    otherBean.m_stero_media_url = tempJson.optString(DOWNLOAD_JSON_STERO_URL);

                                    otherBean.m_kscDownloadSize = tempJson.optInt(DOWNLOAD_JSON_KSC_DONE_SIZE);
                                    otherBean.m_kscTotalSize = tempJson.optInt(DOWNLOAD_JSON_KSC_TOTAL_SIZE);
                                    otherBean.m_localKscWordUrl = tempJson.optString(DOWNLOAD_JSON_KSC_LOCAL_FILE);
                                    otherBean.m_mp3DownloadSize = tempJson.optInt(DOWNLOAD_JSON_MP3_DONE_SIZE);
                                    otherBean.m_mp3TotalSize = tempJson.optInt(DOWNLOAD_JSON_MP3_TOTAL_SIZE);
                                    otherBean.m_localSingleMediaUrl = tempJson.optString(DOWNLOAD_JSON_MP3_LOCAL_FILE);
                                    download.put(otherBean.m_media_code, otherBean);
                                }
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解析出需要下载的下载队列
     * 
     * @param download
     */
    protected void parseNeedDownloadInfo(HashMap<String, SongMediaInfo> download)
    {
        // Reads the file the same way as parseDownloadInfo, but keeps only unfinished records and
        // does not create the file when it is missing.
        final String itemPath = m_path;
        try
        {
            if (itemPath != null)
            {
                String response = AppTools.getFileContent(m_path);
                if (response != null)
                {
                    JSONObject dataJson = new JSONObject(response);
                    if (dataJson != null)
                    {
                        JSONArray array_bill = dataJson.optJSONArray(DOWNLOAD_JSON_CACHE_ARRAY);
                        if (array_bill != null)
                        {
                            int item_nums = array_bill.length();
                            for (int i = 0; i < item_nums; i++)
                            {
                                JSONObject tempJson = array_bill.optJSONObject(i);
                                if (tempJson != null)
                                {
                                    SongMediaInfo otherBean = new SongMediaInfo();
                                    // Percent and status are read first so finished records are
                                    // skipped before their other fields are parsed. A record
                                    // counts as finished at status 4 or a percent above 100, so a
                                    // record at exactly 100 with status 3 is still queued.
                                    otherBean.m_percent = tempJson.optInt(DOWNLOAD_JSON_MEDIA_PERCENT);
                                    otherBean.m_status = tempJson.optInt(DOWNLOAD_JSON_MEDIA_STATE);
                                    // 跳过已完成的
                                    if (otherBean.m_percent > 100 || otherBean.m_status == 4)
                                    {
                                        continue;
                                    }
                                    otherBean.m_fee_value = tempJson.optInt(DOWNLOAD_JSON_FREE_VALUE);
                                    otherBean.m_media_code = tempJson.optString(DOWNLOAD_JSON_MEDIA_CODE);
                                    otherBean.m_media_name = tempJson.optString(DOWNLOAD_JSON_MEDIA_NAME);
                                    otherBean.m_singer_name = tempJson.optString(DOWNLOAD_JSON_SINGER_NAME);
                                    otherBean.m_single_media_url = tempJson.optString(DOWNLOAD_JSON_SINGLE_URL);
                                    otherBean.m_song_thumb_url = tempJson.optString(DOWNLOAD_JSON_THUMB_URL);
                                    otherBean.m_song_word_url = tempJson.optString(DOWNLOAD_JSON_WORDS_URL);
                                    otherBean.m_stero_media_url = tempJson.optString(DOWNLOAD_JSON_STERO_URL);

                                    otherBean.m_kscDownloadSize = tempJson.optInt(DOWNLOAD_JSON_KSC_DONE_SIZE);
                                    otherBean.m_kscTotalSize = tempJson.optInt(DOWNLOAD_JSON_KSC_TOTAL_SIZE);
                                    otherBean.m_localKscWordUrl = tempJson.optString(DOWNLOAD_JSON_KSC_LOCAL_FILE);
                                    otherBean.m_mp3DownloadSize = tempJson.optInt(DOWNLOAD_JSON_MP3_DONE_SIZE);
                                    otherBean.m_mp3TotalSize = tempJson.optInt(DOWNLOAD_JSON_MP3_TOTAL_SIZE);
                                    otherBean.m_localSingleMediaUrl = tempJson.optString(DOWNLOAD_JSON_MP3_LOCAL_FILE);
                                    download.put(otherBean.m_media_code, otherBean);
                                }
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
