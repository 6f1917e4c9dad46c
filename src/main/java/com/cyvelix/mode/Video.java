/*
 * Holds one server reply as plain string fields: phone and product data, order status, video size
 * and length, and app-update details such as version, download address and update message.
 * VideoResolver fills it from the first object of a parsed JSON reply, so a field can be null when
 * the reply lacks that key, despite the empty-string defaults. Being Serializable, an instance can
 * be written and read back with Java serialization.
 */
package com.cyvelix.mode;

import java.io.Serializable;

public class Video implements Serializable{

	/**
	 * The empty-string defaults only last until the constructor runs, which overwrites every field
	 * except isNeedWapApn with whatever it is given, null included.
	 */
	private String phoneNum="";
	private String playUrl="";
	private String pName="";
	private String login="";
	private String pCode="";
	private String costSize="";
	private String order="";
	private String order_result="";
	private String description="";
	private String result="";
	private String videosize="";
	private String videotime="";
	private String version="";
	private String downloadurl="";
	private String updateinfo="";
	/**
	 * Not a constructor argument, so it stays empty unless setIsNeedWapApn is called after
	 * construction, as VideoResolver does.
	 */
	private String isNeedWapApn="";
	private String needUpdate="";
	
	
	/**
	 * All sixteen parameters are Strings, so callers must keep this exact order; swapping two,
	 * such as version and downloadurl, still compiles and silently stores values in the wrong
	 * fields.
	 */
	public Video(String phoneNum, String playUrl, String pName, String login,
			String pCode, String costSize, String order, String order_result,
			String description, String result,String videosize,String videotime,
			String version,String downloadurl,String updateinfo,String needUpdate) {
		super();
		this.phoneNum = phoneNum;
		this.playUrl = playUrl;
		this.pName = pName;
		this.login = login;
		this.pCode = pCode;
		this.costSize = costSize;
		this.order = order;
		this.order_result = order_result;
		this.description = description;
		this.result = result;
		this.version = version;
		this.downloadurl = downloadurl;
		this.updateinfo=updateinfo;
		// Going through the setters has the same effect as direct assignment, because each setter
		// only stores its argument.
		this.setVideosize(videosize);
		this.setVideotime(videotime);
		this.needUpdate=needUpdate;
	}
	
	
	
	public String getNeedUpdate() {
		return needUpdate;
	}



	public void setNeedUpdate(String needUpdate) {
		this.needUpdate = needUpdate;
	}



	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getpCode() {
		return pCode;
	}
	public void setpCode(String pCode) {
		this.pCode = pCode;
	}
	public String getCostSize() {
		return costSize;
	}
	public void setCostSize(String costSize) {
		this.costSize = costSize;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getOrder_result() {
		return order_result;
	}
	public void setOrder_result(String order_result) {
		this.order_result = order_result;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}



	public void setVideosize(String videosize) {
		this.videosize = videosize;
	}



	public String getVideosize() {
		return videosize;
	}



	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}



	public String getVideotime() {
		return videotime;
	}



	public void setUpdateinfo(String updateinfo) {
		this.updateinfo = updateinfo;
	}



	public String getUpdateinfo() {
		return updateinfo;
	}



	public String getIsNeedWapApn() {
		return isNeedWapApn;
	}



	public void setIsNeedWapApn(String isNeedWapApn) {
		this.isNeedWapApn = isNeedWapApn;
	}
	
	
	

}
