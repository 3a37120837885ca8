/*
 * Declares callbacks over drag percent, offsets, header height and maximum drag height with a j
 * layout or i_2 kernel, plus accessors for the backing View, a c_2 spinner style and primary
 * colours.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.b.c_2;
import com.scwang.smartrefresh.layout.c.f_2;

public interface h_2 extends f_2 {

    void f(float percent, int offset, int headerHeight);

    void b(j refreshLayout, int headerHeight, int maxDragHeight);

    void j(j refreshLayout, int headerHeight, int maxDragHeight);

    int h(j layout, boolean success);

    View getView();

    c_2 getSpinnerStyle();

    void setPrimaryColors(int... primaryColors);

    boolean i();

    void n(i_2 kernel, int headerHeight, int maxDragHeight);

    void o(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);
}
