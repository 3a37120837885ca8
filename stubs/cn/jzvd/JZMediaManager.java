// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd): the media manager,
// holding the engine in use and the main-thread handler on which engines report back to the player
// view.
package cn.jzvd;

import android.os.Handler;
import android.os.Looper;

public class JZMediaManager {
    private static JZMediaManager instance;

    public Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /** The engine players use. */
    public JZMediaInterface mediaInterface;

    public static synchronized JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }
}
