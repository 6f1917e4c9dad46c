/*
 * Plain holder for sign-up details; m_age is an Integer, so it can be left null when no age is
 * given.
 */
package com.torrono.imusic.kalaok.model;

public class SignUpInfo
{
	public String m_name;
	public Integer m_age;
	public String m_province;
	public String m_address;
	public String m_tel;
}
