// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh listener, called when a pull or autoRefresh starts a refresh.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface d_2 {

    void d(RefreshLayout refreshLayout);
}
