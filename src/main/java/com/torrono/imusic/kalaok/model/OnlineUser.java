/*
 * Holds one online user's ip, subnet, imsi, pns list, time, bsid and username.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

public class OnlineUser {
	public String ip;
	public String subnet;
	public String imsi;
	public ArrayList<String> pns;
	public String time;
	public String bsid;
	public String username;
}
