/*
 * Shows a fixed array of option titles, one per row, with an optional icon and a divider between
 * rows. The array is kept by reference, and ids are positions.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;

public class OptionListAdapter  extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private CharSequence[] items;
    private boolean showIcon;
    public OptionListAdapter(Context context, CharSequence[] items, boolean showIcon) {
        this.context = context;
        this.showIcon = showIcon;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public CharSequence getItem(int position) {
        return items[position];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        OptionViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.option_list_item, parent, false);
            holder = new OptionViewHolder();
            holder.titleView = v.findViewById(R.id.action_title);
            holder.dividerView = v.findViewById(R.id.divider);
            holder.iconView = v.findViewById(R.id.action_icon);
            // showIcon is fixed for the adapter's life, so setting icon visibility once at
            // inflation stays correct for recycled rows.
            holder.iconView.setVisibility(showIcon?View.VISIBLE:View.GONE);
            v.setTag(holder);
        } else {
            holder = (OptionViewHolder) v.getTag();
        }
        holder.titleView.setText(items[position]);
        // The first row hides its divider so none shows above the top option. The divider is set
        // on every bind because a recycled view may have been row 0.
        if (position == 0) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return v;
    }
    static class OptionViewHolder{
        TextView titleView;
        View dividerView;
        ImageView iconView;
    }
}
