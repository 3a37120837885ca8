/*
 * Opens a player from whichever of two events comes second: setVideoURI sets the URI, and
 * onSurfaceTextureAvailable supplies the surface. openVideo returns early until both exist. Each
 * open first releases the previous player. It then wraps the player's callbacks so the prepared
 * flag is set before the caller's listeners run. The caller's listeners are read from fields when
 * a callback fires, so they can be set before or after the URI. Every touch reaches the scale
 * detector, and the tap detector is skipped while a pinch is in progress.
 */
package com.zenrevo.welcome.ijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a stream URI with an IjkMediaPlayer on a TextureView. The player is prepared once both
 * the URI and the surface are there; setMediaPlayer hands in a player to use instead of a new one.
 * Playback errors go to the OnErrorListener as text; a pinch goes to the OnZoomGestureListener as
 * a scale factor, a double tap to the OnDoubleTapListener, and a tap toggles the controller.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * Set by setVideoURI and cleared by stopPlayback; while it is null, a new surface opens
     * nothing.
     */
    private Uri uri;
    /**
     * The player of the current open; it is null before the first open and after release.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Read only by the next openVideo, so setting it while a stream plays does not affect that
     * stream; release clears it after using it once.
     */
    private IjkMediaPlayer givenPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture; it is null until the texture is available and again
     * after it is destroyed.
     */
    private Surface surface;
    private TextureView textureView;
    private int render = 2;
    /**
     * True from the player's prepared callback until the next release; start and isPlaying check
     * it so neither acts on a player still preparing.
     */
    private boolean prepared;

    /**
     * These are read only when a player callback fires, so a listener set after openVideo still
     * receives later events.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnZoomGestureListener zoomListener;
    private OnDoubleTapListener doubleTapListener;
    private PlayerMediaController mediaController;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Product of the scale factors since the current pinch began; for example, factors 1.1 then
     * 1.2 report 1.32 to onZoom.
     */
    private float zoomFactor = 1f;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Adds the texture view before the detectors exist; the detectors are needed only once
        // touches arrive.
        initRender();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Each pinch starts again from 1, so zoom is reported relative to the start of
                // that gesture.
                zoomFactor = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies in this step's factor so the listener always gets the total scale of
                // the gesture so far.
                zoomFactor *= detector.getScaleFactor();
                if (zoomListener != null) {
                    zoomListener.onZoom(zoomFactor);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Tells the listener the pinch is over, so it can settle on the last factor it
                // received.
                if (zoomListener != null) {
                    zoomListener.onZoomEnd();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the GestureDetector go on to recognise taps and
                // double taps in the same touch sequence.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, not part of a double tap, toggles the controller; with
                // no controller set it only performs the click.
                if (mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
                // Runs any OnClickListener set on this view and returns whether one handled it.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double tap goes only to the listener; it does not toggle the controller.
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public interface OnErrorListener {
        void onError(String errorType);
    }

    public interface OnZoomGestureListener {
        void onZoom(float scaleFactor);

        void onZoomEnd();
    }

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    private void initRender() {
        // Keeps a single texture view as a child, removing any earlier one.
        if (textureView != null) {
            removeView(textureView);
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // When a player already exists, it is given the new surface again. Otherwise
                // openVideo runs, and it opens only if the URI is also set.
                surface = new Surface(texture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                } else {
                    openVideo();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is detached from the surface before the surface is released.
                // Returning true lets the TextureView release the SurfaceTexture.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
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
        // Index 0 puts the texture under any child added later, such as overlay controls.
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Only the texture render (2) is drawn; other values are kept and also use it.
     */
    public void setRender(int render) {
        this.render = render;
    }

    public void setMediaController(PlayerMediaController controller) {
        // The replaced controller is marked hidden and its pending timed hide is cancelled.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            // The controller is anchored to this view.
            controller.setAnchorView(this);
        }
    }

    public void setMediaPlayer(IjkMediaPlayer player) {
        this.givenPlayer = player;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setIJKErrorCallBack(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setGestureDetector(OnZoomGestureListener listener) {
        zoomListener = listener;
    }

    public void setOnDoubleTap(OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setVideoURI(Uri uri) {
        // If a surface already exists this opens at once; otherwise onSurfaceTextureAvailable
        // opens it later.
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            // Waits for the surface; onSurfaceTextureAvailable opens it.
            return;
        }
        // Stops and frees any earlier player, so a new URI replaces the current stream instead of
        // playing beside it.
        release();
        prepared = false;
        // A player from setMediaPlayer is used once; release clears it, so later opens create a
        // new IjkMediaPlayer.
        mediaPlayer = givenPlayer != null ? givenPlayer : new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The flag is set before the caller's listener runs, so a start() called from that
                // listener succeeds.
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Returns false when no info listener is set.
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                reportError("what=" + what + " extra=" + extra);
                // Returning true marks the error as handled by this view.
                return true;
            }
        });
        try {
            // Exceptions from setting the source or preparing go to the same error listener as
            // their text, while the player stays assigned until the next release.
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e.toString());
        }
    }

    private void reportError(String message) {
        if (onErrorListener != null) {
            onErrorListener.onError(message);
        }
    }

    /**
     * Does nothing until the player is prepared; BasePlayerFragment calls it from its prepared
     * listener.
     */
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        // Clearing the URI as well keeps a later surface creation from reopening the stream.
        release();
        uri = null;
    }

    private void release() {
        if (mediaPlayer != null) {
            // Stops, then releases, the player before the reference is dropped.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (givenPlayer != null) {
                // A released player cannot be played again.
                givenPlayer = null;
            }
        }
        prepared = false;
    }

    /**
     * The frame on screen, or null when nothing is shown yet.
     */
    public Bitmap getShortcut() {
        // Null when the texture view has no available surface; otherwise the bitmap of the frame
        // shown.
        return textureView != null && textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector always sees the event; the gesture detector is skipped during a pinch
        // so two-finger moves are not read as taps. All touches are consumed.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
