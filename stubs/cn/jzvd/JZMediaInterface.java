// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd): the media engine a
// player view drives; the clip is in jzDataSource.
package cn.jzvd;

import android.view.Surface;

public abstract class JZMediaInterface {
    /** The clip being played. */
    public JZDataSource jzDataSource;

    /** Current position in ms. */
    public abstract long getCurrentPosition();

    /** Duration in ms. */
    public abstract long getDuration();

    public abstract void pause();

    public abstract void prepare();

    public abstract void release();

    public abstract void seekTo(long position);

    public abstract void setSurface(Surface surface);

    public abstract void start();
}
