package com.torrono.imusic.kalaok.model;

/**
 * Numeric fields are boxed Integers, so each can be null and must be checked before unboxing.
 */
public class MVWorksInfo
{
	public String m_local_works_id;//本地作品id
	public String m_works_id;//作品id
	public String m_user_id;//作者id
	public String m_user_nick_name;//作者昵称
	public Integer m_comment_count;//评论条数
	public Integer m_vod_times;//点唱次数
	public Integer m_rank_no;//排名号
	public String m_time_stamp;//时间戳
	public Integer m_audit_flag;//审核状态
	public String m_works_media_ur;//音频作品网络地址
	public String m_icon_path;//作品封面图下载路径
	public Integer m_works_score;//作品评分
	public String m_works_name;//作品名称
	public String m_works_desc;//作品描述
	public String m_work_type;//作品类型
	public Integer m_flowers_count;//花朵数
	public String m_works_province;//作品省份
	
	public MVWorksInfo(){}
}
