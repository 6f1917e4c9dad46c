/*
 * Plain holder of one activity entry's icon, flag and jump-command values, set and read directly
 * by callers.
 */
package com.torrono.imusic.kalaok.model;

public class ActivityItem {
	public String m_activityLogo;  // 红包主活动图标
	public int m_activityFlag;	// 红包标志（是否还有红包分包）非零有，表示红包活动最顶部每条显示图标（-1为没有图标，其它数字或文字，中间为白色居中对齐,前台过滤特殊过长字符串）
	public int m_activityCommond;  // 跳转数据标志（跳转到列表或更详细内容）
}
