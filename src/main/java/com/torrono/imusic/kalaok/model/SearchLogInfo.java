/*
 * Serializable record of one search, holding its keyword, usefulness, type and whether it found
 * any works.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class SearchLogInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String mSearchKey;          // 搜索关键字
    public String mSearchUseful;       // 搜索有效性
    public int mSearchType;            // 搜索类型
    public int mSearchResult;          // 搜索结果(0:无作品；1：有作品)
}
