// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd): its time-format helper.
package cn.jzvd;

import java.util.Locale;

public class JZUtils {
    /** Milliseconds as mm:ss, or hh:mm:ss from one hour on. */
    public static String stringForTime(long timeMs) {
        if (timeMs <= 0) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
