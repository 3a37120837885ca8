// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// listener d.c_2 tells whether an AppBarLayout is fully expanded or fully collapsed.
package com.scwang.smartrefresh.layout.c;

public interface a {

    void h(boolean expanded, boolean collapsed);
}
