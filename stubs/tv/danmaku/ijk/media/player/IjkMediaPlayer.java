// Stand-in for the non-served library ijkplayer (native FFmpeg player). Video decoding is a
// renderer and is not rebuilt: this player accepts a source, reports prepared, the first frame
// (MEDIA_INFO_VIDEO_RENDERING_START) on start, and completion once a known duration has played,
// all on the main looper, and keeps the playback position. Nothing is drawn on the surface.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private boolean renderingStarted;
    /** Position kept while paused, in ms. */
    private long basePosition;
    /** elapsedRealtime when playing last started. */
    private long playStartedAt;
    /** Length of the source in ms, 0 when unknown (a live stream). */
    private long duration;

    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (!playing || released) {
                return;
            }
            if (duration > 0 && getCurrentPosition() >= duration) {
                playing = false;
                basePosition = duration;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            } else {
                mainHandler.postDelayed(this, 200);
            }
        }
    };

    /** Loads the native libraries once; the stand-in has none to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** Starts the native profiler; the stand-in has none. */
    public static void native_profileBegin(String libName) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(Context context, Uri uri) {
        setDataSource(uri.toString());
    }

    public void setDataSource(String path) {
        checkNotReleased();
        dataSource = path;
    }

    /** Length of the source in ms when the caller knows it; completion is reported at its end. */
    public void setDuration(long durationMs) {
        duration = durationMs;
    }

    public long getDuration() {
        return duration;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepareAsync() {
        checkNotReleased();
        if (dataSource == null) {
            throw new IllegalStateException("setDataSource must be called before prepareAsync");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!prepared || released || playing) {
            return;
        }
        playing = true;
        playStartedAt = SystemClock.elapsedRealtime();
        if (!renderingStarted) {
            renderingStarted = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
        mainHandler.postDelayed(completionCheck, 200);
    }

    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
        }
    }

    public void seekTo(long positionMs) {
        basePosition = Math.max(0, positionMs);
        playStartedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        pause();
        prepared = false;
        renderingStarted = false;
    }

    public void release() {
        stop();
        released = true;
        surface = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        long position = basePosition;
        if (playing) {
            position += SystemClock.elapsedRealtime() - playStartedAt;
        }
        return duration > 0 ? Math.min(position, duration) : position;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("player released");
        }
    }
}
