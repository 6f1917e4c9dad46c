/*
 * Holds three String fields and one android Bitmap, with no behaviour.
 */
package com.torrono.imusic.kalaok.model;

import android.graphics.Bitmap;

public class MvInfo
{
	public String m_headerPath; //作者头像下载路径
	public Bitmap m_headerBimap; //作者头像bitmap
	public String m_mvName;  //mv名字
	public String m_mvAuthor;  //mv作者
}
