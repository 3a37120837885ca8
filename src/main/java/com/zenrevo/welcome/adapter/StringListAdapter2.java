/*
 * Shows the fixed strings of the device_merge_array resource as single-label rows in a
 * RecyclerView. The array is read once in the constructor and never replaced, so the row count
 * stays constant, and each bind only sets the label text for its position.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;

public class StringListAdapter2 extends RecyclerView.Adapter<StringListAdapter2.StringViewHolder> {
    private Context context;
    private final String[] items;

    public StringListAdapter2(Context context) {
        this.context = context;
        items = context.getResources().getStringArray(R.array.device_merge_array);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        holder.label.setText(items[position]);
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the row's root layout params are
        // resolved for the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_list_item_1_0, parent, false);
        return new StringViewHolder(view);
    }

    static class StringViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public StringViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
        }
    }
}
