/*
 * Image view that is always measured as a square, with its height taken from its measured width.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SizeCornerImageView extends AppCompatImageView
{
	public SizeCornerImageView(Context context)
	{
		super(context);
	}

	public SizeCornerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SizeCornerImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An AT_MOST or EXACTLY spec yields its size here, while UNSPECIFIED yields 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// Square view: height follows the measured width
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = widthMeasureSpec;
		// Both specs become EXACTLY that width before the image view measures, so width EXACTLY
		// 120 with height AT_MOST 400 ends up 120 by 120.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
