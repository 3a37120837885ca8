package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class IndexWeekView extends WeekView {
    private int circleRadius;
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
        // dotRadius is a float but holds the rounded int from dpToPx.
        dotRadius = dpToPx(context, 2f);
    }

    private static int dpToPx(Context context,float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division first: min(mItemWidth, mItemHeight) of 100 gives 9 * 5 = 45.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        textPaint.setColor(calendar.getSchemeColor());
        // No y offset here. The dot is placed 3 * dotMargin above mItemHeight, measured from the
        // view's top.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - dotMargin * 3, dotRadius, textPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // -mItemHeight / 6 lifts the text, e.g. mItemHeight of 120 puts cy 20 px above mTextBaseLine.
        int top = -mItemHeight / 6;
        float cy = top + mTextBaseLine;
        // The current day uses mCurDayTextPaint. mSelectTextPaint is used only for selected
        // current-month days, and every other case uses mCurMonthTextPaint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSelectTextPaint : mCurMonthTextPaint);
        }else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }

    }
}
