/*
 * Holds one downloadable item's name, numeric id, local save path, play address, an integer
 * position and an icon bitmap. Both argument constructors set pos to 0, and the setters for icon
 * and position return the value they store so a caller can assign and use it in one expression.
 */
package com.cyvelix.mode;

import android.graphics.Bitmap;

//表示下载文件对象的接口
public class DownInterface {
	// 名称
	private String name;
	// ID
	private int ID;

	// 保存到本地地址
	private String path;

	/**
	 * Play address, filled only through setPlayUrl; no constructor sets it.
	 */
	private String playUrl;
	private int pos;

	private Bitmap bmp;

	public DownInterface() {
		super();
	}

	public DownInterface(String name, int id) {
		super();
		this.name = name;
		this.ID = id;
		this.pos = 0;
	}

	public DownInterface(String name, int id, String path, Bitmap bmp) {
		super();
		this.name = name;
		this.ID = id;
		this.pos = 0;
		this.path = path;
		this.bmp = bmp;
	}

	public Bitmap getIcon() {
		return bmp;
	}

	public Bitmap setIcon(Bitmap bmp) {
		this.bmp = bmp;
		return bmp;
	}

	public int getPos() {
		return pos;
	}

	public int setPos(int pos) {
		this.pos = pos;
		return pos;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return ID;
	}

	public void setId(int id) {
		ID = id;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}
