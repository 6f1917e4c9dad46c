/*
 * Serializable response for a promotion zone's teacher page. Besides the result code and group,
 * teacher, sort and paging values, it carries the vote flag, the zone details, the recruiting
 * groups, the teachers and their remarks, and the zone's works.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.FindSoundTeacherRemarkInfo;
import com.torrono.imusic.kalaok.model.PopularizeHomeZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryFindSoundTeacher implements Serializable
{	
	private static final long serialVersionUID = 1L;
	
	public int result;
	public String group_code; //关注用户，普通用户
	public String teacher_code;//所属老师
	/**
	 * Uses the same 0/1/2 ordering codes as PopularizeRequest.order_type.
	 */
	public int order_type;//排序方式：0：发布时间，1：被点次数，2：获赞个数
	public int page_code; //分页码
	public int page_count;//分页数
	public int if_allow_vote;//是否允许投票
	public PopularizeHomeZoonInfo mZoonInfo; //推广专区详情
	public ArrayList<UploadGroupInfo> activity_make_groups;//招募专区列表
	public ArrayList<FindSoundTeacherInfo> teacher_list;
	public ArrayList<FindSoundTeacherRemarkInfo> teacher_remark_list;
	public ArrayList<PopularizeWorksInfo> mWorksInfo;
}
