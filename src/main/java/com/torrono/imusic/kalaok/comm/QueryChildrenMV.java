/*
 * Serializable page of children's MV works: a result code, the current page number, the page count
 * and the works list under player_info.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ChildrenMVWorksInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryChildrenMV implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int result;
	public int page_code;
	public int page_count;
	public ArrayList<ChildrenMVWorksInfo> player_info;
}
