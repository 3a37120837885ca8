package com.zenrevo.welcome.util.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeInputFilter implements InputFilter {

    private int minValue;
    private int maxValue;

    public NumberRangeInputFilter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Accepts an edit only if the existing text followed by the new text parses as an int within
     * range, or as a positive int that more typed digits can still bring into range. Otherwise
     * it returns "" to drop the edit. The new text is always appended, whatever
     * the cursor position: typing "3" before "12" checks 123.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(minValue, maxValue, input) || canReachRange(minValue, maxValue, input)) return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    /**
     * Bounds are inclusive and their order does not matter: (10, 1) accepts 1 through 10.
     */
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    private boolean canReachRange(int a, int b, int c) {
        if (c <= 0) return false;
        long lo = Math.min(a, b), hi = Math.max(a, b);
        long from = c, to = c;
        while (from <= hi) {
            if (to >= lo) return true;
            from *= 10;
            to = to * 10 + 9;
        }
        return false;
    }
}
