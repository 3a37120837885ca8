package com.zenrevo.utils.shadows;

import com.zenrevo.utils.ABBUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native crash-report library behind ABBUtils (not available here): the library
 * load in its static block is skipped and the crash listener is kept but never called.
 */
@Implements(ABBUtils.class)
public class ShadowABBUtils {
    public static ABBUtils.onCrashListener listener;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void setCrashListener(ABBUtils.onCrashListener crashListener) {
        listener = crashListener;
    }
}
