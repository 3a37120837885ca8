/*
 * Shows single-line text that scrolls as a marquee, repeating endlessly by default, whether or not
 * the view really has focus.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    /**
     * -1 is the TextView value for endless repetition; setup and setMarqueeNum both apply this
     * field.
     */
    private int marqueeRepeat = -1;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MarqueeTextView(Context context) {
        super(context);
        setup();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // setup runs during construction, so a later setMarqueeNum call applies its own
        // setMarqueeRepeatLimit.
        setMarqueeRepeatLimit(marqueeRepeat);
        setSingleLine(true);
    }

    /**
     * TextView runs a marquee only while the view is focused or selected, so always reporting
     * focus lets the text scroll without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    public void setMarqueeNum(int marqueeNum) {
        marqueeRepeat = marqueeNum;
        setMarqueeRepeatLimit(marqueeRepeat);
    }
}
