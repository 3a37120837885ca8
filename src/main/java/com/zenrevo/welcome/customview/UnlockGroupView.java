/*
 * Group header that inflates item_unlock_group into itself and keeps a single expanded flag.
 * updateStyle() swaps the arrow and icon drawables and the title colour to match the flag.
 * setExpanded() applies a change immediately. The shorter constructors chain to the three-argument
 * one, so inflation runs exactly once per instance.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;

public class UnlockGroupView extends RelativeLayout {
    /**
     * Defaults to false, so a new header starts in the collapsed style.
     */
    private boolean expanded;
    private ImageView arrowView;
    private TextView titleView;
    private ImageView iconView;

    public UnlockGroupView(Context context) {
        this(context, null);
    }

    public UnlockGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_unlock_group, this, true);
        arrowView = findViewById(R.id.group_arrow);
        iconView = findViewById(R.id.group_icon);
        titleView = findViewById(R.id.unlock_group_title);
        // This must run after the three findViewById calls, because updateStyle() dereferences all
        // three views.
        updateStyle();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateStyle();
    }

    /**
     * Both branches set all three views, so no state from the previous style is left over.
     */
    private void updateStyle() {
        if (expanded) {
            arrowView.setImageResource(R.drawable.ic_arrow_expanded);
            iconView.setImageResource(R.drawable.ic_unlock_group_expanded);
            titleView.setTextColor(getContext().getResources().getColor(R.color.theme_main));
        } else {
            arrowView.setImageResource(R.drawable.ic_arrow_collapsed);
            iconView.setImageResource(R.drawable.ic_group_collapsed);
            titleView.setTextColor(getContext().getResources().getColor(R.color.unlock_group_title));
        }
    }

    public void setTablet(boolean tablet) {
    }
}
