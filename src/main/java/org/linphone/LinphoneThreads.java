package org.linphone;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, where the core iterates and the UI lives.
 */
public final class LinphoneThreads {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private LinphoneThreads() {
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }
}
