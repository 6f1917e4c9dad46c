package com.torrono.imusic.kalaok.comm;

/***
 * 修改用户信息请求包体
 ****/
public class ModifyUserRequestPackage 
{
	/**
	 * Only the m_new_ fields are documented as optional. Null there leaves the value unchanged.
	 */
	public String m_user_id; // 用户id
	public String m_telephone; // 电话
	public String m_sign_text; // 签名
	public String m_new_nick_name;// null,无需修改；
	public String m_new_logo; // null,无需修改；
	public String m_new_user_name;// null,无需修改；
	public String m_new_local_city;// null,无需修改；
	public String m_new_sex;// null,无需修改；
	public String m_new_birth_date;// null,无需修改；
}
