/*
 * Serializable holder pairing a type code with a type name, with no behavior of its own.
 */
package com.torrono.imusic.kalaok.util;

import java.io.Serializable;

/**
 * 新碟上架、上传作品的分类信息
 * 
 * 
 */
public class WorksType implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 类型编码
	 */
	public String m_typeCode;
	
	/**
	 * 类型名称
	 */
	public String m_typeName;

}
