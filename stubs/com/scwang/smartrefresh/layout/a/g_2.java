// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh header: a view the layout shows above its content and tells of each state change.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.c.f_2;

public interface g_2 extends f_2 {

    View getView();
}
