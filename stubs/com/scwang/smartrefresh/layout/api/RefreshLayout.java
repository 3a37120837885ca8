// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): the refresh layout
// interface under its plain name: the state as a RefreshState and the header setter.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.a.g_2;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshLayout extends j {

    @Override
    RefreshState getState();

    RefreshLayout setRefreshHeader(g_2 header);
}
