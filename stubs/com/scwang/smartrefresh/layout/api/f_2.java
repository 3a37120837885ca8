// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): minified name of the
// refresh footer: a view the layout shows under its content and tells of each state change.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface f_2 extends com.scwang.smartrefresh.layout.c.f_2 {

    View getView();

    /**
     * Shows or clears the no-more-data label; returns true when the footer shows it.
     */
    boolean setNoMoreData(boolean noMoreData);
}
