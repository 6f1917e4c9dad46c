/*
 * Serializable carrier of share text plus the group, zone and activity identifiers that go with an
 * upload, held in public fields with no logic.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PopularizeUploadInfo implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    public String share_info;
    public String group_code;
    public String zone_code;
    public String activity_code;
    public String activity_make;
    public String activity_name;
}
