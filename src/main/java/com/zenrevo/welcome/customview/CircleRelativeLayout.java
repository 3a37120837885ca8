/*
 * Draws a translucent filled circle behind its children and lets the user drag the whole layout
 * upward, like a slide handle. The circle's color and alpha come from attributes or the setters;
 * updateRgb splits the color into red, green and blue so onDraw can combine them with the separate
 * alpha. onLayout records the layout's first bounds. Touch events then move the view with layout()
 * relative to those bounds and report press, reaching the 700 px limit, and release to an
 * UnLockListener.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;

public class CircleRelativeLayout extends RelativeLayout {

    private static final String logTag = CircleRelativeLayout.class.getSimpleName();
    private int origLeft = 0;
    private int origRight = 0;
    private int origTop = 0;
    private int origBottom = 0;
    private int layoutHeight;

    private int touchY;
    private int currentTop;
    int dragDelta;//滑动距离
    private UnLockListener unLockListener;
    private int color;
    private int alpha;
    private int[] rgb;

    /**
     * Reads no attributes, so rgb stays unset until setColor calls updateRgb.
     */
    public CircleRelativeLayout(Context context) {
        super(context);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        // ViewGroups skip onDraw by default; this enables it so the circle gets painted.
        setWillNotDraw(false);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        color = typedArray.getColor(1, Color.WHITE);
        alpha = typedArray.getInteger(0, 100);
        updateRgb();
        typedArray.recycle();
    }

    public void updateRgb() {
        // Keeps only the low 24 bits; the color's own alpha is ignored in favour of the alpha
        // field. Example: 0xFF3366CC gives 51, 102 and 204.
        int[] ints = new int[3];
        //获得颜色r值
        ints[0] = (color & 0xff0000) >> 16;
        //g值
        ints[1] = (color & 0xff00) >> 8;
        //b值
        ints[2] = color & 0xff;
        rgb = ints;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        Paint paint = new Paint();
        // alpha is on the 0-255 scale that setARGB expects; the default of 100 is about 39 percent
        // opaque.
        paint.setARGB(alpha, rgb[0], rgb[1], rgb[2]);
        paint.setAntiAlias(true);
        // The circle's diameter equals the width and it touches the top-left corner; it is drawn
        // before super so the children paint over it.
        int radius = width / 2;
        //画圆
        canvas.drawCircle(radius, radius, radius, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutHeight = b - t;
        // Only the first layout with a nonzero left is kept as the rest position; while left is 0,
        // each pass overwrites it.
        if (origLeft == 0) {
            origLeft = l;
            origTop = t;
            origRight = r;
            origBottom = b;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen Y is used because the view itself moves during the drag, which would shift
        // view-relative coordinates.
        final int Y = (int) event.getRawY();
        event.getX();
        // Left and right are re-read from the current position on every event, so only top and
        // bottom come from the recorded layout.
        origLeft = Math.round(getX());
        origRight = Math.round(getX() + getWidth());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN and UP call the listener without a null check, so one must be set before
                // the view is touched.
                unLockListener.onPress();
                touchY = Y;
                break;
            case MotionEvent.ACTION_MOVE:
                dragDelta = Y - touchY;
                //相对位置距离和实际位置距离
                Logger.w(logTag, "距离差 绝对值：" + Math.abs(dragDelta) + "实际值：" + dragDelta);
                // A downward drag, or none, snaps the view back to its rest bounds; only upward
                // drags move it.
                if (dragDelta > 0 || dragDelta == 0) {
                    layout(origLeft, origTop, origRight, origBottom);
                } else {
                    // The top follows the finger until it would reach 700 px, where it is clamped
                    // and onSlide(true) fires on every further move. Example: with rest top 1000,
                    // dragging up 250 gives top 750; dragging up 350 gives 650, so top becomes
                    // 700.
                    if (origTop + dragDelta > 700) {
                        currentTop = origTop + dragDelta;
                    } else {
                        currentTop = 700;
                        if (unLockListener != null) {
                            unLockListener.onSlide(true);
                        }
                    }
                    layout(origLeft, currentTop, origRight, currentTop + layoutHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
                unLockListener.onRelease();
                layout(origLeft, origTop, origRight, origBottom);
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

    public void setAlhpa(int alhpa) {
        this.alpha = alhpa;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        updateRgb();
        invalidate();
    }

    public void setOnUnLockListener(UnLockListener listener) {
        unLockListener = listener;
    }

    public interface UnLockListener {
        void onPress();

        void onSlide(boolean moved);

        void onRelease();
    }

}
