// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// default footer creator that SmartRefreshLayout.setDefaultRefreshFooterCreator takes.
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.f_2;
import com.scwang.smartrefresh.layout.api.j;

public interface a {

    f_2 a(Context context, j layout);
}
