/*
 * Shows each string of data in the text1 view of the platform's simple_list_item_1 row.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Quick comment list: one line of text per prepared comment. getItem gives the comment text.
 */
public class N_FastCommentAdapter extends ArrayAdapter<String> {

	public N_FastCommentAdapter(Context context, ArrayList<String> data) {
		super(context, android.R.layout.simple_list_item_1, data);
	}
}
