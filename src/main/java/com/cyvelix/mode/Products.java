/*
 * Plain bean of six strings with getters and setters, filled field by field. Nothing is parsed or
 * checked here, so ptype and pcost stay text and a missing value stays null.
 */
package com.cyvelix.mode;

/**
 * One product (package) offered for a paid video, as read by OrderVideoSecondResolver.
 */
public class Products
{
	private String ptype;//产品类型(数字)
	private String pname;//产品名称
	private String pcost;//资费
	private String pinfo;//说明
	private String isorder;//是否已订购, "yes"
	private String pcode;//产品编码

	public String getPtype()
	{
		return ptype;
	}

	public void setPtype(String ptype)
	{
		this.ptype = ptype;
	}

	public String getPname()
	{
		return pname;
	}

	public void setPname(String pname)
	{
		this.pname = pname;
	}

	public String getPcost()
	{
		return pcost;
	}

	public void setPcost(String pcost)
	{
		this.pcost = pcost;
	}

	public String getPinfo()
	{
		return pinfo;
	}

	public void setPinfo(String pinfo)
	{
		this.pinfo = pinfo;
	}

	public String getIsorder()
	{
		return isorder;
	}

	public void setIsorder(String isorder)
	{
		this.isorder = isorder;
	}

	public String getPcode()
	{
		return pcode;
	}

	public void setPcode(String pcode)
	{
		this.pcode = pcode;
	}
}
