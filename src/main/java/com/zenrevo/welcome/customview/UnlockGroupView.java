/*
 * Header row with an arrow, an icon and a title that switch between two image sets and two title
 * colors according to the expanded flag.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UnlockGroupView extends RelativeLayout {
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
        LayoutInflater.from(getContext()).inflate(2131558577, this, true);
        arrowView = findViewById(2131362256);
        iconView = findViewById(2131362211);
        titleView = findViewById(2131362842);
        // Runs after the three views are found, because updateStyle dereferences all of them. A
        // new view starts in the collapsed style because expanded defaults to false.
        updateStyle();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Every call restyles at once, even when the value is unchanged.
        this.expanded = expanded;
        updateStyle();
    }

    /**
     * Each state sets all three views, so no styling from the previous state survives.
     */
    private void updateStyle() {
        if (expanded) {
            arrowView.setImageResource(2131231385);
            iconView.setImageResource(2131230854);
            titleView.setTextColor(getContext().getResources().getColor(2131099953));
        } else {
            arrowView.setImageResource(2131231384);
            iconView.setImageResource(2131230848);
            titleView.setTextColor(getContext().getResources().getColor(2131099918));
        }
    }

    public void setTablet(boolean tablet) {
    }
}
