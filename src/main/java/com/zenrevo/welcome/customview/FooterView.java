/*
 * Builds a loading footer that inflates item_loading into itself, then hides or shows its label
 * and icon or sets the background of the inner container.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;

public class FooterView extends RelativeLayout {
    private TextView label;
    private ImageView icon;
    private RelativeLayout container;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_loading, this, true);
        // In the layout editor the child lookups are skipped, leaving label, icon and container
        // null.
        if (isInEditMode()) {
            return;
        }
        initViews();
    }

    private void initViews() {
        label = (TextView) findViewById(R.id.tv_loading);
        icon = (ImageView) findViewById(R.id.icon);
        container = (RelativeLayout) findViewById(R.id.rl_container);
    }

    public void showLabel() {
        label.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
    }

    /**
     * Both children end up GONE, and showLabel also keeps the icon hidden, so neither method ever
     * shows it.
     */
    public void hideLabel() {
        label.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
    }

    /**
     * Takes a resource id and applies it to the inner container, not to this view; it overloads
     * View.setBackground(Drawable) rather than overriding it.
     */
    public void setBackground(int background) {
        container.setBackgroundResource(background);
    }
}
