/*
 * Routes native portal log lines to Logger according to their Android log level.
 */
package org.linphone.abb;

import android.util.Log;

import com.zenrevo.welcome.util.Logger;

/**
 * Log 转换封装
 */
public class PortalLogHandlerImpl implements PortalLogHandler {
    @Override
    public void log(String prefix, int logLevel, String msg, Throwable tr) {
        // Levels other than the five listed, such as Log.ASSERT, are dropped, and tr is never
        // passed on.
        switch (logLevel) {
            case Log.VERBOSE:
                Logger.verbose(prefix, msg);
                break;
            case Log.DEBUG:
                Logger.debug(prefix, msg);
                break;
            case Log.INFO:
                Logger.info(prefix, msg);
                break;
            case Log.WARN:
                Logger.warn(prefix, msg);
                break;
            case Log.ERROR:
                Logger.error(prefix, msg);
                break;
            default:
                break;
        }
    }
}
