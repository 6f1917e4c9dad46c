/*
 * Extends RecommendInfo with three String fields and declares its own serialVersionUID for
 * serialization.
 */
package com.torrono.imusic.kalaok.model;

public class MvRecommendInfo extends RecommendInfo
{
    private static final long serialVersionUID = 1L;

    public String m_mediaName;

    public String m_mediaUrl;

    public String media_code;
}
