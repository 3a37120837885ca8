// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd): keeps the player
// view currently playing.
package cn.jzvd;

public class JzvdMgr {
    private static Jzvd current;

    /** The player view currently playing, or null. */
    public static Jzvd getCurrentJzvd() {
        return current;
    }

    static void setCurrent(Jzvd jzvd) {
        current = jzvd;
    }
}
