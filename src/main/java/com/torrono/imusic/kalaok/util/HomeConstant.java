/*
 * Builds the app's storage paths and holds its shared keys, file names, menu indexes and reference
 * display sizes. getStorageHomeDir is the root: the folder getters append one subfolder to it, and
 * the file getters append a fixed or timestamped file name to one of those folders, creating each
 * missing folder along the way. When external storage is not mounted the root is "", and that
 * empty value passes down the chain. The folder getters and most file getters then return "", and
 * the two chat-record getters return null. The class also reports free and total space through
 * StatFs, maps HTTP command codes to sync commands, and reads a timestamp header that feeds a
 * per-command stamp lookup.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

public class HomeConstant {

    //其他统一常量

    private static final int ERROR = -1;

    //统一的菜单顺序
    public static final int MENU_INDEX_HOME = 0;
    public static final int MENU_INDEX_SING = 1;
    public static final int MENU_INDEX_MY = 2;
    public static final int MENU_INDEX_SHOW = 3;
    public static final int MENU_INDEX_ACTIVITY = 4;
    public static final int MENU_INDEX_CRBT = 5;
    public static final int MENU_INDEX_MORE = 6;

    /**
     * The nested class only groups key strings that share the "showmsg_" prefix, keeping them
     * apart from the top-level keys.
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

    public static final String KEY_QQ_REDIRECT_KEY = "weibo.qq.redirect_uri";
    public static final String KEY_SINA_REDIRECT_KEY = "weibo.sina.redirect_uri";
    public static final String WORKS_RECORD_FREQUENCY = "works_record_frequency";
    public static final String WORKS_RECORD_DURATION = "works_record_duration";
    public static final String WORKS_IS_WIRED_HEADSETON = "works_is_wired_headseton";
    public static final String WORKS_RECORD_ACCOMPANY = "works_record_accompany";

    public static final int MAX_QUERY_PAGE_COUNT = 10;
    public static final int KEY_QUERY_COUNT_SMALL = 10;
    public static final int KEY_QUERY_COUNT_MIDDLE = 20;
    public static final int KEY_QUERY_COUNT_LAGE = 45;
    //分辨率参考常量
    public static final float DISP_BASE_DENSITY = 1.5f;
    public static final int DISP_BASE_WIDTH = 480;
    public static final int DISP_BASE_HEIGHT = 800;
    public static final int FLING_MIN_VELOCITX = 100;

    //存储路径参考常量
    //-------------========请注意，手册中的路径会被使用较多，请合理使用，以免遗漏引起程序异常========----------------------
    public static final String PATH_HOME = ".mobile_kala_ok";
    public static final String PATH_PHOTO = "photo";
    public static final String PATH_CACAHE = "cache";
	public static final String PATH_RECORD = "record";
	public static final String PATH_MEDIA = "music";

    public static final String DIRECTORY_SPITE = "/";
    //文件缓存参数
    public static final String PROFILE_PARAMETER = "config.dat";
    public static final String PROFILE_USERINFO = "user_info.dat";
    public static final String FILENAME_MP3_RECOMMEND_SONG_CACHE = "mp3_new_song.dat";
    public static final String FILENAME_SONG_TYPE_CACHE = "mp3_query_all_topic.dat";
    public static final String FILENAME_HOME_WORKS_CACHE = "hot_works.txt";
    public static final String FILENAME_USER_WORKS_LSIT = "user_workslist";
    public static final String FILENAME_MEDIA_DOWNLOAD_CACHE = "media_download_cache.text";
    //图片文件
    public static final String PIC_TEMP_MAIN_FILENAME = "pic_background_main.jpg";
    public static final String PIC_TEMP_ACTIVITY_FILENAME = "pic_background_activity.jpg";
    public static final String PIC_TEMP_HOME_ACTIVITY_FILENAME = "pic_background_home_activity.jpg";
    public static final String PIC_TEMP_GIF_FILENAME = "pic_temp_gif.gif";
    public static final String CAMERA_TMP_FILENAME = "tmp_picture.jpg";
    public static final String HEADIMAGE_TMP_FILENAME = "tmp_head_image.jpg";
    //音乐文件
    public static final String RECORD_NOIZE_FILENAME = "temp_noise.wav";
    public static final String RECORD_TMP_RAWFILE = "tmp_raw.raw";
    public static final String RECORD_TMP_FILENAME = "tmp_record.wav";
    public static final String RECORD_MP3_FILENAME = "tmp_record.mp3";
    public static final String RECORD_MV_FILENAME = "tmp_record.mp4";
    public static final String ACCOMPANY_TEMP_FILENAME = "tep_accompany.wav";
    public static final String MERAGE_TEMP_FILENAME = "temp_merage.wav";
    public static final String REVERB_TEMP_FILENAME = "temp_reverb.wav";

    public static final String FILENAME_WORKS_MV_NEW = "works_mv_new";//新作品列表
    public static final String FILENAME_WORKS_MV_HOT = "works_mv_hot";//热点作品列表

    public static final String FILENAME_WORKS_ONLY_DAY = "works_only_day";//原创日榜
    public static final String FILENAME_WORKS_ONLY_WEEK = "works_only_week";//原创周榜
    public static final String FILENAME_WORKS_ONLY_HOT = "works_only_hot";//原创热点

    public static final String FILENAME_WORKS_SEARCH_HOME = "works_only_home_search";//搜索结果
    public static final String FILENAME_WORKS_SUBJECT_HOME = "works_only_home_subject";//主题DIY首页

    public static final String FILENAME_PERSONAL_NEW = "personal_new";//个人新作品
    public static final String FILENAME_PERSONAL_HOT = "personal_hot";//个人被热捧作品
    public static final String FILENAME_PERSONAL_FLOWERS = "personal_flowers";//个人鲜花排行榜

    public static final String FILENAME_WORKS_WEEK_HOT = "works_week_hot";//原创热点
    public static final String FILENAME_WORKS_WEEK_NEW = "works_week_new";//新作品列表

    public static final String HOT_OR_NEW_MV = "hot_or_new_mv";
    public static final String DETAIL_LIST_MV = "detail_list_mv";

    public static final String PATTERN_DETAIL_MV = "pattern_detail_mv";

    public static final String KALAXIU_NEW_WORK = "new_on_week";
    public static final String KALAXIU_HOT_WORK = "hot_on_week";

	public static final String STAR_OF_MV = "star_of_mv";

    //通过bundle传送
    public static final String KEY_ACTIVITY_BACKGROUND = "activity_background";
    public static final String KEY_ACTIVITY_GIF_CODE = "activity_gif_code";
    public static final String KEY_ACTIVITY_NEWYEAR_BLESS = "activity_newyear_bless";
    public static final String KEY_ACTIVITY_TIMER = "activity_timer";
    public static final String KEY_HOME_ACTIVITY_BUTTON = "activity_button";
    public static final String KEY_SONG_SINGER_NAME = "song_singer_name";
    public static final String KEY_SONG_MEDIA_NAME = "song_media_name";
    public static final String KEY_SONG_MEDIA_CODE = "song_media_code";
    public static final String KEY_SONG_DOWNLOAD_PERCENT = "song_download_percent";
    public static final String KEY_SONG_DOWNLOAD_STATUS = "song_download_status";
    public static final String KEY_SONG_THUMB_URL = "song_thumb_url";
    public static final String KEY_SONG_SIGNLE_URL = "song_single_url";
    public static final String KEY_SONG_STROE_URL = "song_stroe_url";
    public static final String KEY_SONG_WORDS_URL = "song_words_url";
    public static final String KEY_SONG_FEE_VALUE = "song_free_value";
    public static final String KEY_SINGER_TYPE = "key_singer_type";
    public static final String KEY_SINGER_TITLE = "key_singer_title";

    //通过Intent Bundle传递
    public static final String KEY_USER_BIND_PHONE = "user_bind_phone";
    public static final String KEY_USER_NICKNAME = "key_user_nickname";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_NAME_USER_PROVINCE = "user_province";
    public static final String KEY_NAME_SESSION_KEY = "session_key";
    public static final String KEY_NAME_VIDEO_FILE = "key_video_file";
    public static final String KEY_NAME_CLASS_NAME = "class_name";
    public static final String KEY_NAME_PICTURE_TYPE = "pickture_type";
    public static final String KEY_NAME_RECORD_TYPE = "key_record_type";
    public static final String KEY_NAME_LOGIN_ID = "user_id";
    public static final String KEY_NAME_LOGIN_NAME = "login_name";
    public static final String KEY_NAME_NET_MOBILE = "net_mobile";
    public static final String KEY_LOADING_PAGE = "loading";
    public static final String KEY_NAME_LOGIN_PASSWORD = "login_password";
    public static final String KEY_NAME_ACCOUNT_TYPE = "account_type";
    public static final String KEY_NAME_IS_CRBT_CONTINUE = "is_crbt_continue";
    public static final String KEY_NAME_CRBT_CONTINUE_PHONE = "crbt_continue_phone";


    public static final String XMPP_PASSWORD = "xmpp_password";
    public static final String LOGIN_SYS_NAME = "user_name";
    public static final String SEX_FEMALE = "f";
    public static final String SEX_MALE = "m";
    public static final String KEY_FLOWER_EXCHANGE_VALUE = "flower_exchange_count";

    public static final int VALUE_RECORD_TYPE_AUDIO = 0;
    public static final int VALUE_RECORD_TYPE_VIDEO = 1;

    public static final String VALUE_RECORD_TYPE_ACTIVITY = "activity";
    public static final String VALUE_RECORD_TYPE_NORMAL = "normal";
    public static final String VALUE_ACTIVITY_TRUE = "activity_true";
    public static final String VALUE_ACTIVITY_FALSE = "activity_false";
    /**
     * Three states of a delete mode, declared in this order, so their ordinal values are 0, 1 and
     * 2.
     */
    public enum Enum_delete_status {Status_browse, Status_ready_delete, Status_delete}

    //缓存请求命令
    public static final int SYNC_RECOMMEND_SONG_LIST = 1;
    public static final int SYNC_ALL_TOPIC_TEXT = 2;
    public static final int SYNC_TOPIC_SONG_CODE = 3;
    public static final int SYNC_ALL_SINGER = 4;
    public static final int SYNC_ALL_SONG = 5;
    //获取数据状态常量
    public static final int FILE_CHACHE_SUCCESS = 210;
    public static final String SY_ALL_TOPIC = "topic";
    public static final String SY_ALL_SINGER = "player";
    public static final String SY_ALL_SONG = "song";

    public static final String DOMOA_PUBLISHER_ID = "YOUR_DOMOB_PUBLISHER_ID";
    public static final String DOMOA_PPID = "YOUR_DOMOB_PPID";

    //MP3 LISTS
    public static final String MP3_NEW_SONG = "mp3_new_song";
    public static final String MEDIA_SPEED_CODE = "hight";

    //HOME_SCROLL_MESSAGE

    public static final String HOME_SCROLL_MESSAGE_POSITION="home_position";
    public static final String KEY_SONG_BASE_CODE = "000100000001";

    //搜索页面主界面用的
    public static final String MEDIA_FORMAT_MP3 = "mp3";
    public static final String MEDIA_FORMAT_MV = "mv";
    public static final String SEARCH_TYPE_ALL = "all";
    public static final String SINGER_TYPE_ALL = "all";
    public static final String SINGER_TYPE_MALE = "male";
    public static final String SINGER_TYPE_FEMALE = "female";
    public static final String SINGER_TYPE_GROUP = "group";
    //推荐歌曲页面
    public static final int MUSIC_SONG_INFO_TYPE = 0;
    public static final int MUSIC_SINGER_INFO_TYPE = 1;

    //关注歌曲后
    public static final String BRIEF_SONG_TYPE_ALL = "all";
    public static final String BRIEF_SONG_TYPE_TOPIC = "topic";//专辑
    public static final String BRIEF_SONG_TYPE_SINGER = "singer";//歌手
    public static final String BRIEF_SONG_TYPE_SONG = "song";//歌曲

    //获取应用存储主目录
    public static String getStorageHomeDir() {
        File file;
        // The home directory goes under the public Music directory when external storage is
        // mounted, and no home directory is given otherwise. The choice is made again on every call,
        // so the path can differ if the mount state changes between calls.
        if (externalMemoryAvailable()) {
            // The public Music directory is used whether or not it exists yet. Only the home
            // folder below it is created here.
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        } else {
            file = null;
        }
        if (file == null) return "";
        // The Music path and PATH_HOME are joined into the root that every other path getter
        // builds on.
        String ret = String.format("/%s/%s", file.getAbsolutePath(), PATH_HOME);
        // The folder is created only when it is missing, so repeated calls leave an existing
        // folder untouched. The path is returned whether or not mkdir succeeds.
        if (!new File(ret).exists()) {
            File file1 = new File(ret);
            file1.mkdir();
        }
        return ret;
    }

    /**
     * 获取相册目录
     * @return
     */
    public static String getPhotoDir() {
        // The root is "" exactly when storage is unmounted, so the length check turns that case
        // into a "" result instead of a relative path like "/photo".
        String dir = getStorageHomeDir();
        if (dir.length() <= 0) {
            return "";
        } else {
            String ret = String.format("%s/%s", dir, PATH_PHOTO);
            File dest = new File(ret);
            // File.mkdir creates only the last level of the path. It works here because
            // getStorageHomeDir has just created the home folder.
            if (!dest.exists()) dest.mkdir();
            return ret;
        }
    }

    /**
     * 获取音乐目录
     * @return
     */
    public static String getMusicDir(){
    	String dir = getStorageHomeDir();
    	  if (dir.length() <= 0) {
              return "";
          } 
    	  else {
            // The home folder is checked again before the subfolder is made, because mkdir cannot
            // create a folder whose parent is missing.
            File f = new File(dir);
            if (!f.exists()) f.mkdir();
            // With root R the result is R/music, which is also created if absent.
            String ret = String.format("%s/%s", dir, PATH_MEDIA);
            File f1 = new File(ret);
            if(!f1.exists()) f1.mkdir();
            return ret;
        }
    }


    /**
     * 获取录音目录
     * @return
     */
    public static String getRecordDir() {
        String dir = getStorageHomeDir();
        if (dir.length() <= 0) {
            return "";
        } else {
            File f = new File(dir);
            if (!f.exists()) f.mkdir();
            // With root R the result is R/record. All recording-related file getters below place
            // their files here.
            String ret = String.format("%s/%s", dir, PATH_RECORD);
            File f1 = new File(ret);
            if(!f1.exists()) f1.mkdir();
            return ret;

        }
    }
   /**
    * 获取微聊录音的临时文件路径
    */
    public static String getChatRecordTmpfile(){
    	// Unlike the other file getters, this returns null rather than "" when no record folder is
    	// available, so callers must test for null.
    	String dir = getRecordDir();
    	String filename = null;
    	if(dir!=null&&dir.length()!=0){
    		// The name is fixed, so each call returns the same path and a new recording replaces
    		// the previous temporary one.
    		filename =String.format("%s/%s", dir, "tempChat.amr");
    	}
    	return filename;
    }
    /**
     * 获取微聊新的录音文件路径
     *
     */
    public static String getChatNewRecordFile(){
    	// Like getChatRecordTmpfile, this returns null when storage is unavailable.
    	String dir = getRecordDir();
    	String fileName = null;
    	if(dir!=null&&dir.length()!=0){
    		StringBuilder sb = new StringBuilder(dir);
    		sb.append("/");
    		// The current time in milliseconds makes the name, for example R/record/<millis>.amr.
    		// Two calls in the same millisecond therefore produce the same path.
    		sb.append(System.currentTimeMillis());
    		sb.append(".amr");
    		fileName = sb.toString();
    	}
    	return fileName;
    }
    /**
     * 获取录音文件临时路径
     *
     * @return 返回录音文件临时路径
     */
    public static String getRecordTmpfilename() {
        // Only the folder is created, never the file. The returned path may name a file that does
        // not exist yet, and the caller is expected to write it.
        String dir = getRecordDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.RECORD_TMP_FILENAME);
        }
        return ret;
    }

    /**
     * 获取MP3文件存放路径
     *
     * @return 返回MP3文件存放路径
     */
    public static String getRecordMp3filename() {
        // Same folder as the WAV path but a different fixed name, so the WAV and MP3 temporaries
        // of one recording sit side by side.
        String dir = getRecordDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.RECORD_MP3_FILENAME);
        }
        return ret;
    }

    /**
     * 获取视频录制文件存放路径
     *
     * @return 返回视频录制文件存放路径
     */
    public static String getRecordVideofilename() {
        // The video temporary goes into the record folder too, so each new recording overwrites
        // the previous tmp_record.mp4.
        String dir = getRecordDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.RECORD_MV_FILENAME);
        }
        return ret;
    }

    /**
     * 获取伴奏临时文件存放路径
     *
     * @return 返回伴奏临时文件存放路径
     */
    public static String getAccompanyfilename() {
        // The accompaniment, merge, reverb and noise temporaries each have their own fixed name in
        // the record folder. Running those steps in sequence does not overwrite another step's
        // output.
        String dir = getRecordDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.ACCOMPANY_TEMP_FILENAME);
        }
        return ret;
    }

    /**
     * 获取混合音频文件存放路径
     *
     * @return 返回混合音频文件存放路径
     */
    public static String getMergeTempfilename() {
        String dir = getRecordDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.MERAGE_TEMP_FILENAME);
        }
        return ret;
    }
    /**
     * 获取混响文件存放路径
     *
     * @return 返回混响文件存放路径
     */
    public static String getReverbTempfilename(){
    	// An empty record folder path leaves ret as "", the same empty result the other non-chat
    	// getters give.
    	String dir = getRecordDir();
    	String ret = "";
    	if(dir!=null&&dir.length()!=0){
    		ret = String.format("%s/%s", dir, HomeConstant.REVERB_TEMP_FILENAME);
    	}
    	return ret ;
    }
    /**
     * 获取降噪文件存放路径
     *
     * @return 返回降噪文件存放路径
     */
    public static String getNoiseTempFilename(){
    	// The noise temporary is resolved like the reverb one, using its own fixed name.
    	String dir = getRecordDir();
    	String ret = "";
    	if(dir!=null&&dir.length()!=0){
    		ret = String.format("%s/%s", dir, HomeConstant.RECORD_NOIZE_FILENAME);
    	}
    	return ret;
    }
    /**
     * 获取主界面背景文件存放路径
     *
     * @return 返回主界面背景文件存放路径
     */
    public static String getMainBackgroundFile() {
        // Each image getter goes through getPhotoDir, so calling any of them creates the photo
        // folder as a side effect.
        String dir = getPhotoDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.PIC_TEMP_MAIN_FILENAME);
        }
        return ret;
    }

    /**
     * 获取活动背景文件存放路径
     *
     * @return 返回活动背景文件存放路径
     */
    public static String getActivityBackgroundFile() {
        // This and the home-activity variant differ only in the fixed file name, so the two
        // backgrounds are stored separately.
        String dir = getPhotoDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.PIC_TEMP_ACTIVITY_FILENAME);
        }
        return ret;
    }
    /**
     * 获取首页活动背景文件存放路径
     *
     * @return 返回首页活动背景文件存放路径
     */
    public static String getHomeActivityBackgroundFile() {
        String dir = getPhotoDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.PIC_TEMP_HOME_ACTIVITY_FILENAME);
        }
        return ret;
    }

    /**
     * 获取gif文件存放路径
     *
     * @return 返回gif文件存放路径
     */
    public static String getTempGifFile() {
        // There is a single GIF temporary, so a later GIF saved here replaces the earlier one.
        String dir = getPhotoDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.PIC_TEMP_GIF_FILENAME);
        }
        return ret;
    }

    /**
     * 获取相机照片存放路径
     *
     * @return 返回相机照片存放路径
     */
    public static String getCameraTmpfilename() {
        // The camera capture and the head image have separate fixed names. Taking a photo
        // therefore does not overwrite the saved head image.
        String dir = getPhotoDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.CAMERA_TMP_FILENAME);
        }
        return ret;
    }
    /**
     * 获取头像存放路径
     *
     * @return 返回头像存放路径
     */
    public static String getHeadImagefilename() {
        String dir = getPhotoDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.HEADIMAGE_TMP_FILENAME);
        }
        return ret;
    }

    /**
     * 获取缓存目录
     *
     * @return 返回缓存目录
     */
    public static String getCacheDir() {
        // The cache folder is created here directly, after the root call, so its parent already
        // exists when mkdir runs.
        String dir = getStorageHomeDir();
        String ret = "";
        if (dir != null && dir.length() != 0) {
            ret = String.format("%s/%s", dir, HomeConstant.PATH_CACAHE);
            if (!new File(ret).exists()) {
                File f = new File(ret);
                f.mkdir();
            }
        }
        return ret;
    }

    /**
     * 外部存储是否已挂载
     * @return
     */
    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts as available. A read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // returns false, so paths fall back to "" and sizes to -1 in that case too.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取手机内部剩余存储空间
     *
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        // This measures the data partition, which getAvailableMemorySize falls back to when
        // external storage is unmounted.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The block size and block count are stored as long before multiplying, so large
        // partitions do not overflow int. For example, 100000 free blocks of 4096 bytes give
        // 409600000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * 获取手机内部总的存储空间
     *
     * @return
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // The total uses all blocks, including reserved ones, so it is never less than the
        // available figure for the same partition.
        return totalBlocks * blockSize;
    }

    /**
     * 获取SDCARD剩余存储空间
     *
     * @return
     */
    public static long getAvailableExternalMemorySize() {
        // The mount state is checked again here, so this getter can also be called directly.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // The int -1 is widened to long -1.
            return HomeConstant.ERROR;
        }
    }

    /**
     * 获取SDCARD总的存储空间
     *
     * @return
     */
    public static long getTotalExternalMemorySize() {
        // This has the same mount guard and -1 result as the available-space getter, but counts
        // all blocks.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return HomeConstant.ERROR;
        }
    }

    /**
     * 获取可用的总的存储空间
     *
     * @return
     */
    public static long getAvailableMemorySize() {
        // Measures external storage when it is mounted, otherwise the data directory.
        if (externalMemoryAvailable()) {
            // The mount state is checked once here and again inside the callee. If storage is
            // removed between the two checks, the result can be -1.
            return getAvailableExternalMemorySize();
        } else {
            return getAvailableInternalMemorySize();
        }
    }

    //返回缓存数据请求命令
    public static int getSyncCommandFromHttp(int command) {
        // Any code not listed leaves ret at 0, so callers see an unmatched code as 0.
        int ret = 0;
        switch (command) {
            case 15:
                ret = HomeConstant.SYNC_RECOMMEND_SONG_LIST; //1
                break;
            case 36:
                ret = HomeConstant.SYNC_ALL_TOPIC_TEXT;   //2
                break;
            case 64:
                ret = HomeConstant.SYNC_TOPIC_SONG_CODE;   //3
                break;
            case 63:
                ret = HomeConstant.SYNC_ALL_SINGER;   //4
                break;
            case 62:
                ret = HomeConstant.SYNC_ALL_SONG;   //5
                break;
        }
        return ret;
    }

    //解析返回的状态标志位
    public static String getHeaderCommandText(Header[] headers) {
        // The result is "" when headers is null or no header matches, and that "" is then passed
        // on to loadCommandStamp by getHeaderCommandStamp.
        String time_s = "";
        if (headers == null) return time_s;
        // 得到HTTP响应的Header数据，取最后一个匹配项
        for (Header header : headers) {
            // Null entries are skipped. The name is compared ignoring case, so "command-timestamp"
            // matches as well.
            if (header == null) continue;
            String name = header.getName();
            String value = header.getValue();
            if ("Command-Timestamp".equalsIgnoreCase(name)) {
                time_s = value;
            }
        }
        return time_s;
    }

    /**
     * The timestamp header text is handed to the home model's loadCommandStamp, and the map it
     * returns is looked up by command. The result is 0 when headers is null or the command has no
     * entry.
     */
    public static int getHeaderCommandStamp(Context context, int command, Header[] headers) {
        int ret = 0;
        if(headers == null) return ret;
        String time_s = HomeConstant.getHeaderCommandText(headers);
        HashMap<Integer, Integer> hash_header = Home.getInstance(context).getHomeModel().loadCommandStamp(time_s);
        // The containsKey guard keeps an absent command at 0 instead of unboxing a missing value.
        if (hash_header.containsKey(command)) {
            ret = hash_header.get(command);
        }
        return ret;
    }


}
