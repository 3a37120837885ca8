package com.zenrevo.welcome.ijkplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The controls state of an IjkVideoView: show() marks the controls shown and hides them again
 * after three seconds; hide() hides them at once. The video view toggles it on a tap.
 */
public class PlayerMediaController {

    private static final long DEFAULT_TIMEOUT = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup anchor;
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PlayerMediaController() {
    }

    public PlayerMediaController(Context context) {
        this();
    }

    public PlayerMediaController(Context context, AttributeSet attrs) {
        this();
    }

    /**
     * The view group the controls belong to (the video view).
     */
    public void setAnchorView(ViewGroup view) {
        this.anchor = view;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, DEFAULT_TIMEOUT);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        showing = false;
    }
}
