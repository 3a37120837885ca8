package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A track with a block that the user drags from one end to the other to unlock. The track runs
 * along the longer side of the view (bottom to top when the view is taller than wide, left to
 * right otherwise). Releasing the block within the last tenth of the track reports
 * onUnlock(true); releasing it earlier moves it back and reports onUnlock(false).
 */
public class SlideUnlockView extends View {

    private static final float UNLOCK_RATIO = 0.9f;

    private Drawable background;
    private Drawable block;
    /** Offset of the block from the start of the track, in pixels. */
    private float offset;
    private float downPos;
    private float downOffset;
    private boolean dragging;
    private OnUnLockListener listener;

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onUnlock is the one callback every user needs; the others are optional.
     */
    public interface OnUnLockListener {
        default void onPress() {
        }

        default void onDrag() {
        }

        default void onRelease() {
        }

        default void onReset() {
        }

        void onUnlock(boolean success);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.listener = listener;
    }

    public void setSlideUnlockBackground(int resId) {
        background = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setSlideUnlockBlock(int resId) {
        block = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * The size of the block across the track, in pixels (the view's short side when no block is
     * set).
     */
    public int getSlideUnlockBlock() {
        return blockSize();
    }

    /**
     * Puts the block back at the start of the track.
     */
    public void reset() {
        offset = 0;
        dragging = false;
        invalidate();
        if (listener != null) {
            listener.onReset();
        }
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    private int blockSize() {
        int shortSide = Math.min(getWidth(), getHeight());
        if (block == null) {
            return shortSide;
        }
        int intrinsic = isVertical() ? block.getIntrinsicHeight() : block.getIntrinsicWidth();
        return intrinsic > 0 ? Math.min(intrinsic, Math.max(getWidth(), getHeight())) : shortSide;
    }

    private float trackLength() {
        return Math.max(0, Math.max(getWidth(), getHeight()) - blockSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        if (block != null) {
            int size = blockSize();
            int pos = (int) offset;
            if (isVertical()) {
                int bottom = getHeight() - pos;
                block.setBounds(0, bottom - size, getWidth(), bottom);
            } else {
                block.setBounds(pos, 0, pos + size, getHeight());
            }
            block.draw(canvas);
        }
    }

    private float position(MotionEvent event) {
        return isVertical() ? getHeight() - event.getY() : event.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float pos = position(event);
                // Only a press on the block starts a drag.
                if (pos < offset || pos > offset + blockSize()) {
                    return false;
                }
                dragging = true;
                downPos = pos;
                downOffset = offset;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onPress();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                offset = Math.max(0, Math.min(trackLength(), downOffset + position(event) - downPos));
                invalidate();
                if (listener != null) {
                    listener.onDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (listener != null) {
                    listener.onRelease();
                }
                boolean unlocked = event.getAction() == MotionEvent.ACTION_UP
                        && trackLength() > 0 && offset >= trackLength() * UNLOCK_RATIO;
                if (!unlocked) {
                    offset = 0;
                    invalidate();
                }
                if (listener != null) {
                    listener.onUnlock(unlocked);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
