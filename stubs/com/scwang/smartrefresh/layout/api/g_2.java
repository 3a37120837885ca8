// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh header as the header creator returns it.
package com.scwang.smartrefresh.layout.api;

public interface g_2 extends com.scwang.smartrefresh.layout.a.g_2 {
}
