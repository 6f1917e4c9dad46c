package com.torrono.imusic.kalaok.comm;

/***
 * @description 响应包体
 ****/
public class GeneralResponse
{
	/**
	 * Defaults to 255, so a response that was never filled in reads as a failure.
	 */
	public int result = 255;//0:成功，非0：调用失败
}
