// Stand-in for the non-served library com.haibin.calendarview: shows one month as a grid, marks
// the scheme dates it is given, reports the day picked (isClick true on a tap, false when a month
// change moves the selection) and the month shown. A sideways fling on the grid changes month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final Map<String, Calendar> schemes = new HashMap<>();
    private final MonthView monthView;
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = day(today, today.get(java.util.Calendar.MONTH) + 1);
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        monthView = new DefaultMonthView(context);
        monthView.owner = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        monthView.setCells(monthCells(shownYear, shownMonth));
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Replaces the marked dates; keys are the days' toString(). */
    public void setSchemeDate(Map<String, ? extends Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        monthView.invalidate();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Year of today. */
    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Month (1..12) of today. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    boolean hasScheme(Calendar day) {
        Calendar scheme = schemes.get(day.toString());
        if (scheme == null) {
            return false;
        }
        day.setScheme(scheme.getScheme());
        day.setSchemeColor(scheme.getSchemeColor());
        return true;
    }

    /** A tap on a day: a day of another month shows that month first. */
    void onDayClicked(Calendar day) {
        selected = day;
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            showMonth(day.getYear(), day.getMonth());
        } else {
            monthView.invalidate();
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    /** Shows the month delta months away; the selection moves to the same day of that month. */
    void scrollMonth(int delta) {
        java.util.Calendar target = java.util.Calendar.getInstance();
        target.clear();
        target.set(shownYear, shownMonth - 1, 1);
        target.add(java.util.Calendar.MONTH, delta);
        int maxDay = target.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        target.set(java.util.Calendar.DAY_OF_MONTH, Math.min(selected.getDay(), maxDay));
        selected = day(target, target.get(java.util.Calendar.MONTH) + 1);
        showMonth(selected.getYear(), selected.getMonth());
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        monthView.setCells(monthCells(year, month));
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** The 42 days (6 weeks, Sunday first) around the given month (1..12). */
    static Calendar[] monthCells(int year, int month) {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        first.add(java.util.Calendar.DAY_OF_MONTH, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
        return days(first, 42, month);
    }

    /** count days from first on; shownMonth (1..12) is the month the view shows. */
    static Calendar[] days(java.util.Calendar first, int count, int shownMonth) {
        java.util.Calendar cursor = (java.util.Calendar) first.clone();
        Calendar[] days = new Calendar[count];
        for (int i = 0; i < count; i++) {
            days[i] = day(cursor, shownMonth);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static Calendar day(java.util.Calendar date, int shownMonth) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        Calendar day = new Calendar();
        day.setYear(date.get(java.util.Calendar.YEAR));
        day.setMonth(date.get(java.util.Calendar.MONTH) + 1);
        day.setDay(date.get(java.util.Calendar.DAY_OF_MONTH));
        day.setCurrentMonth(day.getMonth() == shownMonth);
        day.setCurrentDay(day.getYear() == today.get(java.util.Calendar.YEAR)
                && date.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR));
        return day;
    }

    /** The month grid used when no custom one is set: a filled circle under the selected day, a dot under marked days. */
    private static class DefaultMonthView extends MonthView {
        private int radius;

        DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected void onPreviewHook() {
            radius = Math.min(mItemWidth, mItemHeight) * 2 / 5;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            android.graphics.Paint dot = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            dot.setColor(calendar.getSchemeColor());
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 6f, Math.max(2f, mItemHeight / 16f), dot);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            android.graphics.Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
        }
    }
}
