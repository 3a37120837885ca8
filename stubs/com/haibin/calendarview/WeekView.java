// Stand-in for the non-served library com.haibin.calendarview: one week row (Sunday first), the
// week of today. Subclasses draw each day through the hooks (minified names): m() once the cell
// size is known, s() the selection, r() the scheme mark, t() the text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public abstract class WeekView extends View {
    /** Text of days in the month shown. */
    protected Paint b = new Paint();
    /** Text of days of other months. */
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

    public WeekView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        MonthView.initTextPaint(b, 0xff333333, density);
        MonthView.initTextPaint(c, 0xffbbbbbb, density);
        MonthView.initTextPaint(k, 0xffffffff, density);
        MonthView.initTextPaint(m, 0xffe53935, density);
        j.setAntiAlias(true);
        j.setStyle(Paint.Style.FILL);
        j.setColor(0xff2196f3);
        s = (int) (48 * density);
    }

    /** Called once the cell size is known. */
    protected abstract void m();

    /** Draws the scheme mark of a day whose cell starts at x. */
    protected abstract void r(Canvas canvas, Calendar calendar, int x);

    /** Draws the selection of a day; true to have the scheme mark drawn too. */
    protected abstract boolean s(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the text of a day. */
    protected abstract void t(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    private b_2[] week() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        int month = first.get(java.util.Calendar.MONTH) + 1;
        first.add(java.util.Calendar.DAY_OF_MONTH, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
        return CalendarView.days(first, 7, month);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(s, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        t = w / 7;
        s = h;
        Paint.FontMetrics metrics = b.getFontMetrics();
        v = s / 2f - (metrics.ascent + metrics.descent) / 2f;
        m();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (t <= 0) {
            return;
        }
        b_2[] days = week();
        for (int i = 0; i < days.length; i++) {
            b_2 day = days[i];
            int x = i * t;
            boolean isSelected = day.isCurrentDay();
            if (isSelected) {
                s(canvas, day, x, false);
            }
            t(canvas, day, x, false, isSelected);
        }
    }
}
