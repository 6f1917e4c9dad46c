/*
 * Serializable description of one entered work, holding its ids, media urls, names and vote count;
 * vote_count is kept as a string, unlike the int works_id.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PopularizeWorksInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public int works_id;
    public String user_id;
    public int m_isVideo;
    public String logo;
    public String name;
    public String works_media_url;
    
    public String works_name;
    public String vote_count;
    public String m_remoteVideoUrl;
    public String media_code;
    public String phone_id;
}
