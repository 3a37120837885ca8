// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd demo): the media
// engine over an IjkMediaPlayer for a clip URL. The clip's "startTime"/"endTime" values (seconds)
// give its duration; a seek goes to the seek listener when there is one (the source seeks itself),
// else to the player. Prepared and completion go to the playing view on the main thread.
package cn.jzvd.demo;

import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdMgr;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JZMediaIjk extends JZMediaInterface {

    /** Takes the seeks of the player. */
    public interface SeekListener {
        void seekTo(long position);
    }

    private IjkMediaPlayer player;
    private SeekListener seekListener;
    private int channel;

    /** Sets who takes the seeks, and the channel played. */
    public void setSeekListener(SeekListener listener, int channel) {
        this.seekListener = listener;
        this.channel = channel;
    }

    /** Whether the clip is playing. */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (jzDataSource != null && jzDataSource.urlsMap.get("startTime") instanceof Number && jzDataSource.urlsMap.get("endTime") instanceof Number) {
            long start = ((Number) jzDataSource.urlsMap.get("startTime")).longValue();
            long end = ((Number) jzDataSource.urlsMap.get("endTime")).longValue();
            return Math.max(0, end - start) * 1000;
        }
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void prepare() {
        release();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.start();
                JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (JzvdMgr.getCurrentJzvd() != null) {
                            JzvdMgr.getCurrentJzvd().onPrepared();
                        }
                    }
                });
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (JzvdMgr.getCurrentJzvd() != null) {
                            JzvdMgr.getCurrentJzvd().onAutoCompletion();
                        }
                    }
                });
            }
        });
        Object url = jzDataSource == null ? null : jzDataSource.getCurrentUrl();
        player.setDataSource(url == null ? "" : url.toString());
        player.setDuration(getDuration());
        player.prepareAsync();
    }

    @Override
    public void release() {
        if (player != null) {
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void seekTo(long position) {
        if (seekListener != null) {
            seekListener.seekTo(position);
        }
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }
}
