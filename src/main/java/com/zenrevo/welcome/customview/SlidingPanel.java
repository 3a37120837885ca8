package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A panel that slides up from the bottom of its parent over the video. It starts collapsed
 * (moved down by its own height); expand/open slide it in and collapse/close slide it out. The
 * image button given to setImgbtn toggles it and shows the state as selected. The view given to
 * setSlidingPanelTouchView (the video) reports a long press to the OnLongPressListener and hands
 * its other touches to the SlidingPanelListener.
 */
public class SlidingPanel extends FrameLayout {

    private static final long ANIM_DURATION = 250L;

    private boolean expanded = false;
    private ImageView imgbtn;
    private OnLongPressListener longPressListener;
    private OnExpandListener expandListener;
    private SlidingPanelListener touchListener;
    private GestureDetector gestureDetector;

    public SlidingPanel(Context context) {
        this(context, null);
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) {
                    longPressListener.onLongPress();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps a collapsed panel fully out of sight when its height changes (e.g. on rotation).
        if (!expanded) {
            setTranslationY(h);
        }
    }

    public interface OnLongPressListener {
        void onLongPress();
    }

    public interface OnExpandListener {
        void onExpandChanged(boolean isOpen);
    }

    /**
     * Implemented by the player fragments that receive the touches of the video view.
     */
    public interface SlidingPanelListener {
        boolean onVideoTouch(MotionEvent event);

        /** Told after the panel expanded or collapsed. */
        default void onPanelStateChanged() {
        }
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setOnListenerExpand(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public void setSlidingPanelTouchEvent(SlidingPanelListener listener) {
        this.touchListener = listener;
    }

    /**
     * The view's touches go to the long-press detector and then to the SlidingPanelListener, or
     * to the view itself when the listener does not take them.
     */
    public void setSlidingPanelTouchView(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                boolean handled = touchListener != null && touchListener.onVideoTouch(event);
                if (!handled) {
                    // The view keeps its own touch handling (zoom, taps).
                    handled = v.onTouchEvent(event);
                }
                // The down is always taken, so the long press sees the rest of the gesture.
                return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    public void setImgbtn(ImageView imageView) {
        this.imgbtn = imageView;
        if (imageView == null) {
            return;
        }
        imageView.setSelected(expanded);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isOpened() {
        return expanded;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void open() {
        expand();
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void close() {
        collapse();
    }

    /**
     * Collapses at once, without animation and without telling the expand listener.
     */
    public void reset() {
        animate().cancel();
        expanded = false;
        setTranslationY(getHeight());
        if (imgbtn != null) {
            imgbtn.setSelected(false);
        }
    }

    private void setExpanded(boolean expand, boolean animate) {
        boolean changed = expanded != expand;
        expanded = expand;
        float target = expand ? 0 : getHeight();
        animate().cancel();
        if (animate) {
            animate().translationY(target).setDuration(ANIM_DURATION).start();
        } else {
            setTranslationY(target);
        }
        if (imgbtn != null) {
            imgbtn.setSelected(expand);
        }
        if (changed && expandListener != null) {
            expandListener.onExpandChanged(expand);
        }
        if (changed && touchListener != null) {
            touchListener.onPanelStateChanged();
        }
    }
}
