/*
 * Ties an attached action bar to the controller's visibility: showing the controller shows the
 * action bar, and hiding it hides the action bar too. Hiding also sets every view in the overlay
 * list to GONE and then empties that list. Both constructors run initView after the parent is
 * constructed.
 */
package com.zenrevo.welcome.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

public class AndroidMediaController extends PlayerMediaController implements ControllerVisibilityListener {
    private ActionBar actionBar;
    /**
     * Views here are hidden and dropped on each hide(), so a view must be added again before a
     * later hide() will affect it.
     */
    private ArrayList<View> overlayViews = new ArrayList<>();
    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public AndroidMediaController(Context context) {
        super(context);
        initView(context);
    }

    public void setLiveRoomCount(String count) {
    }

    protected void initView(Context context) {
    }

    @Override
    public void show() {
        super.show();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Views are hidden before the list is cleared, so each listed view is set to GONE exactly
        // once.
        for (View view : overlayViews) {
            view.setVisibility(View.GONE);
        }
        overlayViews.clear();
    }

    @Override
    public void setAnchorView(ViewGroup view) {
        super.setAnchorView(view);
    }

    /**
     * Matches the new action bar to the controller's current state right away, so it doesn't stay
     * visible while the controls are hidden. Unlike show() and hide(), this method has no null
     * check, so the argument must be non-null.
     */
    public void setSupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;

        if (isShowing()) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
