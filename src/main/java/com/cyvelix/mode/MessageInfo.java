/*
 * Holds one message as Gson fills it and derives what the list shows from it: the read and expired
 * flags, a short time label and an icon chosen by type. Only mesflag can be changed after reading.
 */
package com.cyvelix.mode;

import com.cyvelix.tv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One message of the message centre, read with Gson from searchMessageList/searchMessage. The
 * JSON keys are the field names.
 */
public class MessageInfo
{
	private int pmid;//消息id
	private int type;//1 文字, 2 网页, 3 视频
	private int mesflag;//0 未读
	private String title;
	private String url;//网页地址(type 2)
	private String pushtime;//yyyy-MM-dd HH:mm:ss
	private int expired;//1 活动已下线

	public int getPmid()
	{
		return pmid;
	}

	public int getType()
	{
		return type;
	}

	public int getMesflag()
	{
		return mesflag;
	}

	public void setMesflag(int mesflag)
	{
		this.mesflag = mesflag;
	}

	/**
	 * Any nonzero mesflag counts as read; a key missing from the JSON leaves 0, which reads as
	 * unread.
	 */
	public boolean hasMarkRead()
	{
		return mesflag != 0;
	}

	public boolean hasExpired()
	{
		return expired != 0;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public String getPushtime()
	{
		return pushtime;
	}

	/** The push time as "HH:mm" for today, else "yyyy-MM-dd". */
	public String getFormatDate()
	{
		if (pushtime == null)
			return "";
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(pushtime);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// Today is decided by comparing day strings in the default time zone: a pushtime from
			// today at 09:30 gives "09:30", one from an earlier day gives its yyyy-MM-dd part, and
			// text that does not parse comes back unchanged.
			if (day.format(date).equals(day.format(new Date())))
				return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			return day.format(date);
		} catch (ParseException e) {
			return pushtime;
		}
	}

	/** The list icon for the message type. */
	public int getResid()
	{
		// Type 1 and any unknown type fall back to the information icon.
		switch (type) {
		case 2:
			return R.drawable.news;
		case 3:
			return R.drawable.video_play;
		default:
			return R.drawable.information_android;
		}
	}
}
