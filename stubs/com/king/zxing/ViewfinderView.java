// Stand-in for the non-served library ZXingLite (com.king.zxing): the scan frame drawn over the camera
// preview, a centred square with the area outside it dimmed. getFramingRect gives the square.
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public Rect getFramingRect() {
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Here the mask and white outline are drawn once and nothing is redrawn. The library's
        // viewfinder also draws corner marks and an animated laser line, and it keeps invalidating
        // itself.
        Rect frame = getFramingRect();
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
