/*
 * Interface in which all but three methods return a j, so settings can be chained; the other three
 * give a boolean, the backing ViewGroup and a b_2 state.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.c.d_2;
import com.scwang.smartrefresh.layout.c.e_2;

public interface j {

    j a();

    j b(int value);

    j c();

    j d(g_2 component);

    j e(float value);

    boolean f();

    j g(boolean enabled);

    ViewGroup getLayout();

    b_2 getState();

    j h(boolean enabled);

    j i(e_2 listener);

    j j();

    j q(boolean enabled);

    j r(boolean enabled);

    j s(d_2 listener);

    j t(boolean enabled);
}
