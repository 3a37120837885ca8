package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.welcome.R;

import java.util.List;

/**
 * Shows each string of the list in a single label. Count and items are read from the list on every
 * call.
 */
public class StringListAdapter extends BaseAdapter{
	private Context context;
	private List<String> items;

	public StringListAdapter(Context context, List<String> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
        View view = convertView;
		// A recycled view already carries its holder in the tag, so no lookup by id is repeated.
		if (view == null) {
			holder = new ItemViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_string_list, null);
			holder.labelText = (TextView)view.findViewById(R.id.tv_label);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder)view.getTag();
		}
		holder.labelText.setText(items.get(position));
		return view;
	}
	class ItemViewHolder {
		TextView labelText;
	}
	
}
