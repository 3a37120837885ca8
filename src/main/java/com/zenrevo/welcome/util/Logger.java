/*
 * Funnels every log level and its aliases into one private out method that fills in defaults and
 * writes through Log.println. Because of this, all names for a level produce identical output.
 * init writes one process-start line with the pid.
 */
package com.zenrevo.welcome.util;

import android.util.Log;

/**
 * 全局日志工具, 输出到 android.util.Log
 * 各级别的短名(d/i/w/e/l/n ...)与长名输出到同一级别
 */
public class Logger {

    private static final String DEFAULT_TAG = "Welcome";

    /**
     * 在 MyApp.onCreate 中调用, 记录本次进程的开始
     */
    public static void init() {
        Log.i(DEFAULT_TAG, "Logger init, pid:" + android.os.Process.myPid());
    }

    /**
     * A null tag becomes DEFAULT_TAG and a null message becomes "null", because Log.println does
     * not accept null for these. A throwable is appended after a newline as its full stack trace.
     */
    private static void out(int priority, String tag, String msg, Throwable tr) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        out(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        out(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        out(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void l(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * The one-argument form uses DEFAULT_TAG at INFO level.
     */
    public static void log(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void print(String tag, String msg) {
        info(tag, msg);
    }

    public static void write(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        out(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        out(Log.WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        out(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        out(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * n is another ERROR-level alias, like e.
     */
    public static void n(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Stack traces logged through this method go out at DEBUG level with the default tag, not at
     * ERROR.
     */
    public static void logStackTrace(Throwable tr) {
        out(Log.DEBUG, DEFAULT_TAG, "stack trace:", tr);
    }
}
