/*
 * Holds the result of an order check for a video: order flag, status, play address, package text
 * and plan text, all as strings. HASORDER and HASLOGIN name the constant strings "yes" and
 * "login".
 */
package com.cyvelix.mode;

import java.io.Serializable;

public class OrderVideo implements Serializable
{
	
	private String isorder ="";//订购标志
	private String status="";//订购状态
	private String playurl="";//播放地址
	private String products="";//套餐信息
	private String planinfo="";//订购方案
	
	public static final String HASORDER = "yes";//已订购
	
	public static final String HASLOGIN = "login";//未登录
	/**
	 * 获取视频的相关信息
	 * @param idorder 订购标志
	 * @param status 订购状态
	 * @param playurl 播放地址
	 * @param products 套餐信息
	 * @param planinfo 订购方案
	 */
	public OrderVideo(String idorder , String status ,String playurl , String products,String planinfo)
	{
		// The "" field defaults are overwritten here, so any argument passed as null stays null;
		// planinfo goes through its setter, which stores it unchanged.
		this.isorder = idorder;
		this.status = status;
		this.playurl = playurl;
		this.products = products;
		this.setPlaninfo(planinfo);
	}
	
	public String getisorder()
	{
		return isorder;
	}
	
	public void setisorder(String idorder)
	{
		this.isorder = idorder;
	}
	public String getstatus()
	{
		return status;
	}
	
	public void setstatus(String status)
	{
		this.status = status;
	}
	public String getplayurl()
	{
		return playurl;
	}
	
	public void setplayurl(String playurl)
	{
		this.playurl = playurl;
	}
	
	public String getproducts()
	{
		return products;
	}
	
	public void setproducts(String products)
	{
		this.products = products;
	}
	public String getPlaninfo()
	{
		return planinfo;
	}

	public void setPlaninfo(String planinfo)
	{
		this.planinfo = planinfo;
	}

	
	
}
