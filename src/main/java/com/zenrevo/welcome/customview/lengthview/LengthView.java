package com.zenrevo.welcome.customview.lengthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrevo.welcome.sdk.bean.TimerProgramData;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of timer programs drawn as a column of 24 hour cells, top to bottom. Each program is a
 * minute of the day (TimerProgramData.getTime()); a program that is not lock-off starts office
 * mode and the next lock-off program ends it, so the minutes between them are filled. Office mode
 * still running at the end of the day is filled to midnight.
 */
public class LengthView extends View {

    private static final int HOURS = 24;
    private static final int MINUTES_PER_DAY = HOURS * 60;

    private final List<TimerProgramData> timers = new ArrayList<>();
    /** Width of the column. */
    private float columnWidth;
    /** Height of one hour cell. */
    private float hourHeight;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LengthView(Context context) {
        this(context, null);
    }

    public LengthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        columnWidth = 60 * density;
        hourHeight = 20 * density;
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density);
        fillPaint.setColor(Color.parseColor("#8033B5E5"));
        markPaint.setColor(Color.parseColor("#FF0099CC"));
        markPaint.setStrokeWidth(2 * density);
    }

    /**
     * @param data        the programs of the day, in time order
     * @param scaleLength width of the column in pixels
     * @param baseLength  height of one hour in pixels
     */
    public void setTimerData(List<TimerProgramData> data, float scaleLength, float baseLength) {
        timers.clear();
        if (data != null) {
            timers.addAll(data);
        }
        columnWidth = scaleLength;
        hourHeight = baseLength;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) columnWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (hourHeight * HOURS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float yOf(int minute) {
        return getPaddingTop() + hourHeight * HOURS * minute / MINUTES_PER_DAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();

        int start = -1;
        for (TimerProgramData timer : timers) {
            int minute = Math.max(0, Math.min(MINUTES_PER_DAY, timer.getTime()));
            if (!timer.isLockOff()) {
                if (start < 0) {
                    start = minute;
                }
            } else if (start >= 0) {
                canvas.drawRect(left, yOf(start), right, yOf(minute), fillPaint);
                start = -1;
            }
        }
        if (start >= 0) {
            canvas.drawRect(left, yOf(start), right, yOf(MINUTES_PER_DAY), fillPaint);
        }

        for (int hour = 0; hour <= HOURS; hour++) {
            float y = yOf(hour * 60);
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        canvas.drawLine(left, yOf(0), left, yOf(MINUTES_PER_DAY), gridPaint);
        canvas.drawLine(right, yOf(0), right, yOf(MINUTES_PER_DAY), gridPaint);

        for (TimerProgramData timer : timers) {
            float y = yOf(Math.max(0, Math.min(MINUTES_PER_DAY, timer.getTime())));
            canvas.drawLine(left, y, right, y, markPaint);
        }
    }
}
