/*
 * Holds four public String fields with no behaviour; each stays null until the calling code sets
 * it.
 */
package com.torrono.imusic.kalaok.model;

public class MobileRecommendInfo
{
    //推荐列表类型
    public String recommend_type;
    //推荐分类图片地址
    public String recommend_logo;
    //推荐分类或者歌曲的唯一标识
    public String recommend_id;
    //推荐分类类表
    public String recommend_url;
}
