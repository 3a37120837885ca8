// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd, minified): the
// media engine a player view drives (minified: a position, b duration, c pause, d prepare,
// e release, f seek, g surface, h start); the clip is in field a.
package cn.jzvd;

import android.view.Surface;

public abstract class n {
    /** The clip being played. */
    public m a;

    /** Current position in ms. */
    public abstract long a();

    /** Duration in ms. */
    public abstract long b();

    public abstract void c();

    public abstract void d();

    public abstract void e();

    public abstract void f(long position);

    public abstract void g(Surface surface);

    public abstract void h();
}
