/*
 * Pairs one work's information with the list of comments attached to it.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

public class WorksDetail {
	
	public WorksInfo m_works_info;
	public ArrayList <CommentInfo> m_list_comment_info; 
}
