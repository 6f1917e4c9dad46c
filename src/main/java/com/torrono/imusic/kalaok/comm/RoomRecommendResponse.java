/*
 * Serializable holder for an int result and a HomeRecommendInfo list, with an explicit
 * serialVersionUID fixing its serialized identity.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HomeRecommendInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomRecommendResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public int result;

	public ArrayList<HomeRecommendInfo> m_recommendList;

}
