/*
 * Draws a ringed circle with a centered label and animates it in one of two modes chosen by
 * status. In status 1, onMeasure lays a straight line through the view's center at startAngle
 * degrees (screen coordinates, with y pointing down). The line starts on one edge, the circle sits
 * against the opposite edge, and the line ends on the circle's rim; onDraw then starts a looping
 * bounce that pulls the circle and the line end back along the line. In any other status, a filled
 * white dot inside the ring wobbles on a small circle driven by a rotation animator. The animators
 * change state through the public getters and setters, which they find by property name, and each
 * setter invalidates the view so it redraws.
 */
package com.zenrevo.welcome.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util2.DensityUtil;

public class AnimLineCircleView extends View {
    private int startAngle;
    /**
     * Delay in milliseconds before the first bounce only; later rounds always wait 3000 ms.
     */
    private int startDelay;
    private int lineWidth;
    private int textSize;
    private int textColor;
    private String text;
    /**
     * 1 selects the line-and-bounce mode; any other value selects the wobbling dot.
     */
    private int status;
    /**
     * Bounce distance in pixels (8dp): how far the circle and the line end are pulled back along
     * the line.
     */
    private int radius;
    /**
     * Line endpoints in view pixels, padding included; onMeasure sets them, and the bounce
     * animators also move endLineX and endLineY. Angles that onMeasure does not handle leave them
     * at their previous values, which start at 0.
     */
    private int startLineX = 0;
    private int startLineY = 0;
    private int endLineX = 0;
    private int endLineY = 0;
    /**
     * Outer radius of the ring; the stroke is drawn centered at circleRadius - strokeWidth / 2, so
     * its outer edge lands on circleRadius.
     */
    private int circleRadius;
    /**
     * Circle center, placed by onMeasure and moved by the bounce through setMCircleX and
     * setMCircleY.
     */
    private int circleX;
    private int circleY;
    private int strokeWidth;
    private int strokeColor;
    private int ringColor;
    private Paint linePaint;
    private Paint ringPaint;
    private Paint dotPaint;
    private Paint textPaint;
    private int textCenterX;
    private int textBaseline;
    private int measuredWidth;
    private ObjectAnimator rotateAnimator;
    private AnimatorSet animatorSet;
    private int measuredHeight;
    /**
     * Current angle of the 0-360 rotation; only the wobble in onDraw reads it.
     */
    private float mRotateDegrees;
    /**
     * Set on the first draw so that onDraw starts only one animation; setStatus does not clear it.
     */
    private boolean started;

    public AnimLineCircleView(Context context) {
        this(context, null);
    }

    public AnimLineCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLineCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index, so the indices must match the entry order of the
        // AnimLineCircleView styleable. startAngle defaults to 45 degrees, status to 1, textSize
        // to 14 raw pixels and text to null (no label).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimLineCircleView);
        startAngle = a.getInt(0, 45);
        startDelay = a.getInt(1, 0);
        textSize = a.getDimensionPixelSize(10, 14);
        text = a.getString(8);
        status = a.getInt(7, 1);
        radius = DensityUtil.dpToPx(context, 8);
        lineWidth = DensityUtil.dpToPx(context, 1);
        ringColor = ContextCompat.getColor(context, R.color.colorPrimary);
        circleRadius = DensityUtil.dpToPx(context, 16);
        strokeWidth = DensityUtil.dpToPx(context, 2);
        // Line, ring and text share the primary color; only the inner dot is white.
        strokeColor = ringColor;
        textColor = strokeColor;

        //--初始化画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(ringColor);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(strokeColor);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.colorWhite_FF));
        dotPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        a.recycle();
    }

    /**
     * Delegates to measureSize, so width and height are resolved the same way.
     */
    private int measureDimension(int measureSpec) {
        return measureSize(measureSpec);
    }

    /**
     * Resolves one dimension: EXACTLY keeps the given size, AT_MOST caps a preferred 30 px at the
     * limit, and UNSPECIFIED uses 30 px. For example, AT_MOST 200 gives 30 and EXACTLY 200 gives
     * 200.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int preferredSize = 30 * 1;
        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(preferredSize, size);
            } else {
                size = preferredSize;
            }
        }
        return size;
    }

    /**
     * Angle in degrees between the horizontal and the view's diagonal, atan(height / width); it
     * decides whether the line leaves through a side edge or through the top or bottom edge.
     */
    private double angleDegrees;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These locals shadow the bounce fields of the same names. Here they hold the dot-mode
        // wobble of up to 2 px along the current rotation angle, and they stay 0 in line mode.
        int offsetX = 0;
        int offsetY = 0;
        // The animation starts on the first draw, after onMeasure has already placed the circle
        // and line whose values the bounce animators start from.
        if (status == 1) {
            if (!started) {
                startEndAnimation();
                started = true;
            }
        } else {
            offsetX = (int) (2 * Math.cos(mRotateDegrees * Math.PI / 180));
            offsetY = (int) (2 * Math.sin(mRotateDegrees * Math.PI / 180));
            if (!started) {
                startRotation();
                started = true;
            }
        }
        if (status == 1) {
            canvas.drawLine(startLineX, startLineY, endLineX, endLineY, linePaint);
        } else {
            // The dot fills up to the ring's inner edge, at radius circleRadius - strokeWidth.
            canvas.drawCircle(circleX + offsetX, circleY + offsetY, circleRadius - strokeWidth, dotPaint);
        }

        canvas.drawCircle(circleX + offsetX, circleY + offsetY, circleRadius - strokeWidth / 2, ringPaint);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        Rect targetRect = new Rect(circleX + offsetX - circleRadius, circleY + offsetY - circleRadius, circleX + offsetX + circleRadius, circleY + offsetY + circleRadius);
        // Centers the text box vertically in the circle's bounding square. With top 0, bottom 32,
        // font top -12 and font bottom 4: baseline = (32 + 0 - 4 + 12) / 2 = 20, so the glyphs
        // span 8 to 24 and are centered on 16.
        int baseline = (targetRect.bottom + targetRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        textCenterX = targetRect.centerX();
        textBaseline = baseline;
        if (text != null) {
            canvas.drawText(text, textCenterX, textBaseline, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension follows super.onMeasure, so the sizes from measureSize replace the
        // default measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = measureSize(widthMeasureSpec);
        measuredHeight = measureDimension(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // 计算矩形
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        int w = measuredWidth;
        int h = measuredHeight;

        int usableWidth = w - pl - pr;
        int usableHeight = h - pt - pb;

        // Center relative to the padded area; each coordinate below adds pl or pt back to convert
        // it into view pixels.
        int centerX = usableWidth / 2;
        int centerY = usableHeight / 2;

        angleDegrees = Math.toDegrees(Math.atan((float) measuredHeight / measuredWidth));

        // For 1 to 90 degrees, the line runs from the upper left toward the lower right. Example
        // with 200 x 100 px, no padding, circleRadius 16 and startAngle 20: the diagonal is 26.57
        // degrees, so the line starts on the left edge at (0, 50 - 36 = 14), the circle touches
        // the right edge at (184, 80), and the line ends on the rim at (168, 74).
        if (startAngle > 0 && startAngle <= 90) {
            if (startAngle < angleDegrees) {
                startLineY = centerY - (int) (centerX * Math.tan(startAngle * Math.PI / 180)) + pt;
                startLineX = 0 + pl;
                circleX = centerX * 2 - circleRadius + pl;
                circleY = (int) ((circleX - centerX) * Math.tan(startAngle * Math.PI / 180)) + centerY + pt;
                endLineX = (int) (circleX - (circleRadius * Math.cos(startAngle * Math.PI / 180)));
                endLineY = (int) (circleY - (circleRadius * Math.sin(startAngle * Math.PI / 180)));
                // Bounce offsets use the line's acute angle to the horizontal; startEndAnimation
                // sets their signs later.
                updateOffset(startAngle);
            } else {
                startLineX = centerX - (int) (centerY * Math.tan((90 - startAngle) * Math.PI / 180)) + pl;
                startLineY = 0 + pt;
                circleY = centerY * 2 - circleRadius + pt;
                circleX = pl + (int) ((circleY - centerY) * Math.tan((90 - startAngle) * Math.PI / 180)) + centerX;
                endLineX = circleX - (int) (circleRadius * Math.cos(startAngle * Math.PI / 180));
                endLineY = circleY - (int) (circleRadius * Math.sin(startAngle * Math.PI / 180));
                updateOffset(startAngle);
            }

        } else if (startAngle > 90 && startAngle <= 180) {
            // 91 to 180 degrees mirrors the first quadrant. A steep line starts on the top edge
            // right of center with the circle at the bottom; past 180 minus the diagonal angle, it
            // starts on the right edge with the circle against the left edge.
            if (startAngle < (180 - angleDegrees)) {
                startLineX = pl + centerX + (int) (centerY * Math.tan((startAngle - 90) * Math.PI / 180));
                startLineY = 0 + pt;
                circleY = centerY * 2 - circleRadius + pt;
                circleX = pl + centerX - (int) ((circleY - centerY) * Math.tan((startAngle - 90) * Math.PI / 180));
                endLineX = circleX + (int) (circleRadius * Math.sin((startAngle - 90) * Math.PI / 180));
                endLineY = circleY - (int) (circleRadius * Math.cos((startAngle - 90) * Math.PI / 180));
                updateOffset(180 - startAngle);
            } else {
                startLineX = measuredWidth - pr;
                startLineY = pt + centerY - (int) ((centerX) * Math.tan((180 - startAngle) * Math.PI / 180));
                circleX = pl + circleRadius;
                circleY = pt + centerY + (int) ((centerX - circleRadius) * Math.tan((180 - startAngle) * Math.PI / 180));
                endLineY = circleY - (int) (circleRadius * Math.sin((180 - startAngle) * Math.PI / 180));
                endLineX = circleX + (int) (circleRadius * Math.cos((180 - startAngle) * Math.PI / 180));
                updateOffset(180 - startAngle);
            }
        } else if (startAngle > 270 && startAngle < 360) {
            // For 271 to 359 degrees, the line starts on the bottom edge with the circle at the
            // top, or, beyond 360 minus the diagonal angle, on the left edge with the circle
            // against the right edge. Angles from 181 to 270, and any angle outside 1 to 359,
            // match no branch and leave the line and circle where they were.
            if (startAngle < (90 - angleDegrees + 270)) {
                startLineY = measuredHeight - pb;
                startLineX = pl + centerX - (int) (centerY * Math.tan((startAngle - 270) * Math.PI / 180));
                circleY = circleRadius + pt;
                circleX = (int) (centerX + (centerY * Math.tan((startAngle - 270) * Math.PI / 180) - circleRadius * Math.tan((startAngle - 270) * Math.PI / 180))) + pl;
                endLineY = circleY + (int) (circleRadius * Math.cos((startAngle - 270) * Math.PI / 180));
                endLineX = circleX - (int) (circleRadius * Math.sin((startAngle - 270) * Math.PI / 180));
                updateOffset(360 - startAngle);
            } else {
                startLineX = pl + 0;
                startLineY = pt + centerY + (int) (centerX * Math.tan((360 - startAngle) * Math.PI / 180));
                circleX = measuredWidth - circleRadius - pr;
                circleY = (int) (centerY - (circleX - centerX) * Math.tan((360 - startAngle) * Math.PI / 180)) + pt;
                endLineY = (int) (circleY + circleRadius * Math.sin((360 - startAngle) * Math.PI / 180));
                endLineX = (int) (circleX - circleRadius * Math.cos((360 - startAngle) * Math.PI / 180));
                updateOffset(360 - startAngle);
            }

        }
    }

    /**
     * Bounce offsets, set by updateOffset during measuring and given their signs by
     * startEndAnimation.
     */
    private int offsetY;

    private int offsetX;

    // Distance the circle and line end move back along the line during the bounce animation
    private void updateOffset(int startAngle) {

        // Example: radius 8 px at 20 degrees gives offsetX = (int) 7.52 = 7 and offsetY = (int)
        // 2.74 = 2. Both are non-negative for the acute angles that onMeasure passes.
        offsetX = (int) (radius * Math.cos(startAngle * Math.PI / 180));
        offsetY = (int) (radius * Math.sin(startAngle * Math.PI / 180));

    }

    private void startRotation() {
        // Animates mRotateDegrees through setMRotateDegrees by name: a full turn every 5 seconds,
        // restarting at 0 until cancelAnimations.
        rotateAnimator = ObjectAnimator.ofFloat(this, "mRotateDegrees", 0f, 360f);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

            }
        });
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setDuration(5 * 1000);
        rotateAnimator.start();
    }

    /**
     * Either animator may still be null if its mode never started; cancelling the set also keeps
     * the bounce from rescheduling itself.
     */
    public void cancelAnimations() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public void startEndAnimation() {

        // Points the offsets back toward the line's start: y is negated for 181-359 degrees and x
        // for 91-180. The fields are negated in place, so a repeated call without a new measure
        // flips them again.
        if (startAngle > 180 && startAngle < 360) {
            offsetY = -offsetY;
        } else if (startAngle > 90 && startAngle < 270) {
            offsetX = -offsetX;
        }

        // Each property animator starts pulled back by the offset and accelerates to the rest
        // position, then returns on its one REVERSE repeat, so every round ends pulled back. In
        // the 20-degree example, the circle moves from (177, 78) to (184, 80) and back.
        ObjectAnimator mAnimatorX = ObjectAnimator.ofInt(this, "mCircleX", circleX - offsetX, circleX);
        mAnimatorX.setInterpolator(new AccelerateInterpolator());
        mAnimatorX.setRepeatCount(1);
        mAnimatorX.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator mAnimatorY = ObjectAnimator.ofInt(this, "mCircleY", circleY - offsetY, circleY);
        mAnimatorY.setInterpolator(new AccelerateInterpolator());
        mAnimatorY.setRepeatCount(1);
        mAnimatorY.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator mAnimatorD = ObjectAnimator.ofInt(this, "endLineX", endLineX - offsetX, endLineX);
        mAnimatorD.setInterpolator(new AccelerateInterpolator());
        mAnimatorD.setRepeatCount(1);
        mAnimatorD.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator mAnimatorW = ObjectAnimator.ofInt(this, "endLineY", endLineY - offsetY, endLineY);
        mAnimatorW.setInterpolator(new AccelerateInterpolator());
        mAnimatorW.setRepeatCount(1);
        mAnimatorW.setRepeatMode(ValueAnimator.REVERSE);

        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Tracks cancellation so that onAnimationEnd, which the set also fires after a cancel,
            // does not start another round.
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animatorSet.setStartDelay(3000);
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // All four animators run together; setDuration(200) applies to each child, so one round
        // lasts 400 ms including the reverse repeat.
        animatorSet.play(mAnimatorX).with(mAnimatorY).with(mAnimatorD).with(mAnimatorW).after(0);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }


    /**
     * The animators reach these getters and setters by name (mCircleX, mCircleY, endLineX,
     * endLineY, mRotateDegrees), so renaming them breaks the animations. Each setter invalidates
     * the view so every frame redraws.
     */
    public int getEndLineX() {
        return endLineX;
    }

    public int getEndLineY() {
        return endLineY;
    }

    public int getMCircleX() {
        return circleX;
    }

    public int getMCircleY() {
        return circleY;
    }

    public float getMRotateDegrees() {
        return mRotateDegrees;
    }

    public void setEndLineX(int endLineX) {
        this.endLineX = endLineX;
        invalidate();
    }

    public void setEndLineY(int endLineY) {
        this.endLineY = endLineY;
        invalidate();
    }

    public void setMCircleX(int circleX) {
        this.circleX = circleX;
        invalidate();
    }

    public void setMCircleY(int circleY) {
        this.circleY = circleY;
        invalidate();
    }

    public void setMRotateDegrees(float mRotateDegrees) {
        this.mRotateDegrees = mRotateDegrees;
        invalidate();
    }

    /**
     * Changes only what is drawn; started stays set, so the animation chosen on the first draw
     * keeps running.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    /**
     * Null hides the label.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
