/*
 * Serializable activity with a code, a name and its list of UploadZoonInfo zone records.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadActInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String activity_code;
	public String activity_name;
	public ArrayList<UploadZoonInfo> activity_zone_list;
}
