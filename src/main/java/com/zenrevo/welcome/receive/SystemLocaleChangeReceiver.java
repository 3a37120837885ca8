package com.zenrevo.welcome.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrevo.welcome.util.Logger;

import java.util.Locale;

/**
 * Registered by MainActivity for Intent.ACTION_LOCALE_CHANGED. The system recreates the
 * activities itself; this records the new system language.
 */
public class SystemLocaleChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemLocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Logger.info(TAG, "system locale changed to " + Locale.getDefault());
    }
}
