/*
 * Recommendation entry for a work, adding work and user IDs, media code, media URL and video
 * fields to RecommendInfo.
 */
package com.torrono.imusic.kalaok.model;

/**
 * 作品信息推荐实体
 * 
 */
public class WorksRecommendInfo extends RecommendInfo {

	private static final long serialVersionUID = 1L;
	public String m_worksID;
	public String m_userID;
	public String m_mediaCode;
	public String m_worksMediaUrl;
	public int m_isVideo;
	public String m_remoteVideoUrl;

}
