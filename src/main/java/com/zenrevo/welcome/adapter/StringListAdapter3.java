/*
 * Shows a fixed array of strings as a RecyclerView list, one text row per element, using the same
 * row layout for each.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;

public class StringListAdapter3 extends RecyclerView.Adapter<StringListAdapter3.TextViewHolder> {

    private Context context;
    /**
     * The array is kept by reference, so changes to its elements appear when the rows are next
     * bound.
     */
    private final String[] items;

    static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public StringListAdapter3(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.textView.setText(items[position]);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent but not attached, so it gets layout params from the
        // RecyclerView, which adds it later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_string_text, parent, false);
        return new TextViewHolder(view);
    }
}
