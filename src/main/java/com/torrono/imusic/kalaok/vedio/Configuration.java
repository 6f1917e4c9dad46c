/*
 * Constants identifying the calling channel and device, the device secret, the service base
 * address and a signature-method setting.
 */
package com.torrono.imusic.kalaok.vedio;

public class Configuration {
	public static final String CHANNELID = "YOUR_CHANNEL_ID";
	public static final String DEVICEID = "YOUR_DEVICE_ID";
	public static final String DEVICE_SECRET = "YOUR_DEVICE_SECRET";  //设备密钥
	public static final String BASEURL = "http://open.118100.cn/openapi/services";
	public static final String SIGNATUREMETHOD = "";
}
