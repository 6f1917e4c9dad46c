/*
 * Carries a user's account and profile fields, including login name, password, device ID, and
 * binding and visitor flags. It can be built empty, copied from another instance, or filled from
 * fourteen arguments.
 */
package com.torrono.imusic.kalaok.model;

public class UserInfo {	
    public String m_user_id;
    public String m_user_name;
    public String m_user_pwd;
    public String m_sex;
    public String m_nick_name; 
    public String m_birth_date;
    public String m_local_city;
    public String m_sign_text;
    public String m_logo;				//可能是网址
    public String m_private_dir;				//private dir on sd card
    public String m_telephone;			//用户手机号
    public String m_mobileDevID;
    public int m_isBinding;				//是否已经注册
    public int m_isVisitor;				//是否游客登录
    /**
     * Starts as an empty string rather than null when the no-argument constructor is used.
     */
    public String space_background = "";//个人空间背景墙照片
    
    public UserInfo(){}
    
    /**
     * Copies all fifteen fields from info; the String references are shared, not duplicated. A
     * null info throws NullPointerException on the first read.
     */
    public UserInfo(UserInfo info){
    	this.m_user_id = info.m_user_id;
    	this.m_user_name = info.m_user_name;
    	this.m_user_pwd = info.m_user_pwd;
    	this.m_sex = info.m_sex;
    	this.m_nick_name = info.m_nick_name;
    	this.m_birth_date = info.m_birth_date;
    	this.m_local_city = info.m_local_city;
    	this.m_sign_text = info.m_sign_text;
    	this.m_logo = info.m_logo;
    	this.m_private_dir = info.m_private_dir;
    	this.m_telephone = info.m_telephone;
    	this.m_mobileDevID = info.m_mobileDevID;
    	this.m_isBinding = info.m_isBinding;
    	this.m_isVisitor = info.m_isVisitor;
    	this.space_background = info.space_background;
    }
    
    /**
     * Sets every field except m_mobileDevID, which stays null; space_background takes the passed
     * value, replacing its empty-string default.
     */
    public UserInfo(String user_id, String user_name, String user_pwd, String sex, 
    		String nick_name, String birth_date, String local_city, String sign_text,
    		String logo, String private_dir, String telephone, int isBinding, int isVisitor, String spaceBackground){
    	m_user_id = user_id;
    	m_user_name = user_name;
    	m_user_pwd = user_pwd;
    	m_sex = sex;
    	m_nick_name = nick_name;
    	m_birth_date = birth_date;
    	m_local_city = local_city;
    	m_sign_text = sign_text;
    	m_logo = logo;
    	m_private_dir = private_dir;
    	m_telephone = telephone;
    	m_isBinding = isBinding;
    	m_isVisitor = isVisitor;
    	space_background = spaceBackground;
    }
}
