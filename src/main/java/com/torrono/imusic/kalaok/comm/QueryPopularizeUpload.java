/*
 * Serializable holder for a user's activity data: a share configuration string, two activity lists
 * with different element types (UploadActInfo and PopularizeUploadInfo), and an int result.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.UploadActInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 拉歌爱好者首页查询用户活动信息
 */
public class QueryPopularizeUpload implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String share_info;// 分享配置信息

	public ArrayList<UploadActInfo> user_all_activity_list;// 所有的 远古活动

	//用户参与的活动列表
	public ArrayList<PopularizeUploadInfo> user_activity_list;
	public int result;
	
}
