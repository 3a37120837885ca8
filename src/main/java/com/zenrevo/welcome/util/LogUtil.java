/*
 * Logging helpers that join their varargs into one string and send it to Logger under the fixed
 * tag Linphone. The exception is debug, which passes the caller's own tag and message straight
 * through.
 */
package com.zenrevo.welcome.util;

public class LogUtil {
    public static void logInfo(Object... tags){

        Logger.info("Linphone", buildMessage(tags));
    }

    public static void logDebug(Object... tag) {
        Logger.debug("Linphone", buildMessage(tag));

    }

    public static void logWarning(Object... tag) {

        Logger.warn("Linphone", buildMessage(tag));

    }

    public static void log(String msg) {
        logInfo(msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void error(String msg) {
        logError(msg);
    }

    /**
     * Joins with no separator, using each object's string form, so ("a", 1) becomes a1 and a null
     * element becomes null.
     */
    private static String buildMessage(Object[] tags) {
        StringBuilder str = new StringBuilder();
        for (Object object : tags) {
            str.append(object);
        }

        return str.toString();
    }

    public static void logError(Object... tag) {
        Logger.error("Linphone", buildMessage(tag));

    }
}
