// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh-and-load-more listener: d on refresh, b on load more.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.api.j;

public interface e_2 {

    void d(j refreshLayout);

    void b(j refreshLayout);
}
