package com.zenrevo.welcome.application;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service the way the Android version allows: a foreground service from API 26 on.
 */
public class ServiceStarter {
    public static void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
