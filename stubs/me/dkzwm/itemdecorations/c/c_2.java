// Stand-in for the non-served library ItemDecorations (me.dkzwm.itemdecorations), minified name of
// a divider: its thickness and how it is drawn in a rectangle.
package me.dkzwm.itemdecorations.c;

import android.graphics.Canvas;

public abstract class c_2 {

    public abstract int getSize(boolean vertical);

    public abstract void draw(Canvas canvas, int left, int top, int right, int bottom);
}
