// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd demo, minified):
// the media engine over an IjkMediaPlayer for a clip URL. The clip's "startTime"/"endTime" values
// (seconds) give its duration; a seek goes to the listener set with r() when there is one (the
// source seeks itself), else to the player. Prepared and completion go to the playing view on
// the main thread.
package cn.jzvd.demo.a;

import android.view.Surface;

import cn.jzvd.n;
import cn.jzvd.o;
import cn.jzvd.s;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class h_2 extends n {

    /** Takes the seeks of the player. */
    public interface a {
        void seekTo(long position);
    }

    private IjkMediaPlayer player;
    private a seekListener;
    private int channel;

    /** Sets who takes the seeks, and the channel played. */
    public void r(a listener, int channel) {
        this.seekListener = listener;
        this.channel = channel;
    }

    /** Whether the clip is playing. */
    public boolean i() {
        return player != null && player.isPlaying();
    }

    @Override
    public long a() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long b() {
        if (a != null && a.b.get("startTime") instanceof Number && a.b.get("endTime") instanceof Number) {
            long start = ((Number) a.b.get("startTime")).longValue();
            long end = ((Number) a.b.get("endTime")).longValue();
            return Math.max(0, end - start) * 1000;
        }
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void c() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void d() {
        e();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.start();
                o.e().g.post(new Runnable() {
                    @Override
                    public void run() {
                        if (s.b() != null) {
                            s.b().u();
                        }
                    }
                });
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                o.e().g.post(new Runnable() {
                    @Override
                    public void run() {
                        if (s.b() != null) {
                            s.b().p();
                        }
                    }
                });
            }
        });
        Object url = a == null ? null : a.getCurrentUrl();
        player.setDataSource(url == null ? "" : url.toString());
        player.setDuration(b());
        player.prepareAsync();
    }

    @Override
    public void e() {
        if (player != null) {
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void f(long position) {
        if (seekListener != null) {
            seekListener.seekTo(position);
        }
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void g(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void h() {
        if (player != null) {
            player.start();
        }
    }
}
