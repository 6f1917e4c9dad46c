/*
 * Serializable record of a user's sign-up for an activity zone, holding identity, contact and seat
 * fields as plain public strings.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PopularizeUserJoinInfo implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    public String user_id;
    public String activity_code;
    public String zone_code;
    public String name;
    public String sex;
    public String native_place;
    public String phone;
    public String activity_make;
    public String seat;
}
