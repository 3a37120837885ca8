/*
 * Extends the calendarview library's MonthView to draw each day as a number, with a filled circle
 * from s() and a small dot in the scheme colour from r(). Dot sizes are converted from dp in the
 * constructor, and circleRadius is recomputed in n() from the inherited t and s.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class IndexMonthView extends MonthView {
    private int circleRadius;
    private final int dotRadius;
    /**
     * Despite its name, this paint is used only in r() to fill the scheme dot.
     */
    private Paint textPaint = new Paint();
    private int dotMargin;

    public IndexMonthView(Context context) {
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
        // Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5, which truncates to 6.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void n() {
        // The division happens before the multiply: a minimum of 100 gives 20 * 2 = 40, and 103
        // also gives 40.
        circleRadius = Math.min(t, s) / 5 * 2;
    }

    @Override
    protected void r(Canvas canvas, Calendar calendar, int x, int y) {
        textPaint.setColor(calendar.getSchemeColor());
        // The dot is centred at x + t / 2, three dot margins (12 dp) above y + s.
        canvas.drawCircle(x + t / 2, y + s - dotMargin * 3, dotRadius, textPaint);
    }

    @Override
    protected boolean s(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Forces the inherited paint j to FILL on each call before drawing the circle centred in
        // the cell.
        j.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x + t / 2, y + s / 2, circleRadius, j);
        return true;
    }

    @Override
    protected void t(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + t / 2;
        int top = y;
        float cy = top + v;
        if (isSelected) {
            // The current day always uses m; other current-month days use k when selected and b
            // when not, and all remaining days use c.
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? m : calendar.isCurrentMonth() ? k : c);
        }else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? m : calendar.isCurrentMonth() ? b : c);
        }
    }

}
