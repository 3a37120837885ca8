/*
 * Countdown label. setTimes() stores a length in seconds and records the current wall-clock time.
 * setRun(true) posts the first tick after 500 ms. Each tick recomputes the seconds left from the
 * elapsed time rather than counting ticks, and reposts itself every second while time remains. The
 * number is visible only in the last nine seconds; at zero the listener is notified and ticking
 * stops. onDraw() draws an outlined copy of the text over the normal rendering, using a
 * theme-coloured stroke.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.LogUtil;

/**
 * 倒计时
 */
public class TimeTextView extends TextView {
    /**
     * Countdown length in seconds, because the elapsed milliseconds are divided by 1000 before
     * being subtracted.
     */
    private long times;
    private boolean running = false;
    private Paint strokePaint;
    private Runnable tickRunnable;
    /**
     * Reference time set by setTimes(). If setRun runs without setTimes, the elapsed time is
     * counted from 0, so the first tick finds no time left and finishes at once.
     */
    private long startMillis = 0;
    public OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish(TimeTextView timeTextView);
    }

    private void initTicker() {
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Integer division truncates. With times = 30 and 25.4 s elapsed, left = 30 - 25 =
                // 5.
                long left = times - (System.currentTimeMillis() - startMillis) / 1000;
                String text = left + "";
                LogUtil.logWarning("timer run " + text);
                if (left > 0) {
                    // The next tick is queued before the text is updated. Only stopTimer() or the
                    // finish branch ends the cycle.
                    postDelayed(tickRunnable, 1000);
                    // The count is shown only while 1 to 9 seconds remain. At 5 it shows "5"; at
                    // 12 the view is hidden.
                    if (left > 0 && left < 10) {
                        setVisibility(View.VISIBLE);
                        setText(text);
                    } else {
                        setVisibility(View.GONE);
                        setText(text);
                    }
                } else {
                    // The listener fires once a tick finds no time left, even if the tick lands
                    // below zero.
                    if (left <= 0) {
                        setVisibility(View.GONE);
                        setText(text);
                        if (finishListener != null) {
                            finishListener.onFinish(TimeTextView.this);
                        }
                        // Removing pending callbacks here stops any tick already queued from
                        // running again.
                        stopTimer();
                        running = false;
                    } else {
                        setText("0");
                        stopTimer();
                        running = false;
                    }
                }
            }
        };
    }

    private void initView(Context context, AttributeSet attrs) {
        Paint textPaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        // The outline colour comes from theme_main. Size, typeface, flags and alpha are copied
        // from the text paint at draw time.
        strokePaint.setColor(getResources().getColor(R.color.theme_main));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
        typedArray.recycle();
        initTicker();
    }

    private void startTimer() {
        LogUtil.logWarning("timer start");
        removeCallbacks(tickRunnable);
        // Pending ticks are removed first, so calling this again restarts the countdown display
        // instead of running two tickers.
        postDelayed(tickRunnable, 500);
    }

    public long getTimes() {
        return times;
    }

    /**
     * Only cancels the queued tick. The stored times and startMillis are kept.
     */
    public void stopTimer() {
        LogUtil.logWarning("timer stop");
        removeCallbacks(tickRunnable);
    }

    public TimeTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextPaint textPaint = getPaint();
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setTypeface(textPaint.getTypeface());
        strokePaint.setFlags(textPaint.getFlags());
        strokePaint.setAlpha(textPaint.getAlpha());
        String text = getText().toString();
        float stokeWidth = strokePaint.measureText(text);
        // The outline is centred horizontally using its own measured width and drawn on the
        // TextView's baseline.
        float x = (getWidth() - stokeWidth) / 2;
        float y = getBaseline();
        canvas.drawText(text, x, y, strokePaint);
    }

    public void setRun(boolean isRunning) {
        // The running flag is set only to false in this class, so every setRun(true) calls
        // startTimer().
        if (!running && isRunning) {
            startTimer();
        }
    }

    public void setTimes(long times) {
        // The clock is reset here, so calling setTimes again restarts the countdown from the new
        // length.
        this.times = times;
        startMillis = System.currentTimeMillis();
    }
}
