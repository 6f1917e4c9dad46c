/*
 * Holds a category number with a name and code string; the three-argument constructor sets all
 * three.
 */
package com.torrono.imusic.kalaok.model;

public class TextAndCode {
	public int m_cat;
	public String m_name;
	public String m_code;
			
	public TextAndCode(){
	}
	
	public TextAndCode(int cat, String name, String code){
		m_cat = cat;
		m_name = name;
		m_code = code;
	}
}
