package com.torrono.imusic.kalaok.comm;

public class PopularizeRequest
{
	public int order_type;//排序方式：0：发布时间，1：被点次数，2：赞的个数
	public String teacher_code; //老师代码
	public String group_code; //关注用户，普通用户
	public String user_id;//用户id
	public String zone_make; //专区制作
	public String zone_code;//活动专区
	public String activity_code; // 活动代码
	public String board_order_type;//0：上升榜，1：点歌榜，2：鲜花榜
	public String condition;//参与作品Board_order_type==3的排序方式：0-最新；1-最热
	public int page_code; //分页码
	/**
	 * Rows per page, requested together with page_code for the chosen order and zone.
	 */
	public int page_row;
}
