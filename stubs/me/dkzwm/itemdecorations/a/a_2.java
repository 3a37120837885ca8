// Stand-in for the non-served library ItemDecorations (me.dkzwm.itemdecorations), minified name of
// the decoration builder: b(provider) sets the divider provider, a() builds the decoration.
package me.dkzwm.itemdecorations.a;

import androidx.recyclerview.widget.RecyclerView;

import me.dkzwm.itemdecorations.d.b_2;

public abstract class a_2 {

    public abstract a_2 b(b_2 provider);

    public abstract RecyclerView.ItemDecoration a();
}
