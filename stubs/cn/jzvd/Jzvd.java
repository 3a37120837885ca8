// Stand-in for the non-served video player library JiaoZiVideoPlayer (cn.jzvd). The player view
// hosts a TextureView whose surface it hands to the media engine set with setMediaInterface; the
// picture itself is the engine's (a renderer, not rebuilt). It keeps the play state and the
// position, and a tap pauses, resumes, or replays a finished clip.
package cn.jzvd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class Jzvd extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    private static final long PROGRESS_INTERVAL_MS = 300;

    /** Told when a finished clip is played again. */
    public interface ReplayListener {
        void onReplay();
    }

    public int state = STATE_NORMAL;
    public int screen;
    public JZDataSource dataSource;
    /** Position and duration in ms, read from the engine while playing. */
    public long currentPosition;
    public long duration;

    private ReplayListener replayListener;
    private TextureView textureView;
    private Surface surface;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
            if (engine != null && state == STATE_PLAYING) {
                currentPosition = engine.getCurrentPosition();
                duration = engine.getDuration();
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public Jzvd(Context context) {
        super(context);
        init();
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
    }

    /** Sets the engine every player uses. */
    public static void setMediaInterface(JZMediaInterface mediaInterface) {
        JZMediaManager.instance().mediaInterface = mediaInterface;
    }

    /** Releases the player that is playing, if any. */
    public static void releaseAllVideos() {
        Jzvd current = JzvdMgr.getCurrentJzvd();
        if (current != null) {
            current.reset();
        }
        JzvdMgr.setCurrent(null);
    }

    /**
     * Back pressed: true when a player consumed it by leaving full screen. The stand-in has no
     * full-screen mode, so there is never one to leave.
     */
    public static boolean backPress() {
        return false;
    }

    public void setReplayListener(ReplayListener listener) {
        replayListener = listener;
    }

    /** Sets the clip and the screen mode; a clip that is playing is released first. */
    public void setUp(JZDataSource dataSource, int screen) {
        if (JzvdMgr.getCurrentJzvd() == this && state != STATE_NORMAL) {
            reset();
        }
        this.dataSource = dataSource;
        this.screen = screen;
        state = STATE_NORMAL;
    }

    /** Starts the clip: the engine prepares it and gets the surface once there is one. */
    public void startVideo() {
        JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
        if (engine == null || dataSource == null) {
            onError();
            return;
        }
        Jzvd previous = JzvdMgr.getCurrentJzvd();
        if (previous != null && previous != this) {
            previous.reset();
        } else if (previous == this && state != STATE_NORMAL) {
            cancelProgressTimer();
            engine.release();
        }
        JzvdMgr.setCurrent(this);
        engine.jzDataSource = dataSource;
        state = STATE_PREPARING;
        currentPosition = 0;
        engine.prepare();
        if (surface != null) {
            engine.setSurface(surface);
        } else {
            addTextureView();
        }
    }

    private void addTextureView() {
        if (textureView != null) {
            return;
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
                if (engine != null && JzvdMgr.getCurrentJzvd() == Jzvd.this && state == STATE_PREPARING) {
                    engine.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The engine is prepared and playing. */
    public void onPrepared() {
        state = STATE_PLAYING;
        startProgressTimer();
    }

    /** The engine played the clip to its end. */
    public void onAutoCompletion() {
        cancelProgressTimer();
        JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
        if (engine != null) {
            duration = engine.getDuration();
        }
        currentPosition = duration;
        state = STATE_AUTO_COMPLETE;
    }

    /** A seek is done: playing goes on from the new position. */
    public void onSeekComplete() {
        if (state == STATE_PLAYING || state == STATE_PAUSE || state == STATE_PREPARING) {
            state = STATE_PLAYING;
            startProgressTimer();
        }
    }

    /** Playback failed: the engine is released and the player shows the error state. */
    public void onError() {
        cancelProgressTimer();
        JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
        if (engine != null && JzvdMgr.getCurrentJzvd() == this) {
            engine.release();
        }
        state = STATE_ERROR;
    }

    /** Releases the engine and the surface; the player goes back to its normal state. */
    public void reset() {
        cancelProgressTimer();
        JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
        if (engine != null && JzvdMgr.getCurrentJzvd() == this && state != STATE_NORMAL) {
            engine.release();
        }
        if (JzvdMgr.getCurrentJzvd() == this) {
            JzvdMgr.setCurrent(null);
        }
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        surface = null;
        state = STATE_NORMAL;
    }

    /** Stops reading the position. */
    public void cancelProgressTimer() {
        removeCallbacks(progressTask);
    }

    private void startProgressTimer() {
        cancelProgressTimer();
        post(progressTask);
    }

    private void onTap() {
        JZMediaInterface engine = JZMediaManager.instance().mediaInterface;
        if (state == STATE_PLAYING && engine != null) {
            engine.pause();
            cancelProgressTimer();
            state = STATE_PAUSE;
        } else if (state == STATE_PAUSE && engine != null) {
            engine.start();
            state = STATE_PLAYING;
            startProgressTimer();
        } else if (state == STATE_AUTO_COMPLETE) {
            if (replayListener != null) {
                replayListener.onReplay();
            }
            startVideo();
        } else if (state == STATE_NORMAL || state == STATE_ERROR) {
            startVideo();
        }
    }
}
