/*
 * Login request fields: login name, password, version code, the user's province and a string login
 * type.
 */
package com.torrono.imusic.kalaok.comm;

/***
 * Http登录(平台认证)接口用户数据库处理数据,客户端最新版本等(含Http认证)接口IsShowVipInfo接口参数 
 ****/
public class LoginRequestPackage
{
	public String m_login_name;
	public String m_login_pwd;
	public String m_version_code;
	public String m_user_province; // 用户省份
	public String m_login_type; // 0:普通用户；1：VIP用户
}
