/*
 * Loads the native abbutils library at class load and registers crash listeners natively.
 */
package com.zenrevo.utils;

public class ABBUtils {
    public interface onCrashListener {
    }

    static {
        System.loadLibrary("abbutils");
    }

    public static native void setCrashListener(onCrashListener listener);
}
