// Stand-in for the non-served library ItemDecorations (me.dkzwm.itemdecorations), minified name of
// the grid divider provider: b(index) gives the divider right of a column, d(index) the divider
// under a row.
package me.dkzwm.itemdecorations.d;

import me.dkzwm.itemdecorations.c.c_2;

public interface b_2 {

    c_2 b(int columnIndex);

    c_2 d(int rowIndex);
}
