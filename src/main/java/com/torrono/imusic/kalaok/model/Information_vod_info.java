/*
 * Groups one record's values into public fields with no behaviour; duration is a nullable Integer.
 */
package com.torrono.imusic.kalaok.model;

public class Information_vod_info {
    public String code;
    public String content_id;
    public String content_type;
    public Integer duration;
    public String order_type;
    public String vod_datetime;

}
