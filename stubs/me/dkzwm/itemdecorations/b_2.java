// Stand-in for the non-served library ItemDecorations (me.dkzwm.itemdecorations), minified name of
// the grid item decoration: between the cells of a grid (GridLayoutManager; any other layout
// manager counts as one column) it leaves room for, and draws, the dividers its provider gives:
// one right of each column but the last, one under each row but the last. b_3 is its builder.
package me.dkzwm.itemdecorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.dkzwm.itemdecorations.a.a_2;
import me.dkzwm.itemdecorations.c.c_2;

public class b_2 extends RecyclerView.ItemDecoration {
    private final me.dkzwm.itemdecorations.d.b_2 provider;

    private b_2(me.dkzwm.itemdecorations.d.b_2 provider) {
        this.provider = provider;
    }

    public static class b_3 extends a_2 {
        private final Context context;
        private me.dkzwm.itemdecorations.d.b_2 provider;

        public b_3(Context context) {
            this.context = context;
        }

        @Override
        public a_2 b(me.dkzwm.itemdecorations.d.b_2 provider) {
            this.provider = provider;
            return this;
        }

        @Override
        public RecyclerView.ItemDecoration a() {
            return new b_2(provider);
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    private static int spanIndex(RecyclerView parent, int position, int spanCount) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        return 0;
    }

    private static int spanSize(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanSize(position);
        }
        return 1;
    }

    private static int rowIndex(RecyclerView parent, int position, int spanCount) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        }
        return position;
    }

    private boolean isLastRow(RecyclerView parent, int position, int spanCount) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return count == 0 || rowIndex(parent, position, spanCount) == rowIndex(parent, count - 1, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || provider == null) {
            return;
        }
        int spans = spanCount(parent);
        int column = spanIndex(parent, position, spans);
        if (column + spanSize(parent, position) < spans) {
            c_2 divider = provider.b(column);
            outRect.right = divider == null ? 0 : divider.getSize(true);
        }
        if (!isLastRow(parent, position, spans)) {
            c_2 divider = provider.d(rowIndex(parent, position, spans));
            outRect.bottom = divider == null ? 0 : divider.getSize(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (provider == null) {
            return;
        }
        int spans = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int column = spanIndex(parent, position, spans);
            if (column + spanSize(parent, position) < spans) {
                c_2 divider = provider.b(column);
                if (divider != null) {
                    divider.draw(canvas, child.getRight(), child.getTop(), child.getRight() + divider.getSize(true), child.getBottom());
                }
            }
            if (!isLastRow(parent, position, spans)) {
                c_2 divider = provider.d(rowIndex(parent, position, spans));
                if (divider != null) {
                    divider.draw(canvas, child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getSize(false));
                }
            }
        }
    }
}
