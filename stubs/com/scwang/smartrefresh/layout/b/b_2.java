// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh state type that a.j.getState returns; RefreshState is its one implementation.
package com.scwang.smartrefresh.layout.b;

public interface b_2 {
}
