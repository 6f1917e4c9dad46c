/*
 * Plain holder for one reply or comment, holding its id, author details, time, text and the
 * nickname of the target it answers.
 */
package com.torrono.imusic.kalaok.model;

public class ReplyCommentInfo
{
    // 评论ID
    public String m_reply_id;
    // 所回复/评论者ID
    public String m_reply_user_id;
    // 用户的昵称
    public String m_reply_user_nick_name;
    // 评论发布时间
    public String m_time_stamp;
    // 评论内容
    public String m_reply_text;
    // 所回复/评论者logo
    public String m_reply_user_logo;
    // 所回复/评论者性别logo(F-female,M-male,U-unlimited(未知))
    public String m_reply_user_sex;
    // 所回复/评论目标对象昵称
    public String m_reply_target_nickname;
}
