/*
 * The view keeps a selected year, month and day, starting at today's date; showPreviousMonth,
 * showNextMonth and showToday change them, refresh the two text views and redraw. onDraw and dayAt
 * both lay the month out from firstColumn and daysInMonth, which rebuild a Calendar from the
 * selected year and month on every call, so drawing and hit-testing agree on which cell holds
 * which day. Touches go only to a GestureDetector, whose single tap turns a cell into a day number
 * and selects it.
 */
package com.zenrevo.welcome.customview.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid (six weeks of seven days, Sunday first). Tapping a day selects it and calls the
 * DateClick; days given to setDaysHasThingList get a dot. The year and month shown are written to
 * the two text views given to setTextView. Months are 0-based like java.util.Calendar.
 */
public class MonthDateView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /**
     * Today's date is read once at construction and is final, so it stays fixed for the life of
     * the view.
     */
    private final int todayYear;
    private final int todayMonth;
    private final int todayDay;

    /**
     * Days of the shown month that get a dot; setDaysHasThingList stores the given list reference
     * as it is.
     */
    private List<Integer> daysHasThingList = new ArrayList<>();
    private TextView yearText;
    private TextView monthText;
    private DateClick dateClick;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        mSelYear = todayYear;
        mSelMonth = todayMonth;
        mSelDay = todayDay;

        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        selPaint.setColor(Color.parseColor("#FF0099CC"));
        dotPaint.setColor(Color.RED);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down lets onTouchEvent report the gesture as taken, so the
                // view keeps receiving it and onSingleTapUp can fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // dayAt gives 0 for the blank cells before the first and after the last day, so
                // taps there select nothing.
                int day = dayAt(e.getX(), e.getY());
                if (day > 0) {
                    mSelDay = day;
                    invalidate();
                    if (dateClick != null) {
                        dateClick.onClickOnDate();
                    }
                }
                return true;
            }
        });
    }

    public interface DateClick {
        void onClickOnDate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    public void setTextView(TextView yearText, TextView monthText) {
        this.yearText = yearText;
        this.monthText = monthText;
        updateTexts();
    }

    public void setDaysHasThingList(List<Integer> days) {
        // Null becomes an empty list so onDraw can call contains without a null check.
        daysHasThingList = days == null ? new ArrayList<Integer>() : days;
        invalidate();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public void showPreviousMonth() {
        // Months are 0-based, so going back from January (0) wraps to December (11) of the year
        // before.
        if (mSelMonth == 0) {
            mSelMonth = 11;
            mSelYear--;
        } else {
            mSelMonth--;
        }
        onMonthChanged();
    }

    public void showNextMonth() {
        if (mSelMonth == 11) {
            mSelMonth = 0;
            mSelYear++;
        } else {
            mSelMonth++;
        }
        onMonthChanged();
    }

    public void showToday() {
        mSelYear = todayYear;
        mSelMonth = todayMonth;
        mSelDay = todayDay;
        updateTexts();
        invalidate();
    }

    /**
     * Keeps the selected day inside the new month (31 March -> 30 April).
     */
    private void onMonthChanged() {
        mSelDay = Math.min(mSelDay, daysInMonth());
        updateTexts();
        invalidate();
    }

    private void updateTexts() {
        if (yearText != null) {
            yearText.setText(String.valueOf(mSelYear));
        }
        if (monthText != null) {
            // Shown 1-based: mSelMonth 0 is written as "1".
            monthText.setText(String.valueOf(mSelMonth + 1));
        }
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        // clear() drops all other fields, so only the year, the month and day 1 are set;
        // getActualMaximum then gives 28 to 31, for example 29 for February of a leap year.
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Column (0 = Sunday) of the first day of the month. */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the result is 0 to 6; a month
        // starting on a Wednesday gives 3.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int dayAt(float x, float y) {
        float cellW = (float) getWidth() / COLUMNS;
        float cellH = (float) getHeight() / ROWS;
        // Before layout the size is 0 and the divisions below would give infinity or NaN, so no
        // day is hit.
        if (cellW <= 0 || cellH <= 0) {
            return 0;
        }
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        // Cells count left to right, top to bottom, shifted by the first column. With the month
        // starting in column 3, a tap in row 1, column 2 gives 1*7 + 2 - 3 + 1 = 7; a tap in row
        // 0, column 1 gives -1 and so 0.
        int day = row * COLUMNS + column - firstColumn() + 1;
        return day >= 1 && day <= daysInMonth() ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for 40 dp per row (240 dp in all) as the height, while the width is whatever the
        // parent offers.
        int wanted = (int) (ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = (float) getWidth() / COLUMNS;
        float cellH = (float) getHeight() / ROWS;
        int first = firstColumn();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            // Position in the grid: with the first day in column 3, day 10 has index 12, which is
            // column 12 % 7 = 5 of row 12 / 7 = 1.
            int index = first + day - 1;
            float cx = (index % COLUMNS + 0.5f) * cellW;
            float cy = (index / COLUMNS + 0.5f) * cellH;
            boolean selected = day == mSelDay;
            if (selected) {
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, selPaint);
            }
            // White on the selection circle; the accent colour marks today only while today's
            // month and year are shown; dark grey otherwise.
            textPaint.setColor(selected ? Color.WHITE
                    : (mSelYear == todayYear && mSelMonth == todayMonth && day == todayDay ? Color.parseColor("#FF0099CC") : Color.DKGRAY));
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the digits on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            if (daysHasThingList.contains(day)) {
                // The dot sits below the number, 30% of a cell height under the cell centre.
                canvas.drawCircle(cx, cy + cellH * 0.3f, cellH * 0.06f, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
