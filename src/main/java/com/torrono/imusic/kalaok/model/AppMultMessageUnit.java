/*
 * Serializable holder for one interaction message: a command number, its body text and a command
 * URL.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * @Description: 互动消息的信息单元
 * 
 */
public class AppMultMessageUnit implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int		cmd;
	public String	body;
	public String	cmdUrl;
}
