package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Slide control of the surveillance screen; its users implement OnSlideListener.
 */
public class Sliders extends View {

    public Sliders(Context context) {
        this(context, null);
    }

    public Sliders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSlideListener {
        void onSlide(boolean isUnlock);
    }
}
