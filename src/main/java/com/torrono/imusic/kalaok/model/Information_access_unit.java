/*
 * Groups access-record values into public fields with no behaviour; duration is a nullable
 * Integer.
 */
package com.torrono.imusic.kalaok.model;

public class Information_access_unit {
    public String access_datetime;
    public Integer duration;
    public String func;
    public String order_type;
    public String source;

}
