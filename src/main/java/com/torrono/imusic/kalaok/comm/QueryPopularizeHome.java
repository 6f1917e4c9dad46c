/*
 * Serializable holder for an activity home page: a banner zone object, top user and works lists,
 * paging ints, ranking type and several int permission flags.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeHomeZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 拉歌爱好者首页查询免费活动首页
 */
public class QueryPopularizeHome implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
	public PopularizeHomeZoonInfo mZoonInfo;// 活动banner
	/**
	 * Element type PopularizeUserInfo differs from the works list below, so the two lists are
	 * filled and read separately.
	 */
	public ArrayList<PopularizeUserInfo> mUserInfo;// 今日投票前10
	public ArrayList<PopularizeWorksInfo> mWorksInfo;
	
	public int result;
	/**
	 * Paging here is two plain ints, not a PageResponse, so callers read the current page and the
	 * count directly.
	 */
	public int page_code;
	public int page_count;
	
	public String group_code;
	/*
	 * 榜单类型
	 * （0：人气榜
	 * 1：点赞榜
	 * 2：投票榜
	 * 3：鲜花榜
	 * 4：鸡蛋榜）
	 */
	public String board_order_type;
	/**
	 * An int held apart from board_order_type; the two are separate fields and neither is derived
	 * from the other here.
	 */
	public int order_type;
	
	public int if_allow_upload;// 是否允许上传(0：不允许
	public int if_allow_sing_up;//是否允许报名
	 //（1：允许）
	public int if_allow_vote;// 是否允许投票（0：不允许
	//（1：允许）
	public int if_user_have_logo;//是否当前用户已经有贴纸
	
	public int if_restrict_sctivity_song;//活动歌单是否限定战队活动 0：不限制   1：限制
	/**
	 * Element type UploadGroupInfo; a null or empty list simply means no groups were supplied.
	 */
	public ArrayList<UploadGroupInfo> activity_make_groups;// 可以制作的分组
}
