package org.linphone.abb;

/**
 * Receives the portal library's log lines (levels of android.util.Log).
 */
public interface PortalLogHandler {
    void log(String prefix, int logLevel, String msg, Throwable tr);
}
