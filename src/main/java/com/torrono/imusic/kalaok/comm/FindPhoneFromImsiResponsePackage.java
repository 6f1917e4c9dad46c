/*
 * IMSI-to-phone lookup response with a result code, a description, a code string and a phone
 * number.
 */
package com.torrono.imusic.kalaok.comm;

/***
 * ImsiToPhone响应包体
 ****/
public class FindPhoneFromImsiResponsePackage
{
	public int result;
	public String desc;
	public String code;
	public String phoneNumber;
}
