/*
 * Serializable holder of public string fields plus one int switch describing an activity zone; it
 * has no behaviour, so callers fill and read the fields directly.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PopularizeHomeZoonInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    public String activity_code;
    
    public String zone_code;
    public String zone_name;
    public String activity_make;
    
    public String progress_desc;
    public String progress_url;
    public String activity_infos;
    public String activity_agreement;
    public int if_allow_attend_zone;//总开关（参赛控制）
    public String rule_url; //规则
    public String activity_name;
}
