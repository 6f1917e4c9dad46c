/*
 * Holds an imsi with its list of pns and an area string.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

public class PhoneImsiData {
	public ArrayList<String> pns;
	public String imsi;
    public String area;
}
