/*
 * Holds a picture's ID and URL; serializable so it can be passed whole.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PictureInfo implements Serializable{


	private static final long serialVersionUID = 1L;
	public String m_picture_id;   //图片ID
	public String m_picture_url;   //图片url

}
