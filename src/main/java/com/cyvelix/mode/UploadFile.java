/*
 * Tracks one uploaded video, both its local transfer progress and its server-side details: id,
 * review status, duration, cover address, upload time and play address. getRate, getStime,
 * getSsize and getUploadTime derive display text from the raw fields, and getUploadTime also
 * rewrites the stored uploadTime.
 */
package com.cyvelix.mode;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UploadFile
{
	/**
	 * Stored as long but set only through int setters, so both stay within int range.
	 */
	private long size,uploadedSize;
	private String tag,info,name,path;
	/**
	 * True from construction, unlike isLock, which starts false.
	 */
	private boolean isUploading=true;
	private String imgUrl;
	private String title;
	private String time;//视频时长
	private int videoId;//视频ID
	private String videoStatus;//视频审核状态
	private String uploadTime;
	private String playUrl;
	private int position;
	private Bitmap previewImg;
	private boolean isLock=false;
	/**
	 * Both stay at -1 until their setters are called.
	 */
	private int DBid=-1;
	private int color=-1;
	/**
	 * Default failure text, kept until setFailInfo replaces it.
	 */
	private String failInfo="审核未通过";
	public UploadFile()
	{
	}
	public UploadFile(String status,String imgurl,String time,int videoId,String uptime,String title,String playUrl)
	{
		this.videoStatus=status;
		this.videoId=videoId;
		this.time=time;
		this.imgUrl=imgurl;
		this.uploadTime=uptime;
		this.title=title;
		this.playUrl=playUrl;
	}
	
	/**
	 * Integer percentage computed in long arithmetic, so 512 of 2048 gives 25. A size of 0 returns
	 * 0 instead of dividing by zero.
	 */
	public int getRate()
	{
		return size==0?0:(int)((uploadedSize*100)/size);
	}
	
	public String getStime()
	{
		// Text already starting with "00:" is passed through; anything else must be whole seconds,
		// so "125" becomes "00:02:05". The UTC zone keeps the device time zone from shifting the
		// formatted minutes.
		if(time.startsWith("00:"))return time;
		int timei = Integer.parseInt(time);
		SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "00:"+fmt.format(timei*1000);
	}
	
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getPath()
	{
		return path;
	}
	public void setPath(String path)
	{
		this.path = path;
	}
	public long getSize()
	{
		return size;
	}
	public void setSize(int size)
	{
		this.size = size;
	}
	public String getSsize()
	{
		// Divides by 1024 twice and keeps two decimals, so 1572864 becomes "1.50M".
		return String.format("%.2fM", size/1024f/1024f);
	}
	public long getUploadedSize()
	{
		return this.uploadedSize;
	}
	public void setUploadedSize(int uploadedSize)
	{
		this.uploadedSize = uploadedSize;
	}
	public Bitmap getPreviewImg()
	{
		return previewImg;
	}
	public void setPreviewImg(Bitmap previewImg)
	{
		this.previewImg = previewImg;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public void setInfo(String info)
	{
		this.info = info;
	}
	public String getInfo()
	{
		return info;
	}
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	public String getTag()
	{
		return tag;
	}
	public void setUploading(boolean isUploading)
	{
		this.isUploading = isUploading;
	}
	public boolean isUploading()
	{
		return isUploading;
	}
	
	public void setTime(String time)
	{
		this.time = time;
	}
	public String getTime()
	{
		return time;
	}
	public void setVideoStatus(String videoStatus)
	{
		this.videoStatus = videoStatus;
	}
	public String getVideoStatus()
	{
		return videoStatus;
	}
	public void setVideoId(int videoId)
	{
		this.videoId = videoId;
	}
	public int getVideoId()
	{
		return videoId;
	}
	public void setUploadTime(String uploadTime)
	{
		this.uploadTime = uploadTime;
	} 
	public String getUploadTime()
	{
		try
		{
			// Parses the leading year-month-day part and writes it back in the same pattern.
			// Trailing text after the date is dropped and single-digit fields gain a leading zero.
			// On ParseException or any other throwable the field keeps its previous value.
			try
			{
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
				Date d=sdf.parse(uploadTime);
				uploadTime= sdf.format(d);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		} catch (Throwable e2)
		{
		}
		return uploadTime;
	}
	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}
	public String getImgUrl()
	{
		return imgUrl;
	}
	public void setPlayUrl(String playUrl)
	{
		this.playUrl = playUrl;
	}
	public String getPlayUrl()
	{
		return playUrl;
	}
	public void setPosition(int position)
	{
		this.position = position;
	}
	public int getPosition()
	{
		return position;
	}
	public void setDBid(int dBid)
	{
		DBid = dBid;
	}
	public int getDBid()
	{
		return DBid;
	}
	public void setColor(int color)
	{
		this.color = color;
	}
	public int getColor()
	{
		return color;
	}
	public void setFailInfo(String failInfo)
	{
		this.failInfo = failInfo;
	}
	public String getFailInfo()
	{
		return failInfo;
	}
	public void setLock(boolean isLock)
	{
		this.isLock = isLock;
	}
	public boolean isLock()
	{
		return isLock;
	}
}
