// Stand-in for the non-served library com.haibin.calendarview: one month of the year overview
// (title, week-day row, 6 weeks of days, Sunday first) of today's month. Subclasses draw
// through onDrawMonth, onDrawWeek, onDrawSelected, onDrawScheme and onDrawText.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public abstract class YearView extends View {
    protected Paint mMonthTextPaint = new Paint();
    protected Paint mWeekTextPaint = new Paint();
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected float mMonthTextBaseLine;
    protected float mWeekTextBaseLine;

    private final int monthTitleHeight;
    private final int weekRowHeight;
    private int year;
    private int month;

    public YearView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        MonthView.initTextPaint(mMonthTextPaint, 0xff333333, density);
        mMonthTextPaint.setFakeBoldText(true);
        MonthView.initTextPaint(mWeekTextPaint, 0xff999999, density);
        mWeekTextPaint.setTextSize(10 * density);
        MonthView.initTextPaint(mCurMonthTextPaint, 0xff333333, density);
        mCurMonthTextPaint.setTextSize(10 * density);
        MonthView.initTextPaint(mCurDayTextPaint, 0xffe53935, density);
        mCurDayTextPaint.setTextSize(10 * density);
        MonthView.initTextPaint(mSelectTextPaint, 0xffffffff, density);
        mSelectTextPaint.setTextSize(10 * density);
        MonthView.initTextPaint(mSchemeTextPaint, 0xff2196f3, density);
        mSchemeTextPaint.setTextSize(10 * density);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff2196f3);
        monthTitleHeight = (int) (28 * density);
        weekRowHeight = (int) (18 * density);
        mItemHeight = (int) (20 * density);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
    }

    protected abstract void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height);

    protected abstract void onDrawWeek(Canvas canvas, int week, int x, int y, int width, int height);

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(monthTitleHeight + weekRowHeight + 6 * mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = Math.max(0, (h - monthTitleHeight - weekRowHeight) / 6);
        mMonthTextBaseLine = baseline(mMonthTextPaint, monthTitleHeight);
        mWeekTextBaseLine = baseline(mWeekTextPaint, weekRowHeight);
        mTextBaseLine = baseline(mCurMonthTextPaint, mItemHeight);
    }

    private static float baseline(Paint paint, int height) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return height / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItemWidth <= 0) {
            return;
        }
        onDrawMonth(canvas, year, month, 0, 0, getWidth(), monthTitleHeight);
        for (int i = 0; i < 7; i++) {
            onDrawWeek(canvas, i, i * mItemWidth, monthTitleHeight, mItemWidth, weekRowHeight);
        }
        Calendar[] cells = CalendarView.monthCells(year, month);
        int top = monthTitleHeight + weekRowHeight;
        for (int i = 0; i < cells.length; i++) {
            Calendar day = cells[i];
            if (!day.isCurrentMonth()) {
                continue;
            }
            int x = (i % 7) * mItemWidth;
            int y = top + (i / 7) * mItemHeight;
            onDrawText(canvas, day, x, y, false, false);
        }
    }
}
