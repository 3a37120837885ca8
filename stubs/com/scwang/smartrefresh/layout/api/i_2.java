// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// kernel; f() gives the layout it belongs to.
package com.scwang.smartrefresh.layout.api;

public interface i_2 extends com.scwang.smartrefresh.layout.a.i_2 {

    j f();
}
