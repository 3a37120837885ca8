package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class IndexMonthView extends MonthView {
    private int circleRadius;
    private final int dotRadius;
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

    /**
     * Rounds to the nearest pixel, e.g. 2 dp at density 2.75 gives 5.5 + 0.5, truncated to 6.
     */
    private static int dpToPx(Context context,float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division first: min(mItemWidth, mItemHeight) of 100 gives 20 * 2 = 40.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // The shared textPaint is recolored on each call with the calendar's scheme color.
        textPaint.setColor(calendar.getSchemeColor());
        // The dot sits horizontally at x + mItemWidth / 2 and 3 * dotMargin (12 dp) above
        // y + mItemHeight.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - dotMargin * 3, dotRadius, textPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // mSelectedPaint is switched to FILL before the circle is drawn. The method always returns
        // true.
        mSelectedPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = y;
        float cy = top + mTextBaseLine;
        // The current day always uses mCurDayTextPaint. Other current-month days use
        // mSelectTextPaint when selected and mCurMonthTextPaint otherwise. All remaining days use
        // mOtherMonthTextPaint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSelectTextPaint : mOtherMonthTextPaint);
        }else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

}
