/*
 * Serializable holder of a zone code, zone name and activity value, with public fields and no
 * logic.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PopularizeUserInfo implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    public String zone_code;
    public String zone_name;
    public String activity_make;
}
