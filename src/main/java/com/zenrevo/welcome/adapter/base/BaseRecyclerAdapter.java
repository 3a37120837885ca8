/*
 * Generic base for RecyclerView adapters that keeps its own item list and a LayoutInflater for
 * subclasses. replaceItems copies new items in and refreshes every row; subclasses create and bind
 * the view holders.
 */
package com.zenrevo.welcome.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<E> items = new ArrayList<>();

	public BaseRecyclerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Clears and copies rather than keeping the caller's list, so later changes to that list don't
	 * reach the adapter. The full notify redraws every row.
	 */
	public void replaceItems(List<E> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
