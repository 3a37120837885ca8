/*
 * Draws a roof shape: two thick anti-aliased strokes slant from near the top centre to the lower
 * corners, with a filled triangle beneath them. The constructor derives the stroke width and inset
 * from screen density. onMeasure stores the size and apex position, and onDraw reads those fields,
 * so drawing relies on a prior measure pass.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util2.DensityUtil;

public class RoofView extends View
{
	
	private Paint strokePaint;
	private Paint fillPaint;
	private int strokeColor;
	private int strokeWidth;
	private int fillColor;
	
	private int width;
	private int height;
	private float apexX;
	/**
	 * One fifth of the stroke width; for example a 10 px stroke gives an inset of 2 px, which
	 * offsets the line ends and the triangle apex.
	 */
	private int inset;
	
	public RoofView(Context context)
	{
		this(context, null);
	}
	
	public RoofView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public RoofView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		strokeColor = ContextCompat.getColor(context, R.color.roofStrokeColor);
		strokeWidth = DensityUtil.dpToPx(context, 5.0F);
		fillColor = ContextCompat.getColor(context, R.color.roofFillColor);
		inset = strokeWidth / 5;
		initPaints();
	}
	
	private void initPaints()
	{
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(fillColor);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setStyle(Paint.Style.FILL);
	}
	
	private int measureHeight(int measureSpec)
	{
		return measureSize(measureSpec);
	}
	
	private int measureSize(int measureSpec)
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// Only an exact spec is honoured; AT_MOST or UNSPECIFIED yields 30 px, so wrap_content
		// gives a 30 px side.
		return mode == MeasureSpec.EXACTLY ? size : 30;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Padding is not taken into account
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		// The right-slanting stroke starts left of centre and the left-slanting one starts right
		// of centre, so they cross just below the top and their thick ends overlap into a peak;
		// with width 100 and inset 2 they start at x 48 and 52.
		canvas.drawLine(apexX - inset, top + 2 * inset, width - right - inset, height - bottom - 2 * inset, strokePaint);
		canvas.drawLine(apexX + inset, top + 2 * inset, left + inset, height - bottom - 2 * inset, strokePaint);
		Path path = new Path();
		// The fill apex sits four insets down, under the crossing strokes, and its base runs along
		// the bottom edge.
		path.moveTo(apexX, top + 4 * inset);
		path.lineTo(width - right - inset, height - bottom);
		path.lineTo(left + inset, height - bottom);
		path.close();
		canvas.drawPath(path, fillPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = measureSize(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Integer division happens before widening to float, so a width of 101 puts the apex at
		// 50.0.
		apexX = width / 2;
	}
	
}
