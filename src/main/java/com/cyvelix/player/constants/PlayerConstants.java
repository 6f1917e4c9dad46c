/*
 * Shared player strings: a channel marker, type markers and the gb2312 text-encoding name.
 */
package com.cyvelix.player.constants;

public class PlayerConstants {
	/** 往期节目 **/
	public static final String FREESECTION = "freesection";
	/**文字编码*/
	public static final String encode ="gb2312";
	/**视频标示符*/
	public static final String VIDEO = "视频";
	/**直播标示符*/
	public static final String LIVETYPE = "live";
}
