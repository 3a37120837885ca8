/*
 * Extends the calendarview library's WeekView with the same number, circle and dot drawing as
 * IndexMonthView. There is no y argument, so every vertical position is measured from the top of
 * the single row.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class IndexWeekView extends WeekView {
    private int circleRadius;
    /**
     * Holds the rounded pixel value from dpToPx as a float.
     */
    private  float dotRadius;
    private Paint textPaint = new Paint();
    private int dotMargin;

    public IndexWeekView(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff333333);
        textPaint.setFakeBoldText(true);
        dotMargin =  dpToPx(getContext(), 4f);
        dotRadius = dpToPx(context, 2f);
    }

    private static int dpToPx(Context context,float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void m() {
        // The division truncates first: a minimum of 110 gives 10 * 5 = 50, and 100 gives 9 * 5 =
        // 45.
        circleRadius = Math.min(t, s) / 11 * 5;
    }

    @Override
    protected void r(Canvas canvas, Calendar calendar, int x) {
        textPaint.setColor(calendar.getSchemeColor());
        // The dot sits three dot margins above s, measured from the row's top.
        canvas.drawCircle(x + t / 2, s - dotMargin * 3, dotRadius, textPaint);
    }

    @Override
    protected boolean s(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        j.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x + t / 2, s / 2, circleRadius, j);
        return true;
    }

    @Override
    protected void t(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + t / 2;
        // Lifts the text position v by a sixth of s, so s = 120 gives top = -20.
        int top = -s / 6;
        float cy = top + v;
        if (isSelected) {
            // When selected, the current day uses m, other current-month days k, and the rest b;
            // when not selected, every day except the current one uses b.
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? m : calendar.isCurrentMonth() ? k : b);
        }else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? m : calendar.isCurrentMonth() ? b : b);
        }

    }
}
