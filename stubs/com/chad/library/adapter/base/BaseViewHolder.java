// Stand-in for the non-served library BaseRecyclerViewAdapterHelper (com.chad.library): the row
// holder with view helpers. The minified names the tree calls are members of the same class;
// com.chad.library.a.a.c_2 is its minified form and extends it.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** getView. */
    public <T extends View> T R(int viewId) {
        return getView(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** setText. */
    public BaseViewHolder Y(int viewId, CharSequence text) {
        return setText(viewId, text);
    }

    /** setText from a string resource. */
    public BaseViewHolder X(int viewId, int stringRes) {
        TextView view = getView(viewId);
        view.setText(stringRes);
        return this;
    }

    /** setTextColor. */
    public BaseViewHolder Z(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /** setGone: shown, or gone when not visible. */
    public BaseViewHolder V(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** setVisible: shown, or invisible (keeping its space) when not visible. */
    public BaseViewHolder a0(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** setImageResource. */
    public BaseViewHolder W(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** setBackgroundRes. */
    public BaseViewHolder U(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /** addOnClickListener: a tap on that view goes to the adapter's item child click listener. */
    public BaseViewHolder O(int viewId) {
        View view = getView(viewId);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (adapter != null && position != RecyclerView.NO_POSITION
                        && adapter.getOnItemChildClickListener() != null) {
                    adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
                }
            }
        });
        return this;
    }

    /** Position of the row in the adapter. */
    public int j() {
        return getAdapterPosition();
    }

    /** View type of the row. */
    public int l() {
        return getItemViewType();
    }
}
