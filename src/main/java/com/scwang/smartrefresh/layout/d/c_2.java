/*
 * Hooks a refresh kernel to a CoordinatorLayout content view. When the content is one, t(false) is
 * called on the kernel's f() result and each direct AppBarLayout child reports its offset changes
 * to the listener. Any other content view is left untouched.
 */
package com.scwang.smartrefresh.layout.d;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.api.i_2;

public class c_2 {
    public static void a(View contentView, final i_2 kernel, final com.scwang.smartrefresh.layout.c.a listener) {
        try {
            if (contentView instanceof CoordinatorLayout) {
                kernel.f().t(false);
                b((CoordinatorLayout) contentView, listener);
            }
        } catch (Throwable ignored) {
        }
    }

    // Forwards the offset changes of every AppBarLayout child to the listener.
    private static void b(ViewGroup parent, final com.scwang.smartrefresh.layout.c.a listener) {
        // Only direct children are scanned, from last to first, so nested AppBarLayouts are not
        // reached.
        for (int i = parent.getChildCount() - 1; 0 <= i; --i) {
            View thisView = parent.getChildAt(i);
            if (thisView instanceof AppBarLayout) {
                ((AppBarLayout) thisView).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                        // The first flag is true when the bar is fully expanded (offset 0) and the
                        // second when it is fully collapsed; e.g. a range of 200 with offset -200
                        // gives false, true.
                        listener.h(0 <= verticalOffset, 0 >= (layout.getTotalScrollRange() + verticalOffset));
                    }
                });
            }
        }
    }

}
