// Stand-in for the non-served library BaseRecyclerViewAdapterHelper, minified form of
// BaseQuickAdapter: rows bound by J(holder, item), holders of type c_2.
package com.chad.library.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class b_2<T, K extends c_2> extends BaseQuickAdapter<T, K> {
    /** Log tag of the adapter. */
    public static final String M = "BaseQuickAdapter";

    /** Context of the list (mContext), set when the first row is created. */
    protected Context y_2;
    /** The rows (mData). */
    protected List<T> B;

    public b_2(int layoutResId, List<T> data) {
        super(layoutResId, data);
        B = mData;
    }

    public b_2(List<T> data) {
        super(data);
        B = mData;
    }

    /** Binds one row (convert). */
    protected abstract void J(K holder, T item);

    @Override
    protected final void convert(K helper, T item) {
        J(helper, item);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new c_2(view);
    }

    @Override
    public void setNewData(List<T> data) {
        super.setNewData(data);
        B = mData;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        K holder = super.onCreateViewHolder(parent, viewType);
        y_2 = mContext;
        return holder;
    }

    /** setNewData. */
    public void D0(List<T> data) {
        setNewData(data);
    }
}
