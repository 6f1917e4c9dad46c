/*
 * Plain pair of a search keyword and a search category code.
 */
package com.torrono.imusic.kalaok.model;

public class SearchKeyInfo
{
    // 搜索关键字
    public String mSearchContent;
    // 搜索类别(0:作品全名；1：歌名；2：歌手名；3：人名；4：除了作品全名包含的，即有手主动取消了类型；)
    public int mSearchType;
}
