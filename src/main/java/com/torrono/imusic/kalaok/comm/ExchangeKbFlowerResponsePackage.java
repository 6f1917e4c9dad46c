/*
 * Exchange response with a result code and an int m_keymoney value.
 */
package com.torrono.imusic.kalaok.comm;

/***
 * 兑换用户钥匙包体
 ****/
public class ExchangeKbFlowerResponsePackage
{
	public int result;
	public int m_keymoney;
}
