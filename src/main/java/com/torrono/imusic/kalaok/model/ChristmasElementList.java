/*
 * Groups ChristmasElement words under one type name, and defines string constants naming keys such
 * as the background image, rule text, prompts and configuration words.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 圣诞元素单元
 * 
 */
public class ChristmasElementList implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These keys are constants only; this class neither reads nor writes them itself.
	 */
	public static final String KEY_IMG = "background_image";
	public static final String KEY_RULE = "rule_text";
	public static final String KEY_WORDS = "background_text";
	public static final String KEY_KEY_NAME = "identity_type_name";
	public static final String KEY_KEY_HINT = "identity_type_prompt";
	public static final String KEY_VALUE_NAME = "activate_type_name";
	public static final String KEY_VALUE_HINT = "activate_type_prompt";
	public static final String KEY_CONFIG = "config_words";
	
	public String	element_type;              // 词类型,例如season代表季节
	public ArrayList<ChristmasElement> 		elements;    // 词语的元素列表
}
