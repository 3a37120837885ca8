// Stand-in for the non-served library com.haibin.calendarview: the month grid (6 weeks of 7 days,
// Sunday first) of the month a CalendarView shows. Subclasses draw each day through the hooks:
// onPreviewHook once the cell size is known, onDrawSelected the selection, onDrawScheme the scheme
// mark, onDrawText the day text. A tap picks a day; a sideways fling shows the next or previous
// month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class MonthView extends View {
    private static final int ROWS = 6;

    /** Text of days in the month shown. */
    protected Paint mCurMonthTextPaint = new Paint();
    /** Text of days of the months around it. */
    protected Paint mOtherMonthTextPaint = new Paint();
    /** Selection background. */
    protected Paint mSelectedPaint = new Paint();
    /** Text of the selected day. */
    protected Paint mSelectTextPaint = new Paint();
    /** Text of today. */
    protected Paint mCurDayTextPaint = new Paint();
    /** Cell height. */
    protected int mItemHeight;
    /** Cell width. */
    protected int mItemWidth;
    /** Text baseline inside a cell. */
    protected float mTextBaseLine;

    CalendarView owner;
    private Calendar[] cells;
    private final GestureDetector gestures;

    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        initTextPaint(mCurMonthTextPaint, 0xff333333, density);
        initTextPaint(mOtherMonthTextPaint, 0xffbbbbbb, density);
        initTextPaint(mSelectTextPaint, 0xffffffff, density);
        initTextPaint(mCurDayTextPaint, 0xffe53935, density);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff2196f3);
        mItemHeight = (int) (48 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null && owner != null) {
                    owner.onDayClicked(day);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (owner != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    owner.scrollMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    static void initTextPaint(Paint paint, int color, float density) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(14 * density);
    }

    /** Called once the cell size is known. */
    protected abstract void onPreviewHook();

    /** Draws the scheme mark of a day whose cell starts at x, y. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the selection of a day; true to have the scheme mark drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the text of a day. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void setCells(Calendar[] cells) {
        this.cells = cells;
        invalidate();
    }

    Calendar dayAt(float x, float y) {
        if (cells == null || mItemWidth <= 0 || mItemHeight <= 0) {
            return null;
        }
        int col = (int) (x / mItemWidth);
        int row = (int) (y / mItemHeight);
        if (col < 0 || col >= 7 || row < 0 || row >= ROWS) {
            return null;
        }
        return cells[row * 7 + col];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(mItemHeight * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h / ROWS;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cells == null || mItemWidth <= 0) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            Calendar day = cells[i];
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = owner != null && owner.hasScheme(day);
            boolean isSelected = owner != null && day.isSameDay(owner.getSelectedCalendar());
            if (isSelected) {
                boolean drawScheme = onDrawSelected(canvas, day, x, y, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, day, x, y);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
