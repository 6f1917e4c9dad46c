/*
 * Serializable result of a daily-star query: the board list, a result code, query type, two paging
 * flags, and the header icon data held in DailyStarLogoInfo.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 每日之星的基本信息
 * 
 */
public class DailyStarInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public ArrayList<MainBoardInfo> 	board_list;               // 榜单列表
	public int				result;                   // 结果,0是成功,1是服务器已不能处理
	public String query_type;
	public int         page_code; 				//页脚标识（为2时表示不是首页，非2 时为首页）
	public int         page_count; 				//每日之星仅最新一期时有效（值为 0时表示当前页为最后一页，为1时表示不是最后一页） 非0表示有上一期
	public DailyStarLogoInfo star_activity_info;  // 每日之星图标信息
}
