// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd, minified): the
// media manager, holding the engine in use and the main-thread handler (g) on which engines
// report back to the player view.
package cn.jzvd;

import android.os.Handler;
import android.os.Looper;

public class o {
    private static o instance;

    /** Main-thread handler. */
    public Handler g = new Handler(Looper.getMainLooper());
    /** The engine players use. */
    public n mediaInterface;

    /** The instance. */
    public static synchronized o e() {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }
}
