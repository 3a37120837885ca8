/*
 * Generic base for ListView adapters that keeps its own ArrayList, so items passed in are copied
 * into it element by element. Adding or replacing items notifies the attached view. Subclasses
 * supply getView, using the inflater prepared from the context.
 */
package com.zenrevo.welcome.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<>();
	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * Taken from the runtime class, so each subclass gets its own simple name.
	 */
	protected final String tag = this.getClass().getSimpleName();

	public BaseListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void addItems(List<T> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live internal list; changes made through it need notifyDataSetChanged to show.
	 */
	public List<T> getItems() {
		return items;
	}

	public void replaceItems(List<T> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position.
		return i;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}
}
