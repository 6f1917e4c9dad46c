/*
 * Base adapter that reads the size and the items straight from the list it was given, so changes
 * to that list show after notifyDataSetChanged. The item id is the position.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items; subclasses only write getView.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {
	private Context context;
	List<T> list;

	public GenericAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected View createListItemView(int layoutId, ViewGroup parent) {
		// The parent supplies the layout params, while attachToRoot false leaves adding the view
		// to the list itself.
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
}
