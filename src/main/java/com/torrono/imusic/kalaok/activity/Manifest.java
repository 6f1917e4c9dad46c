/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.torrono.imusic.kalaok.activity;

public final class Manifest {
	
	public static final class permission {
    	public static final String JPUSH_MESSAGE = "com.torrono.imusic.kalaok.activity.permission.JPUSH_MESSAGE";
    }

}
