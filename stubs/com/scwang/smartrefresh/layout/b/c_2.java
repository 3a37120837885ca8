// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// spinner style that a.h_2.getSpinnerStyle returns. Only the translating style exists here.
package com.scwang.smartrefresh.layout.b;

public final class c_2 {
    public static final c_2 Translate = new c_2();

    private c_2() {
    }
}
