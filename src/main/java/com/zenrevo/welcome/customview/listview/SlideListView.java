/*
 * onInterceptTouchEvent records the down point, the row under it, that row's SlideBehavior and its
 * current content translation, and it closes an open row and takes the gesture when the down lands
 * on another row or on the open row's content. Once a move goes beyond the touch slop and is more
 * horizontal than vertical, sliding is set, by onInterceptTouchEvent or by onTouchEvent.
 * onTouchEvent then moves the row's content within the limits from clamp and, on release or
 * cancel, snap animates it fully open or shut. openItem holds the single open row between
 * gestures.
 */
package com.zenrevo.welcome.customview.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows (built by a BaseSlideAdapter) slide sideways: swiping a row right
 * uncovers its left layout, swiping it left uncovers its right layout, as far as the row's
 * SlideBehavior allows. A released row snaps open when dragged past half of the side's width,
 * else back. Only one row is open at a time; touching the list closes it.
 */
public class SlideListView extends ListView {

    private static final long SNAP_DURATION = 200L;

    public enum SlideBehavior {
        NONE, LEFT, RIGHT, BOTH
    }

    /**
     * Distance in pixels a finger must move before a drag can count as a slide.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Content translation at the down, so dragging a row that is already open continues from where
     * it is instead of jumping back to 0.
     */
    private float startTranslation;
    private boolean sliding;
    private SlideItemLayout touchedItem;
    private SlideItemLayout openItem;
    private SlideBehavior touchedBehavior = SlideBehavior.NONE;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                touchedItem = null;
                touchedBehavior = SlideBehavior.NONE;
                // pointToPosition gives a list position that counts headers, while getChildAt
                // wants an index among the visible children, hence the subtraction of the first
                // visible position.
                int position = pointToPosition((int) downX, (int) downY);
                if (position != INVALID_POSITION) {
                    View child = getChildAt(position - getFirstVisiblePosition());
                    // Rows that are not SlideItemLayout leave touchedItem null and touchedBehavior
                    // NONE, so they never slide.
                    if (child instanceof SlideItemLayout) {
                        touchedItem = (SlideItemLayout) child;
                        touchedBehavior = behaviorOf(position);
                        startTranslation = touchedItem.content.getTranslationX();
                    }
                }
                // Returning true hands the rest of this gesture to the list's onTouchEvent instead
                // of the child views, so the touch only closes the other row.
                if (openItem != null && openItem != touchedItem) {
                    closeItem(openItem);
                    openItem = null;
                    return true;
                }
                if (openItem != null && openItem == touchedItem && touchedItem.isOnContent(downX)) {
                    // A tap on the content of the open row closes it instead of clicking.
                    closeItem(openItem);
                    openItem = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedItem != null && touchedBehavior != SlideBehavior.NONE) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // With a slop of 8 px, a move of dx 12, dy 5 starts a slide; dx 12, dy 15
                    // stays a vertical scroll.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        sliding = true;
                        // Stops the ancestors from taking the horizontal drag once the row is
                        // moving.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            // Covers gestures whose moves reach the list without the intercept having started a
            // slide, such as when no child took the down.
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchedItem != null
                    && touchedBehavior != SlideBehavior.NONE) {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    sliding = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The ListView's own handling gets a cancel so its pressed state and scroll
                    // tracking end before the row starts moving.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (!sliding) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Offset from the translation at the down: a row open at 120 px dragged 50 px to
                // the left ends at 70 px.
                float translation = startTranslation + ev.getX() - downX;
                touchedItem.content.setTranslationX(clamp(translation));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // A cancel snaps too, so the row never stays half open.
                snap(touchedItem);
                return true;
        }
        // Every other event of a sliding gesture is consumed here.
        return true;
    }

    private SlideBehavior behaviorOf(int position) {
        ListAdapter adapter = getAdapter();
        // Adapter positions leave out header rows; positions outside the adapter, such as footers,
        // give NONE.
        int adapterPosition = position - getHeaderViewsCount();
        if (adapter instanceof BaseSlideAdapter && adapterPosition >= 0 && adapterPosition < adapter.getCount()) {
            SlideBehavior behavior = ((BaseSlideAdapter) adapter).getSlideBehavior(adapterPosition);
            return behavior == null ? SlideBehavior.NONE : behavior;
        }
        return SlideBehavior.NONE;
    }

    private float clamp(float translation) {
        // LEFT allows positive translation up to the left layout's width, RIGHT negative
        // translation down to minus the right layout's width; with BOTH, a 120 px left and an 80
        // px right layout give -80 to 120, and NONE pins the content at 0.
        float max = (touchedBehavior == SlideBehavior.LEFT || touchedBehavior == SlideBehavior.BOTH)
                ? touchedItem.left.getWidth() : 0;
        float min = (touchedBehavior == SlideBehavior.RIGHT || touchedBehavior == SlideBehavior.BOTH)
                ? -touchedItem.right.getWidth() : 0;
        return Math.max(min, Math.min(max, translation));
    }

    private void snap(SlideItemLayout item) {
        if (item == null) {
            return;
        }
        float translation = item.content.getTranslationX();
        float target = 0;
        // Opens only past half of the uncovered side: with a 120 px left layout, 70 px snaps to
        // 120 px and 50 px back to 0.
        if (translation > 0 && translation > item.left.getWidth() / 2f) {
            target = item.left.getWidth();
        } else if (translation < 0 && -translation > item.right.getWidth() / 2f) {
            target = -item.right.getWidth();
        }
        ViewAnimator.animate(item.content).setDuration(SNAP_DURATION).setTranslationX(target);
        // Cleared when the row snaps shut, so the next down has no open row to close.
        openItem = target == 0 ? null : item;
    }

    private void closeItem(SlideItemLayout item) {
        ViewAnimator.animate(item.content).setDuration(SNAP_DURATION).setTranslationX(0);
    }

    /**
     * A row: the left and right layouts at the two edges, under the content layout.
     */
    static class SlideItemLayout extends FrameLayout {
        View content;
        View left;
        View right;

        SlideItemLayout(Context context) {
            super(context);
        }

        void setViews(View content, View left, View right) {
            this.content = content;
            this.left = left;
            this.right = right;
            // The side layouts are added before the content, so the FrameLayout draws the content
            // over them.
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
            addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (content.getBackground() == null) {
                // The content must hide the side layouts while the row is closed.
                content.setBackgroundColor(Color.WHITE);
            }
        }

        boolean isOnContent(float x) {
            float tx = content.getTranslationX();
            // getLeft and getRight ignore translationX, so it is added; a touch on an uncovered
            // side layout returns false, and the open row is then not closed by that touch.
            return x >= content.getLeft() + tx && x < content.getRight() + tx;
        }
    }
}
