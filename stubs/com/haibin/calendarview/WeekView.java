// Stand-in for the non-served library com.haibin.calendarview: one week row (Sunday first), the
// week of today. Subclasses draw each day through the hooks: onPreviewHook once the cell size
// is known, onDrawSelected the selection, onDrawScheme the scheme mark, onDrawText the text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public abstract class WeekView extends View {
    /** Text of days in the month shown. */
    protected Paint mCurMonthTextPaint = new Paint();
    /** Text of days of other months. */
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

    public WeekView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        MonthView.initTextPaint(mCurMonthTextPaint, 0xff333333, density);
        MonthView.initTextPaint(mOtherMonthTextPaint, 0xffbbbbbb, density);
        MonthView.initTextPaint(mSelectTextPaint, 0xffffffff, density);
        MonthView.initTextPaint(mCurDayTextPaint, 0xffe53935, density);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff2196f3);
        mItemHeight = (int) (48 * density);
    }

    /** Called once the cell size is known. */
    protected abstract void onPreviewHook();

    /** Draws the scheme mark of a day whose cell starts at x. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** Draws the selection of a day; true to have the scheme mark drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the text of a day. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    private Calendar[] week() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        int month = first.get(java.util.Calendar.MONTH) + 1;
        first.add(java.util.Calendar.DAY_OF_MONTH, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
        return CalendarView.days(first, 7, month);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItemWidth <= 0) {
            return;
        }
        Calendar[] days = week();
        for (int i = 0; i < days.length; i++) {
            Calendar day = days[i];
            int x = i * mItemWidth;
            boolean isSelected = day.isCurrentDay();
            if (isSelected) {
                onDrawSelected(canvas, day, x, false);
            }
            onDrawText(canvas, day, x, false, isSelected);
        }
    }
}
