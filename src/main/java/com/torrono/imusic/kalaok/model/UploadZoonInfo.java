/*
 * Serializable zone with a code, name, share info and a make field, plus its list of
 * UploadGroupInfo groups.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadZoonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String zone_code;
	public String zone_name;
	public String zone_share_info;
	public String zone_make;
	public ArrayList<UploadGroupInfo> activity_make_groups;

}
