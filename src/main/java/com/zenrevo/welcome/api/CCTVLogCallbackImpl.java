package com.zenrevo.welcome.api;

import com.zenrevo.welcome.util.Logger;

/**
 * Receives the camera SDK's log lines and writes them to the app log.
 */
public class CCTVLogCallbackImpl {
    private static final String TAG = "CCTVSDK";

    public void onLog(String log) {
        Logger.log(TAG, log);
    }
}
