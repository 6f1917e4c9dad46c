/*
 * The lookup goes through the context's Resources in its own package, so ("drawable", "icon")
 * gives the id that R.drawable.icon holds.
 */
package com.torrono.imusic.kalaok.application;

import android.content.Context;

/**
 * Looks up a resource of the app's own package by its type ("layout", ...) and name; 0 when there is none.
 */
public class MyReSources {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
