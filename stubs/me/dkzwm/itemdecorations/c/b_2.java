// Stand-in for the non-served library ItemDecorations (me.dkzwm.itemdecorations), minified name of
// the drawable divider: its thickness is the drawable's intrinsic height (row dividers) or width
// (column dividers), at least one pixel; it draws nothing when constructed with visible false.
package me.dkzwm.itemdecorations.c;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class b_2 extends c_2 {
    private final Drawable drawable;
    private final boolean visible;

    public b_2(Drawable drawable, boolean visible) {
        this.drawable = drawable;
        this.visible = visible;
    }

    @Override
    public int getSize(boolean vertical) {
        if (drawable == null) {
            return 0;
        }
        return Math.max(1, vertical ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        if (visible && drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }
}
