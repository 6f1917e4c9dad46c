/*
 * Serializable holder for an int result and a PopularizeActZoonInfo list, with an explicit
 * serialVersionUID fixing its serialized identity.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 拉歌爱好者首页查询免费活动列表
 */
public class QueryPopularizeZoon implements Serializable{

	private static final long serialVersionUID = 1L;
	public int result;
	public ArrayList<PopularizeActZoonInfo> m_popularize_zoon_list;
}
