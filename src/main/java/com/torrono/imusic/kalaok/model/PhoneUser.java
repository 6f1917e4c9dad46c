/*
 * Holds an imsi, its pns list, an online value and a time.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

public class PhoneUser {
	  public String imsi;
	  public ArrayList<String> pns;
	  
	  public String online;
	  public String time;
}
