package com.zenrevo.welcome.fragment.video;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.customview.EventsView;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.ijkplayer.IjkVideoView;
import com.zenrevo.welcome.ijkplayer.PlayerMediaController;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Base of a player page that plays a stream URL in an IjkVideoView. The cover image shows while
 * nothing plays; the progress HUD a subclass opens is closed when the first frame is drawn.
 * A failed stream is retried twice through retryPlay, then the cover comes back.
 */
public abstract class BasePlayerFragment extends Fragment implements ResolutionListener {

    protected static final String TAG = BasePlayerFragment.class.getSimpleName();
    private static final int MAX_RETRIES = 2;

    protected View rootView;
    protected IjkVideoView videoView;
    protected EventsView eventsView;
    protected ImageView coverImage;
    protected KProgressHUD progressHud;
    public PlayerMediaController mediaController;
    protected SlidingPanel slidingPanel;
    /** Frame rate of the stream playing, as given to onSlide. */
    protected int frameRate;
    private int retryCount;

    /** Reads the arguments and sets up listeners; the views exist. */
    protected abstract void initListeners();

    /** Starts loading what is to be played. */
    protected abstract void initData();

    /** Asks again for the stream after a playback error. */
    protected abstract void retryPlay();

    /**
     * Must be called before the view is created for the panel to get the video's touches.
     */
    public void setSlidingPanel(SlidingPanel slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cctv_surveillance_detail_player2, container, false);
        videoView = (IjkVideoView) rootView.findViewById(R.id.playerview);
        eventsView = (EventsView) rootView.findViewById(R.id.events_button);
        coverImage = (ImageView) rootView.findViewById(R.id.play);
        if (slidingPanel != null) {
            slidingPanel.setSlidingPanelTouchView(videoView);
        }
        setPlayerListeners();
        initListeners();
        initData();
        return rootView;
    }

    private void setPlayerListeners() {
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.info(TAG, "onPrepared");
                retryCount = 0;
                videoView.start();
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    dismissProgress();
                }
                return false;
            }
        });
        videoView.setIJKErrorCallBack(new IjkVideoView.OnErrorListener() {
            @Override
            public void onError(String errorType) {
                Logger.warn(TAG, "play error " + errorType + " retry " + retryCount);
                if (!isAdded()) {
                    return;
                }
                if (retryCount < MAX_RETRIES) {
                    retryCount++;
                    retryPlay();
                } else {
                    retryCount = 0;
                    dismissProgress();
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Plays url from the start, hiding the cover.
     */
    protected void playUrl(String url) {
        Logger.info(TAG, "playUrl host " + Uri.parse(url).getHost());
        coverImage.setVisibility(View.GONE);
        videoView.setRender(2);
        if (mediaController == null) {
            mediaController = new PlayerMediaController();
        }
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
    }

    /**
     * The stream now playing runs at rate frames per second.
     */
    protected void onSlide(int rate) {
        frameRate = rate;
        Logger.info(TAG, "frame rate " + rate);
    }

    /**
     * Saves the frame now shown and tells where it went.
     */
    public void saveScreenshot() {
        Bitmap result = videoView == null ? null : videoView.getShortcut();
        String path = result == null ? null : FileUtils2.saveBitmap(getActivity(), result, true);
        if (!TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getResources().getString(R.string.fw_screenshot_success_tip, path));
        } else {
            ToastUtils.showToastRes(R.string.fw_screenshot_fail_tip);
        }
    }

    /**
     * The next playback error starts again with the full number of retries.
     */
    public void resetErrorCount() {
        retryCount = 0;
    }

    protected void dismissProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroyView();
    }
}
