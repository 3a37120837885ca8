package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class FrameSwipeRefreshLayout extends SwipeRefreshLayout {
    private AbsListView listView;

    public FrameSwipeRefreshLayout(Context context) {
        super(context);
        initColors();
    }

    public FrameSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    /**
     * The refresh spinner cycles through these four colors.
     */
    private void initColors() {
        setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    /**
     * With a list set, returns true only when its first child exists and either the list is
     * scrolled past its first item or that child's top is not 0. An empty list gives false.
     */
    @Override
    public boolean canChildScrollUp() {

        if (listView != null) {
            View firstChild = listView.getChildAt(0);
            return firstChild != null
                    && (listView.getFirstVisiblePosition() > 0 || firstChild.getTop() != 0);
        } else {
            return super.canChildScrollUp();
        }

    }

    /**
     * Passing null goes back to the superclass behavior.
     */
    public void setAbsListView(AbsListView listView) {
        this.listView = listView;
    }
}
