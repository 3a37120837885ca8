// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd, minified): keeps
// the player view currently playing.
package cn.jzvd;

public class s {
    private static Jzvd current;

    /** The player view currently playing, or null. */
    public static Jzvd b() {
        return current;
    }

    static void setCurrent(Jzvd jzvd) {
        current = jzvd;
    }
}
