/*
 * Groups a topic class code and title with the list of topics it contains.
 */
package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

//专区界面的导航对应的专区的信息
public class TopicClassNode {
	public String m_topic_class;  
	public String m_topic_class_title;
	public ArrayList<TopicInfo> m_topic_info_list;
}
