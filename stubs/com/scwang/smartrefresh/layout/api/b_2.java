// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// default header creator that SmartRefreshLayout.setDefaultRefreshHeaderCreator takes.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface b_2 {

    g_2 a(Context context, j layout);
}
