/*
 * Serializable group with a code, a name and a list of order entries, each an inner record holding
 * an order name and a type number.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadGroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String group_code;
	public String group_name;
	public ArrayList<GroupOrder> orderItems; 
	public class GroupOrder implements Serializable {
		public String order_name;
		public int order_type;
	}
}
