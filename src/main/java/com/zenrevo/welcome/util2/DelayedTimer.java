package com.zenrevo.welcome.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread after a delay (schedule) or repeatedly (start).
 */
public class DelayedTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable repeating;

    /**
     * Runs task once after delayMs.
     */
    public void schedule(long delayMs, Runnable task) {
        handler.postDelayed(task, delayMs);
    }

    /**
     * Runs task every periodMs, the first time after periodMs, until cancel(). A running
     * repetition is replaced.
     */
    public void start(final long periodMs, final Runnable task) {
        cancel();
        repeating = new Runnable() {
            @Override
            public void run() {
                task.run();
                if (repeating == this) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        handler.postDelayed(repeating, periodMs);
    }

    /**
     * Stops the repetition started by start().
     */
    public void cancel() {
        if (repeating != null) {
            handler.removeCallbacks(repeating);
            repeating = null;
        }
    }

    /**
     * Stops the repetition and drops every scheduled task.
     */
    public void cancelAll() {
        repeating = null;
        handler.removeCallbacksAndMessages(null);
    }
}
