/*
 * Serializable unit for one Christmas word, holding its numeric ID, display text, colour setting
 * and the layout string that places it.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 圣诞元素
 * 
 */
public class ChristmasElement implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int		element_id;            // 词ID
	public String	element_name;          // 词内容
	public String	element_color;         // 色值(#开始色,渐变结束色),默认为#000000;当存在渐变色时必须为同一色系
	public String	element_value;         // 词语的元素组成,为从左上0索引到第35索引的数组
}
