/*
 * Serializable data holder that extends RecommendInfo with public activity, group, zone, province
 * and display fields; it adds no methods, so values are set and read directly.
 */
package com.torrono.imusic.kalaok.model;

public class PopularizeInfo extends RecommendInfo{
    
    /**
     * Each serializable class in the hierarchy has its own version id, and changing this one stops
     * earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    public int order_type;
    
    public String act_code;
    
    public int isPublic;
    
    public int act_make;
    
    public String group_code;
    
    public String act_name;
    
    public String board_order_type;
    
    public String act_logo;
    
    public int group_count;
    
    public String zone_code;
    
    public String zone_make;
    
    public int zone_count;
    
    public String province_code;
    
    public String rule_url;
    public String zone_url;
    public String main_view_logo;
    public int if_main_view;
    public int module_type; // 子模块类型
    public String mActStart;
    public String mActEnd;
    public String mCollocatetJson;
}
