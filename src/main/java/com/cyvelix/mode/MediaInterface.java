/*
 * Serializable record for one media item, built by MediaResolver from a parsed map and carrying
 * its addresses, counts, download progress and cached bitmaps. The time getters turn a stored
 * seconds string into an hours:minutes:seconds text via getTimeString, and getPuttime adds a
 * publish-time prefix unless one is present or the channel is "share". getMediaIcon starts a
 * RefreshIcon for this object at most once and returns whatever bitmap is cached; noLoadIcon, set
 * true by both constructors, gates that single start.
 */
package com.cyvelix.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvelix.download.HttpDownloader;
import com.cyvelix.tv.LoadIconListener;
import com.cyvelix.util.RefreshIcon;

import java.io.Serializable;

public class MediaInterface implements Serializable
{
	private static final String TIME_FORMAT = "%02d:%02d:%02d";
	private static final long serialVersionUID = -6919461457497580385L;
	private String puttime;
	// 搜索标志
	private int searchflag;
	// 播放次数
	private int playnum;
	// ID
	private int id;

	private String flag= null;
	
	private String lable="";
	// 是否正在下载
	private boolean isDowning;

	// 标题
	private String title;

	// 播放地址
	private String playUrl;

	// 下载地址
	private String downloadUrl;

	// 时长
	private String timeLength;

	// 缩略图地址
	private String iconPath;

	// 大图地址
	private String bimagePath;

	// 视频类型
	private String videotype;

	// 频道
	private String channel;

	// 保存大图
	private Bitmap bitmap;

	private Bitmap Adbitmap;

	private String countInfo;

	private HttpDownloader downloader;
	
	// 己经下载的大小
	private int downloaded;

	// 文件的大小
	private int filesize;

	// 当前播放的文件路径
	private String playFilePath;

	public MediaInterface()
	{
		super();
		puttime = "";
		playnum = 0;
		searchflag = 0;
		flag = null;
		lable= "";
		noLoadIcon = true;
	}

	/**
	 * Fills every display field; puttime is reset to "" and then overwritten with the argument,
	 * and the downloader starts as null.
	 */
	public MediaInterface(int id, String title, String palyUrl, String downloadUrl, String timeLength, String iconPath,
			String bimaPath, String videoType, String channel, String puttime, String info)
	{
		super();
		this.puttime = "";
		playnum = 0;
		searchflag = 0;
		flag = null;
		lable = "";
		this.id = id;
		this.title = title;
		this.playUrl = palyUrl;
		this.downloadUrl = downloadUrl;
		this.timeLength = timeLength;
		this.iconPath = iconPath;
		this.bimagePath = bimaPath;
		this.videotype = videoType;
		this.channel = channel;
		this.puttime = puttime;
		this.downloader = null;
		this.countInfo = info;
		noLoadIcon = true;
	}

	public String getCountInfo()
	{
		return countInfo;
	}

	public void setCountInfo(String countInfo)
	{
		this.countInfo = countInfo;
	}

	public String getFlag(){
		return flag;
	}
	
	public void setFlag(String flag){
		this.flag =flag;
	}
	
	public int getSearchflag(){
		return searchflag;
	}
	
	public void setSearchflag(int searchflag)
	{
		this.searchflag= searchflag;
	}
	
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}


	public boolean getIsDowning()
	{
		return isDowning;
	}
	
	public void setIsDowning(boolean flag)
	{
		this.isDowning =flag;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getPlayUrl()
	{
		return playUrl;
	}

	public void setPlayUrl(String playUrl)
	{
		this.playUrl = playUrl;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	// 将秒数转换为 时:分:秒

	public static String getTimeString(int seconds)
	{
		String str = null;
		if (seconds < 0)
		{
			str = String.format("--:--:--");
		} else
		{
			// mm holds whole hours, hh leftover minutes and ss leftover seconds, so 3725 gives 1,
			// 2 and 5, formatted as "01:02:05"; a negative input yields "--:--:--" instead.
			int mm = (seconds / 60) / 60;
			int hh = (seconds / 60) % 60;
			int ss = (seconds) % 60;
			str = String.format(TIME_FORMAT, mm, hh, ss);
		}
		return str;
	}

	public String getTimeLength()
	{
		// A value already containing the duration label is returned as is, while a null field or
		// the literal text "null" falls through to the zero duration. Any other value must parse
		// as an integer, otherwise Integer.valueOf throws NumberFormatException.
		if (timeLength != null)
		{
			if (timeLength.contains("时长"))
			{
				return timeLength;
			} else
			{
				if (!timeLength.equals("null"))
				{
					int time = Integer.valueOf(timeLength);
					return "时长：" + getTimeString(time);
				}
			}
		}
		return "时长：00:00:00";
	}

	public String getTimeLengthString()
	{
		// Same decision path as getTimeLength but without the label prefix for numeric values, so
		// "90" gives "00:01:30".
		if (timeLength != null)
		{
			if (timeLength.contains("时长"))
			{
				return timeLength;
			} else
			{
				if (!timeLength.equals("null"))
				{
					int time = Integer.valueOf(timeLength);
					return getTimeString(time);
				}
			}
		}
		return "00:00:00";
	}

	public String getTimeLengthStr()
	{
		// Unlike the two getters above, there is no null or "null" check, so the field must hold a
		// plain integer string.
		int time = Integer.valueOf(timeLength);
		return "时长：" + getTimeString(time);
	}

	public void setTimeLength(String timeLength)
	{
		this.timeLength = timeLength;
	}

	public String getIconPath()
	{
		return iconPath;
	}

	public void setIconPath(String iconPath)
	{
		this.iconPath = iconPath;
	}

	public String getbimagePath()
	{
		return bimagePath;
	}

	public void setbimagePath(String bimaPath)
	{
		this.bimagePath = bimaPath;
	}

	public String getVideotype()
	{
		return videotype;
	}

	public void setVideotype(String videotype)
	{
		this.videotype = videotype;
	}

	public String getChannel()
	{
		return channel;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public String getPuttime()
	{
		// An empty or null puttime is replaced in the field itself with a default text, so later
		// calls see that stored value.
		if (TextUtils.isEmpty(puttime))
			puttime = "最近";
		// Text already containing the publish-time label is returned unchanged; otherwise channel
		// is dereferenced, so it must be non-null at this point.
		if (puttime.indexOf("发布时间") > -1)
		{
			return puttime;
		} else
		{
			// 分享类别不加前缀
			if (channel.equals("share"))
				return puttime;
			return "发布时间:" + puttime;
		}
	}

	public void setPuttime(String puttime)
	{
		this.puttime = puttime;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap getAdBitmap()
	{
		return Adbitmap;
	}

	public void setAdBitmap(Bitmap bitmap)
	{
		this.Adbitmap = bitmap;
	}

	public int getDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded(int downloaded)
	{
		this.downloaded = downloaded;
	}

	public HttpDownloader getHttpDownloader()
	{
		return downloader;
	}

	public void setHttpDownloader(HttpDownloader downloader)
	{
		this.downloader = downloader;
	}

	public int getFilesize()
	{
		return filesize;
	}

	public void setFilesize(int filesize)
	{
		this.filesize = filesize;
	}

	public int getPlaynum()
	{
		return playnum;
	}
	
	public void setPlaynum(int playnum)
	{
		this.playnum=playnum;
	}
	public String getPlayFilePath()
	{
		return playFilePath;
	}

	public void setPlayFilePath(String playFilePath)
	{
		this.playFilePath = playFilePath;
	}

	/**
	 * Set true only by the constructors; once getMediaIcon clears it, this object does not request
	 * its icon again.
	 */
	private boolean noLoadIcon;

	/**
	 * Returns the cached bitmap, which may be null; the first call made while no bitmap is cached
	 * clears noLoadIcon before starting the RefreshIcon, so later calls start no second one even
	 * while the bitmap is still null.
	 */
	public Bitmap getMediaIcon(Context context, LoadIconListener listener)
	{
		if (bitmap == null && noLoadIcon)
		{
			noLoadIcon = false;
			RefreshIcon icon = new RefreshIcon(context, this, listener);
			icon.start();
		}
		return bitmap;
	}
	
	private String score;
	
	public void setScore(String score)
	{
		this.score = score;
	}
	
	public String getScore()
	{
		return score;
	}
	public String getLable()
	{
		return lable;
	}
	
	public void setLable(String lable)
	{
		this.lable=lable;
	}
}
