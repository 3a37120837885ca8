/*
 * Draws a pill-shaped on/off switch with a round thumb and an "on" or "off" label, all sized from
 * one radius. Construction reads colors, radius and the starting state from XML attributes and
 * installs a click handler. Each click flips switchOn, tells the registered listener and requests
 * a redraw, and onDraw then paints the track, thumb and label from the current state. For
 * wrap_content, onMeasure asks for the full drawn shape, 4.5 radii wide and 2 radii high, plus
 * padding.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenrevo.welcome.R;

public class DrawableSwitch extends View {
    private int thumbColor;
    private int onColor;
    private int offColor;
    private int textColor;
    private boolean switchOn;
    /**
     * Radius in pixels of both the track ends and the thumb; every drawn and measured size is a
     * multiple of it.
     */
    private float radius;
    private Paint paint;
    private RectF rect;
    /**
     * May stay null, in which case a toggle only redraws.
     */
    private SwitchListener listener;

    public DrawableSwitch(Context context) {
        this(context, null);
    }

    public DrawableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, context);
    }

    public DrawableSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.drawableSwitch);
        // Only attributes actually set in XML are visited, so the fallbacks are applied first
        // for absent ones.
        thumbColor = Color.WHITE;
        textColor = Color.WHITE;
        offColor = getResources().getColor(R.color.bg_color);
        // onColor falls back to the same bg_color as offColor, so unless index 4 is set both
        // states share one track color.
        onColor = offColor;
        // Truncated to whole pixels to match getDimensionPixelSize below; for example, 5 dp at
        // density 2.0 gives 10.
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = ta.getIndex(i);
            // attribute indices of the drawableSwitch styleable
            switch (attr) {
                case 0:
                    thumbColor = ta.getColor(attr, Color.WHITE);
                    break;
                case 1:
                    switchOn = ta.getBoolean(attr, false);
                    break;
                case 2:
                    radius = ta.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                    break;
                case 3:
                    offColor = ta.getColor(attr, getResources().getColor(R.color.bg_color));
                    break;
                case 4:
                    onColor = ta.getColor(attr, getResources().getColor(R.color.bg_color));
                    break;
                case 5:
                    textColor = ta.getColor(attr, Color.WHITE);
                    break;
            }
        }

        ta.recycle();
        // The Paint and RectF are allocated once here and reused by every onDraw call.
        paint = new Paint();
        rect = new RectF();
        // A click anywhere in the view toggles it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Flips the state, then passes the new value to the listener before requesting the redraw;
     * postInvalidate can also be called off the UI thread.
     */
    protected void toggle() {
        switchOn = !switchOn;
        if (listener != null) {
            listener.onSwitchChanged(switchOn);
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With radius 10, the track is 20 high, its straight part is 25 wide from x 10 to x 35,
        // and the thumb centred at x 35 reaches x 45, the 4.5-radius width used in onMeasure.
        float thumbRadius = radius;
        float outsideRadius = radius;
        float rectHight = radius * 2;
        float rectWidth = thumbRadius * 2.5f;
        float outRectStartX = radius + rectWidth;

        paint.setAntiAlias(true);

        // In the on state the left cap and straight part take onColor, and the thumb sits at the
        // right end, standing in for the right cap.
        if (switchOn) {
            //画外侧椭圆
            paint.setColor(onColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, outsideRadius, paint);
            rect.set(radius, 0, outRectStartX, rectHight);
            canvas.drawRect(rect, paint);
            //画里侧园
            paint.setColor(thumbColor);
            canvas.drawCircle(radius + rectWidth, radius, thumbRadius, paint);
            //画文字
            paint.setColor(textColor);
            // The text size is 20 raw pixels and is not scaled with density or radius.
            paint.setTextSize(20);
            Paint.FontMetrics f = paint.getFontMetrics();
            // This is the full text height from top to bottom; the y value below centres the text
            // on the track's middle line at y = radius.
            float baseline = f.bottom - f.top;
            canvas.drawText("on", radius, baseline / 2 + radius - f.bottom, paint);
        } else {
            //画外侧椭圆
            paint.setColor(offColor);
            paint.setStyle(Paint.Style.FILL);
            rect.set(radius, 0, outRectStartX, rectHight);
            canvas.drawRect(rect, paint);
            // In the off state the straight part and right cap take offColor, and the thumb then
            // covers the left end.
            canvas.drawCircle(radius + rectWidth, radius, outsideRadius, paint);
            //画里侧园
            paint.setColor(thumbColor);
            canvas.drawCircle(outsideRadius, radius, thumbRadius, paint);
            //画文字
            paint.setColor(textColor);
            paint.setTextSize(20);
            float textWidth = paint.measureText("off");
            Paint.FontMetrics f = paint.getFontMetrics();
            float baseline = f.bottom - f.top;
            // Subtracting the measured width right-aligns "off" so that it ends at the centre of
            // the right cap, away from the thumb.
            canvas.drawText("off", radius + rectWidth - textWidth, baseline / 2 + radius - f.bottom, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        // UNSPECIFIED leaves the width at 0. AT_MOST takes the track width plus the horizontal
        // padding, within the spec size.
        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
                width = widthSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                // With radius 10 and no padding this asks for 45 px, the exact drawn width.
                width = Math.min((int) Math.ceil(radius * 4.5f) + getPaddingLeft() + getPaddingRight(), widthSpecSize);
                break;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        // As with width, UNSPECIFIED leaves the height at 0.
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                height = heightSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                // The track height plus the vertical padding, within the spec size.
                height = Math.min((int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom(), heightSpecSize);
                break;
        }
        setMeasuredDimension(width, height);
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the state: the listener is not called and no redraw is requested, so the change
     * shows at the next draw.
     */
    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    /**
     * Callback for click-driven changes; it receives the state after the flip.
     */
    public interface SwitchListener {
        void onSwitchChanged(boolean switchOn);
    }
}
