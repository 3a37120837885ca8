/*
 * Draws two closed five-point house outlines: a white one with a 10-pixel stroke, and a second one
 * drawn around it with a fresh Paint. Every vertex is scaled from the width and height fields on
 * each onDraw.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class DrawView extends View {
    /**
     * Both fields feed every vertex in onDraw. Integer division rounds before the multiply, so
     * height 601 gives 601 / 6 * 3 = 100 * 3 = 300.
     */
    int width;
    int height;

    public DrawView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // 创建画笔
        Paint p = new Paint();
        p.setColor(Color.WHITE);// 设置白色
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.STROKE);

        Path path = new Path();

        // With width 400 and height 600, the base runs from (100,300) to (300,300), the walls rise
        // to y 200 and the apex sits at (200,120).
        path.moveTo(width / 4, height / 6 * 3);// 此点为多边形的起点
        path.lineTo(width / 4 * 3, height / 6 * 3);
        path.lineTo(width / 4 * 3, height / 3);
        path.lineTo(width / 2, height / 5);
        path.lineTo(width / 4, height / 3);
        path.close(); // 使这些点构成封闭的多边形

        canvas.drawPath(path, p);

        Paint p2 = new Paint();
        p2.setStyle(Paint.Style.STROKE);

        Path path2 = new Path();

        // Each vertex is pushed outward by 20 px at the sides and bottom, 15 px at the eaves and
        // 25 px at the apex.
        path2.moveTo(width / 4 - 20, height / 6 * 3 + 20);// 此点为多边形的起点
        path2.lineTo(width / 4 * 3 + 20, height / 6 * 3 + 20);
        path2.lineTo(width / 4 * 3 + 20, height / 3 - 15);
        path2.lineTo(width / 2, height / 5 - 25);
        path2.lineTo(width / 4 - 20, height / 3 - 15);
        path2.close(); // 使这些点构成封闭的多边形

        canvas.drawPath(path2, p2);

    }
}
