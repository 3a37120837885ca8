// Stand-in for the non-served library BaseRecyclerViewAdapterHelper, minified form of
// BaseViewHolder (the row holder); all helpers live in BaseViewHolder.
package com.chad.library.a.a;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class c_2 extends BaseViewHolder {
    public c_2(View view) {
        super(view);
    }
}
