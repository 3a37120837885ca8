// Stand-in for the non-served library com.haibin.calendarview: the month grid (6 weeks of 7 days,
// Sunday first) of the month a CalendarView shows. Subclasses draw each day through the hooks
// (minified names): n() once the cell size is known, s() the selection, r() the scheme mark, t()
// the day text. A tap picks a day; a sideways fling shows the next or previous month.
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
    protected Paint b = new Paint();
    /** Text of days of the months around it. */
    protected Paint c = new Paint();
    /** Selection background. */
    protected Paint j = new Paint();
    /** Text of the selected day. */
    protected Paint k = new Paint();
    /** Text of today. */
    protected Paint m = new Paint();
    /** Cell height. */
    protected int s;
    /** Cell width. */
    protected int t;
    /** Text baseline inside a cell. */
    protected float v;

    CalendarView owner;
    private b_2[] cells;
    private final GestureDetector gestures;

    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        initTextPaint(b, 0xff333333, density);
        initTextPaint(c, 0xffbbbbbb, density);
        initTextPaint(k, 0xffffffff, density);
        initTextPaint(m, 0xffe53935, density);
        j.setAntiAlias(true);
        j.setStyle(Paint.Style.FILL);
        j.setColor(0xff2196f3);
        s = (int) (48 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                b_2 day = dayAt(e.getX(), e.getY());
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
    protected abstract void n();

    /** Draws the scheme mark of a day whose cell starts at x, y. */
    protected abstract void r(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the selection of a day; true to have the scheme mark drawn too. */
    protected abstract boolean s(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the text of a day. */
    protected abstract void t(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void setCells(b_2[] cells) {
        this.cells = cells;
        invalidate();
    }

    b_2 dayAt(float x, float y) {
        if (cells == null || t <= 0 || s <= 0) {
            return null;
        }
        int col = (int) (x / t);
        int row = (int) (y / s);
        if (col < 0 || col >= 7 || row < 0 || row >= ROWS) {
            return null;
        }
        return cells[row * 7 + col];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(s * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        t = w / 7;
        s = h / ROWS;
        Paint.FontMetrics metrics = b.getFontMetrics();
        v = s / 2f - (metrics.ascent + metrics.descent) / 2f;
        n();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cells == null || t <= 0) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            b_2 day = cells[i];
            int x = (i % 7) * t;
            int y = (i / 7) * s;
            boolean hasScheme = owner != null && owner.hasScheme(day);
            boolean isSelected = owner != null && day.isSameDay(owner.getSelectedCalendar());
            if (isSelected) {
                boolean drawScheme = s(canvas, day, x, y, hasScheme);
                if (hasScheme && drawScheme) {
                    r(canvas, day, x, y);
                }
            } else if (hasScheme) {
                r(canvas, day, x, y);
            }
            t(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
