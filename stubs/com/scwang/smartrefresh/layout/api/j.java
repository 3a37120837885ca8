// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh layout as the listeners and fragments name it; the members are those of a.j.
package com.scwang.smartrefresh.layout.api;

public interface j extends com.scwang.smartrefresh.layout.a.j {
}
