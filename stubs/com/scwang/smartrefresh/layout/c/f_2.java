// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// state-change listener every header and footer is.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.b.b_2;

public interface f_2 {

    void onStateChanged(j refreshLayout, b_2 oldState, b_2 newState);
}
