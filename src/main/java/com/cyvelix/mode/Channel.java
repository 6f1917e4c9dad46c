/*
 * Plain bean for one channel, with getters and setters for six strings that stay null until set;
 * nothing is checked or converted.
 */
package com.cyvelix.mode;

/**
 * A channel tile: names, icon and the list addresses. The server list (dynamicChannelListServlet)
 * fills it with the setters; the home page uses the four-argument constructor, of which only the
 * name is read anywhere.
 */
public class Channel
{
	private String name;//中文名
	private String nameEn;//英文名(频道参数)
	private String imageUrl;//图标
	private String url;//列表地址
	private String urlVideoType;//按类别的列表地址
	private String videoType2;//二级类别

	public Channel()
	{
	}

	/**
	 * desc, imageRes and flag are not stored, so a tile built here has only its name and every
	 * other getter returns null.
	 */
	public Channel(String name, String desc, int imageRes, int flag)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNameEn()
	{
		return nameEn;
	}

	public void setNameEn(String nameEn)
	{
		this.nameEn = nameEn;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrlVideoType()
	{
		return urlVideoType;
	}

	public void setUrlVideoType(String urlVideoType)
	{
		this.urlVideoType = urlVideoType;
	}

	public String getVideoType2()
	{
		return videoType2;
	}

	public void setVideoType2(String videoType2)
	{
		this.videoType2 = videoType2;
	}
}
