// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// kernel handed to a header or footer when it is set up (see h_2.n).
package com.scwang.smartrefresh.layout.a;

public interface i_2 {
}
