package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenrevo.welcome.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.YearView;

/**
 * Draws year-grid cells for the calendar: month titles with a marker on leap-year February, day
 * numbers, and a circle behind the selected day.
 */
public class CustomYearView extends YearView {

    /**
     * 自定义变量-闰
     */
    private Paint leapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leapOffset;

    public CustomYearView(Context context) {
        super(context);
        // Month titles are shifted 3 dp left to leave room for the leap marker.
        leapOffset = dpToPx(context, 3);
        leapPaint.setTextSize(dpToPx(context, 12));
        leapPaint.setColor(0xffd1d1d1);
        leapPaint.setAntiAlias(true);
        leapPaint.setFakeBoldText(true);
    }

    /**
     * 获取文本的宽度
     *
     * @param mPaint
     * @param text
     * @return
     */
    private float measureTextWidth(Paint mPaint, String text) {
        return mPaint.measureText(text);
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpVal
     * @return
     */
    private static int dpToPx(Context context, float dpVal) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5, which
        // truncates to 8.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param canvas
     * @param year
     * @param month
     * @param x
     * @param y
     * @param width
     * @param height
     */
    @Override
    protected void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height) {
        //绘制文本
        //在月份的baseline偏移的基础上继续偏移距离 leapOffset
        String mText = getContext().getResources().getStringArray(R.array.month_string_array)[month - 1];
        // month is 1-based, so the month array needs 12 entries.
        canvas.drawText(mText, x + mItemWidth / 2 - leapOffset, y + mMonthTextBaseLine, mMonthTextPaint);

        //绘制闰文本
        if (month == 2 && isLeapYear(year)) {
            // Reached only for February of a leap year. The marker starts 6 dp past the end of the
            // month text.
            float moffset = measureTextWidth(mMonthTextPaint, mText);
            canvas.drawText("闰年", x + mItemWidth / 2 - leapOffset + moffset + dpToPx(getContext(), 6), y + mMonthTextBaseLine, leapPaint);
        }


    }

    /**
     * 判断是否闰年
     *
     * @param year
     * @return
     */
    private static boolean isLeapYear(int year) {
        // && binds before ||, so 2024 and 2000 are leap years and 1900 is not.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * @param canvas
     * @param calendar    日历
     * @param x           日历Card x起点坐标
     * @param y           日历Card y起点坐标
     * @param hasScheme   是否是标记的日期
     * @param isSelected  是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        float top = mTextBaseLine + y;
        // Selection takes precedence over scheme and current-day styling. A selected day that has
        // a scheme keeps the scheme paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, hasScheme ? mSchemeTextPaint : mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, calendar.isCurrentDay() ? mCurDayTextPaint : mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }

    /**
     * @param canvas
     * @param calendar
     * @param x        日历Card x起点坐标
     * @param y        日历Card y起点坐标
     * @param hasScheme 是否是标记的日期
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Integer division truncates before the multiply: a 50 px cell gives 50 / 8 = 6, times 5 =
        // 30, not 31.
        int radius = Math.min(mItemWidth, mItemHeight) / 8 * 5;
        canvas.drawCircle(cx, cy, radius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    /**
     * @param canvas 画布
     * @param i      索引[0,6]
     * @param x      日历Card x起点坐标
     * @param y      日历Card y起点坐标
     * @param width
     * @param height
     */
    @Override
    protected void onDrawWeek(Canvas canvas, int i, int x, int y, int width, int height) {
        // i runs 0..6, so the week array needs 7 entries.
        canvas.drawText(getContext().getResources().getStringArray(R.array.year_week_string_array)[i], x + width / 2, y + mWeekTextBaseLine, mWeekTextPaint);

    }

}
