/*
 * Plays a remote camera's live stream and turns touch gestures into camera control commands sent
 * over an XMPP connection borrowed from the host activity. A play tap, a resolution change or a
 * player error calls requestLiveStream, which shows a loading dialog, sets needPlay and runs
 * LiveStreamRequestTask on the thread pool. A LiveStreamResult event handled on the main thread
 * then yields an rtmps URL that is handed to the IjkVideoView. Pinch, double tap and tablet zoom
 * send zoom or focus commands, each zoom followed by a delayed stop, and an alarm count fetched
 * for the device drives the events view. The stream is stopped on pause and on view destruction,
 * and onCreateView must bind views before listeners, arguments and the power manager are set up.
 */
package com.zenrevo.welcome.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.IResolution;
import com.zenrevo.welcome.cctv.bean.StreamsBean;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.core.model.RefreshAlarmCountEvent;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.EventsView;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.fragment.video.ResolutionListener;
import com.zenrevo.welcome.ijkplayer.IjkVideoView;
import com.zenrevo.welcome.ijkplayer.PlayerMediaController;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;
import com.zenrevo.welcome.service.onvif.BaseVideoService;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.LiveStreamResult;
import com.zenrevo.welcome.xmpp.result.StreamControlResult;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetAlarmCountResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneThreads;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The host activity must implement ConnectionProvider and LifecycleListener, checked in onAttach;
 * the fragment stays registered with EventBus and the process lifecycle for as long as its view
 * exists.
 */
public class GWCCTVRemoteSurveillanceDetailPlayerFragment extends Fragment implements ResolutionListener, LifecycleObserver {
    static final String TAG = GWCCTVRemoteSurveillanceDetailPlayerFragment.class.getSimpleName();
    private IjkVideoView videoView;
    ImageView playButton;
    private LifecycleListener homeView;
    ConnectionProvider xmppService;
    private String rtmpsUrl;
    /**
     * True on tablets, where the events view starts hidden and is shown only while the alarm count
     * is above zero; on phones the events view closes the panel when tapped.
     */
    private boolean eventsViewVisible;
    /**
     * Set true when a stop reply arrives, on a resolution change and on the onResume re-request,
     * and false when a live stream reply succeeds; while true, player errors do not request the
     * stream again.
     */
    private boolean liveStopped = false;
    private SlidingPanel slidingPanel;
    public PlayerMediaController mediaController;
    private EventsView eventsView;
    private KProgressHUD progressHud;
    CCTVRemoteDeviceEntity device;
    /**
     * Filled from the database in loadStreams; entries are cast to StreamsBean wherever they are
     * read.
     */
    private List<IResolution> resolutions = new ArrayList<>();
    /**
     * Ids "" and "1" both mean the main stream: control paths rewrite "" to "1", while
     * requestLiveStream sends "" as "2".
     */
    public String streamId;
    /**
     * Position of streamId in resolutions; it keeps its previous value (0 at start) when no entry
     * matches.
     */
    private int streamIndex;
    String channelId;
    SharedPreferences preferences;
    /**
     * zoomedIn and zoomedOut stop one gesture from sending the same direction twice; they are
     * cleared when the gesture ends.
     */
    private boolean zoomedIn = false;
    private boolean zoomedOut = false;
    /**
     * zoomBusy gates pinch gestures and zoomPending gates handleDeviceZoom; each stays set until
     * its delayed stop command goes out 2000 ms after the gesture ends, so no new zoom command is
     * sent before then.
     */
    private boolean zoomBusy;
    private boolean zoomPending;
    /**
     * 1 when streamId is "1", 2 for any other id; each caller of sendControlCommand recomputes it
     * first.
     */
    private int streamType;
    /**
     * Set by requestLiveStream and cleared by stopLiveStream; live stream replies that arrive
     * while it is false are ignored.
     */
    boolean needPlay;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Creates the lock on first use and makes it non-reference-counted, so the acquire made on
     * each prepare is undone by a single release in releaseWakeLock. Needs powerManager, which
     * onCreateView sets.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    /**
     * Runs after bindViews because it uses eventsView and playButton; on tablets the events view
     * is hidden here instead of getting the close handler.
     */
    protected void setupListeners() {
        eventsViewVisible = ActivityUtil.isTablet(getActivity());
        if (!eventsViewVisible) {
            eventsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeView.onClosed();
                }
            });
        } else {
            eventsView.setVisibility(View.GONE);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user tap restarts the error retry budget counted in playCount.
                playCount = 0;
                requestLiveStream(streamId, false);
            }
        });
    }

    public void setSlidingPanel(SlidingPanel slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * Landscape gives the video the full height and hides the events view; portrait sets a 4:3 box
     * from the screen width, e.g. a 1080-pixel width gives 1080 * 3 / 4 = 810. The layout params
     * are cast to FrameLayout.LayoutParams, so the video view's parent must be a FrameLayout.
     */
    public void adjustLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            eventsView.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(lp);
        } else {
            eventsView.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            lp.height = ScreenUtil.getScreenWidth(MyApp.appContext) * 3 / 4;
            videoView.setLayoutParams(lp);

        }
    }

    /**
     * Leaves the play button showing, so the user restarts playback with a tap.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        playButton.setVisibility(View.VISIBLE);
        stopLiveStream();
        dismissProgress();
        releaseWakeLock();
    }

    /**
     * Sends a focus command with value 0 for the current stream, first mapping an empty id to the
     * main stream "1".
     */
    public void requestFocus() {
        if (streamId.equals("") || streamId.equals("1")) {
            streamId = "1";
            streamType = 1;
        } else {
            streamType = 2;
        }
        sendControlCommand(streamId, streamType, 0, "focus");
    }

    /**
     * Saves the current frame from the video view and toasts the saved path, or a failure message
     * when there is no frame or the save returns an empty path; exceptions are printed and
     * swallowed.
     */
    public void takeScreenshot() {
        try {
            Bitmap result = videoView.getShortcut();
            if (result != null) {
                String path = FileUtils2.saveBitmap(getActivity(), result, true);
                if (!TextUtils.isEmpty(path)) {
                    ToastUtils.showToast(getResources().getString(R.string.fw_screenshot_success_tip, path));
                } else {
                    ToastUtils.showToastRes(R.string.fw_screenshot_fail_tip);
                }
            } else {
                ToastUtils.showToastRes(R.string.fw_screenshot_fail_tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A factor above 1 sends a single +1 zoom, below 1 a single -1, and exactly 1.0 sends nothing.
     * Once a command goes out, zoomPending blocks every further zoom here until resetZoomState's
     * delayed stop clears it. Example: 1.2 sends +1, then 1.5 and even 0.8 are skipped until the
     * reset runs.
     */
    public void handleDeviceZoom(float zoomFactor) {
        Logger.info(TAG, "平板设备缩放= " + zoomFactor);
        if (zoomFactor > 1.0f) {  // zoom in
            if (streamId.equals("") || streamId.equals("1")) {
                streamId = "1";
                streamType = 1;
            } else {
                streamType = 2;
            }

            if (!zoomedIn && !zoomPending) {
                sendControlCommand(streamId, streamType, 1, "zoom");
                zoomedIn = true;
                zoomPending = true;
            }
        } else if (zoomFactor < 1.0f) {  // zoom out
            if (streamId.equals("") || streamId.equals("1")) {
                streamId = "1";
                streamType = 1;
            } else {
                streamType = 2;
            }

            if (!zoomedOut && !zoomPending) {
                sendControlCommand(streamId, streamType, -1, "zoom");
                zoomedOut = true;
                zoomPending = true;
            }
        }
    }

    /**
     * Sends the stop request for the current stream id on the thread pool; with no connection the
     * request is skipped, but the local player is still stopped.
     */
    public void stopLiveStream() {
        Logger.info(TAG, "stopLiveStream");
        sendCctvRequest(device.getDevUuid(), device.getSerialno(), channelId, streamId, device.getJid(), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Only marks the stream as stopped; the reply body is not read, and failures are
                // ignored.
                liveStopped = true;
            }

            @Override
            public void onException(Exception e) {

            }
        });

        // Local playback stops at once without waiting for the remote reply, and needPlay is
        // cleared so a late live stream reply cannot start it again.
        videoView.stopPlayback();
        needPlay = false;
    }

    /**
     * The argument keys must match those read in initArguments; channelId is later parsed with
     * Integer.parseInt when alarm counts are fetched, so it needs to be numeric.
     */
    public static GWCCTVRemoteSurveillanceDetailPlayerFragment newInstance(CCTVRemoteDeviceEntity entity, String channelId, String streamId) {
        GWCCTVRemoteSurveillanceDetailPlayerFragment fragment = new GWCCTVRemoteSurveillanceDetailPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", entity);
        args.putString("arg_channel_id", channelId);
        args.putString("stream_id", streamId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Requests the stream again only when the loading dialog is still showing, then sets
     * liveStopped so player errors do not retry until a successful reply clears it; the play
     * button mirrors whether the video is playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.warn("在哪里", getClass().getSimpleName());
        if (progressHud != null && progressHud.isShowing()) {
            dismissProgress();
            requestLiveStream(streamId, false);
            liveStopped = true;
        }

        if (!videoView.isPlaying()) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the fragment's own list, which loadStreams clears and refills.
     */
    @Override
    public List<IResolution> getResolutions() {
        Logger.info(TAG, "mResolutionList =" + (resolutions.isEmpty() ? "" : resolutions.get(0).getDisplayName()));
        return resolutions;
    }

    /**
     * Stops the current stream first and requests the chosen one only from the stop reply, so a
     * missing connection or a failed stop means the new stream is never requested. An empty list
     * or an out-of-range index also ends with nothing requested.
     */
    @Override
    public void selectResolution(final int index) {
        Logger.info(TAG, "修改远程摄像头分辨率");
        liveStopped = true;
        sendCctvRequest(device.getDevUuid(), device.getSerialno(), channelId, streamId, device.getJid(), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached.
                if (!isAdded()) return;
                Logger.info(TAG, "关闭正常流");
                Logger.info(TAG, "mResolutionList = " + resolutions.size());
                if (resolutions.size() > 0 && index >= 0 && index < resolutions.size()) {
                    streamId = ((StreamsBean) resolutions.get(index)).getStreamid();


                    // Keeps the "" to "1" mapping that the control commands use.
                    if (streamId.equals("") || streamId.equals("1")) {
                        streamId = "1";
                    }

                    requestLiveStream(streamId, false);
                }
            }

            @Override
            public void onException(Exception e) {

            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are checked at attach time, so a wrong host fails at once with
        // IllegalStateException.
        if (!(getActivity() instanceof ConnectionProvider)) {
            throw new IllegalStateException("Please implements IGetXMPPService");
        }
        xmppService = (ConnectionProvider) getActivity();

        if (!(getActivity() instanceof LifecycleListener)) {
            throw new IllegalStateException("Please implements HomeView");
        }
        homeView = (LifecycleListener) getActivity();
    }

    /**
     * Counterpart of handleDeviceZoom: clears the direction flags right away so the next gesture
     * can send again, and 2000 ms later sends a zoom stop (value 0) only if a zoom command went
     * out, then clears zoomPending.
     */
    public void resetZoomState() {
        if (streamId.equals("") || streamId.equals("1")) {
            streamId = "1";
            streamType = 1;
        } else {
            streamType = 2;
        }
        zoomedIn = false;
        zoomedOut = false;
        LinphoneThreads.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (zoomPending) {
                    sendControlCommand(streamId, streamType, 0, "zoom");
                    zoomPending = false;
                }
            }
        }, 2000);
    }

    /**
     * Reapplies the orientation layout whenever the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation(newConfig);
    }

    /**
     * Player errors since the last play tap; it is not reset when playback succeeds, so errors add
     * up across sessions until the next tap.
     */
    int playCount = 0;

    /**
     * Wires the player callbacks: prepare starts playback and takes the wake lock, the first
     * rendered frame closes the loading dialog, errors request the stream again, and gestures
     * become zoom and focus commands.
     */
    private void setupPlayerListeners() {
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.info(TAG, "ijkRemotePlayer 开始播放视频." + mp.getCurrentPosition());
                videoView.start();
                acquireWakeLock();
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Logger.info(TAG, "ijkRemotePlayer onCompletion..完成");
            }
        });
        videoView.setIJKErrorCallBack(new IjkVideoView.OnErrorListener() {
            @Override
            public void onError(String msg) {
                Logger.warn(TAG, "ijkRemotePlayer onError..");
                if (!isAdded()) return;
                Logger.warn(TAG, "ijkRemotePlayer onError.. playCount:" + playCount);
                // From 0, the first error makes 1 and retries, the second makes 2 and retries, and
                // the third makes 3 and gives up with the play button and a failure toast.
                playCount++;
                if (playCount < 3) {
                    Logger.warn(TAG, "ijkRemotePlayer.isPlaying = " + videoView.isPlaying());
                    // No retry once the stream was stopped on purpose, e.g. during a resolution
                    // change.
                    if (!liveStopped) {
                        Logger.warn(TAG, "再次拉流..");
                        requestLiveStream(streamId, true);
                    }
                } else {
                    if (playButton != null) {
                        // Posted to the play button so the UI changes run on the main thread,
                        // whichever thread reports the error.
                        playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setVisibility(View.VISIBLE);
                                dismissProgress();
                                ToastUtils.showToast(getString(R.string.remote_start_failure));
                            }
                        });
                    }
                }

            }

        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The loading dialog stays up past prepare until the first video frame is
                // rendered.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    dismissProgress();
                }
                // Returning false leaves the info event unhandled by this listener.
                return false;
            }
        });
        // Same scheme as handleDeviceZoom, but gated by zoomBusy, so pinch and tablet zoom keep
        // separate pending flags.
        videoView.setGestureDetector(new IjkVideoView.OnZoomGestureListener() {

            @Override
            public void onZoom(float scaleFactor) {
                Logger.info(TAG, "远程视频缩放...." + scaleFactor);
                Logger.info("CCTV远程播放", "放大比例回调" + scaleFactor);
                if (scaleFactor > 1.0f) {
                    if (streamId.equals("") || streamId.equals("1")) {
                        streamId = "1";
                        streamType = 1;
                    } else {
                        streamType = 2;
                    }
                    // One command per direction per gesture; zoomBusy also blocks the opposite
                    // direction until onZoomEnd's delayed stop.
                    if (!zoomedIn && !zoomBusy) {
                        Logger.info(TAG, "远程视频拉伸" + zoomedIn);
                        sendControlCommand(streamId, streamType, 1, "zoom");
                        zoomedIn = true;
                        zoomBusy = true;
                    }
                } else if (scaleFactor < 1.0f) {
                    if (streamId.equals("") || streamId.equals("1")) {
                        streamId = "1";
                        streamType = 1;
                    } else {
                        streamType = 2;
                    }
                    if (!zoomedOut && !zoomBusy) {
                        Logger.info(TAG, "远程视频缩放操作 == " + zoomedOut);
                        sendControlCommand(streamId, streamType, -1, "zoom");
                        zoomedOut = true;
                        zoomBusy = true;
                    }
                }
            }

            @Override
            public void onZoomEnd() {
                if (streamId.equals("") || streamId.equals("1")) {
                    streamId = "1";
                    streamType = 1;
                } else {
                    streamType = 2;
                }
                zoomedOut = false;
                zoomedIn = false;
                // The stop (value 0) goes out 2000 ms after the gesture ends, and only if a zoom
                // command was sent; zoomBusy is cleared with it.
                LinphoneThreads.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (zoomBusy) {
                            sendControlCommand(streamId, streamType, 0, "zoom");
                            zoomBusy = false;
                        }
                    }
                }, 2000);
            }
        });

        // Double tap sends the same focus command as requestFocus.
        videoView.setOnDoubleTap(new IjkVideoView.OnDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                Logger.info(TAG, "双击聚焦");
                Logger.info("CCTV远程播放", "双击聚焦");
                if (streamId.equals("") || streamId.equals("1")) {
                    streamId = "1";
                    streamType = 1;
                } else {
                    streamType = 2;
                }
                sendControlCommand(streamId, streamType, 0, "focus");
            }
        });

    }

    /**
     * setSlidingPanel must be called before the view is created for the panel to get the video
     * view's touches; player listeners are attached last, once videoView is bound.
     */
    private void bindViews(View view) {
        videoView = (IjkVideoView) view.findViewById(R.id.playerview);
        if (slidingPanel != null) {
            slidingPanel.setSlidingPanelTouchView(videoView);
        }

        eventsView = (EventsView) view.findViewById(R.id.events_button);

        playButton = (ImageView) view.findViewById(R.id.play);
        progressHud = LoadingDialogs.createLoadingDialog(getActivity(), MyApp.appContext.getString(R.string.common_data_load));

        setupPlayerListeners();
    }

    /**
     * Views are bound before the layout and listeners use them, and arguments are loaded before
     * streamId is needed. The EventBus and lifecycle registrations made here are undone in
     * onDestroyView, and powerManager, set last, is used only once playback is prepared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cctv_surveillance_detail_player2, container, false);

        bindViews(view);
        adjustLayoutForOrientation(getResources().getConfiguration());
        setupListeners();
        EventBus.getDefault().register(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        initArguments();

        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return view;
    }

    /**
     * Scans all entries, so with duplicate ids the last match wins; no match leaves streamIndex
     * unchanged.
     */
    private void selectStreamIndex(String streamId) {
        for (int i = 0; i < resolutions.size(); i++) {
            if (((StreamsBean) resolutions.get(i)).getStreamid().equals(streamId)) {
                streamIndex = i;
            }
        }
    }

    /**
     * One release is enough because the lock is not reference-counted; the lock object is kept for
     * the next acquire.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Does nothing when the dialog is absent or already hidden, so callers need no check of their
     * own.
     */
    final void dismissProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Renderer 2 is set before the URI, and a shared IjkMediaPlayer from BaseVideoService is
     * reused when one exists; playback itself starts in the prepared listener, not here.
     */
    public void startRtmpPlayback(final String rtmps_url) {
        this.rtmpsUrl = rtmps_url;
        // only the host is logged; the URL carries the access token
        Logger.info(TAG, "播放远程视频rtmps:" + Uri.parse(rtmpsUrl).getHost());

        videoView.setRender(2);

        // The controller is created once and reused across replays.
        if (mediaController == null) {
            mediaController = new PlayerMediaController();
        }
        videoView.setMediaController(mediaController);
        if (BaseVideoService.getMediaPlayer() != null) {
            videoView.setMediaPlayer((IjkMediaPlayer) BaseVideoService.getMediaPlayer());
        }
        videoView.setVideoURI(Uri.parse(rtmpsUrl));
    }

    /**
     * Returns quietly when the activity is gone. The request runs in LiveStreamRequestTask on the
     * thread pool, and onReceiveCCTVReqLiveStreamEvent handles LiveStreamResult events only while
     * needPlay is true.
     */
    public void requestLiveStream(String streamId, boolean isRetry) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Logger.info(TAG, "reqLiveStream streamid = " + streamId);

        // Only the local copy changes; the streamId field keeps "", so an empty id is requested as
        // "2" here but mapped to "1" for control commands.
        if (streamId.equals("")) {
            streamId = "2";
        }

        if (progressHud != null && !progressHud.isShowing()) {
            progressHud.show();
        }
        playButton.setVisibility(View.GONE);
        needPlay = true;
        ThreadPoolManager.getInstance().execute(new LiveStreamRequestTask(this, streamId, isRetry));
    }


    /**
     * Sends a stream control command on the thread pool; callers pass +1 on zoom in, -1 on zoom
     * out, and 0 both for the delayed zoom stop and for focus, with streamType matching streamId.
     */
    public void sendControlCommand(final String streamId, final int streamType, final int value, final String type) {
        if (xmppService == null || xmppService.getConnection() == null) {
            Logger.warn(TAG, "mParent is null or mParent.getXMPPService() NULL");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Read again inside the task because onDestroyView nulls xmppService; a task that
                // runs after that returns without sending.
                ConnectionProvider provider = xmppService;
                if (provider == null) {
                    return;
                }
                // The own portal id comes from default preferences, with "0" when none is stored.
                RpcRequestBuilder.sendStreamCtrl(provider.getConnection(),
                        device.getDevUuid(),
                        device.getSerialno(),
                        channelId,
                        device.getJid(),
                        preferences.getString("own_portal_uuid", "0"),
                        value,
                        streamId,
                        streamType,
                        type
                );
            }
        });
    }

    /**
     * Despite its general name it sends only a stop-live-stream request. The callback is passed on
     * only when the request is sent, so with no connection callers never hear back.
     */
    private void sendCctvRequest(final String devUuid, final String serialNo, final String channelId, final String streamId, final String jid, final ResponseCallback callback) {
        if (xmppService == null || xmppService.getConnection() == null) {
            Logger.warn(TAG, "mParent is null or mParent.getXMPPService() NULL");
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 检查是否销毁
                ConnectionProvider provider = xmppService;
                if (provider == null) {
                    return;
                }
                RoosterConnectionService.RoosterServiceApi service = provider.getConnection();
                if (service == null) {
                    return;
                }
                RpcRequestBuilder.sendStopLiveStream(
                        service,
                        devUuid,
                        serialNo,
                        channelId,
                        streamId,
                        jid,
                        preferences.getString("own_portal_uuid", "0"),
                        callback
                );
            }
        });
    }

    /**
     * Asks for the number of alarms since the last read time, on the thread pool. The read time
     * comes from this channel's record, then the record stored with channel -1, then one month ago
     * when neither exists; the end is now. Both bounds go out as seconds, e.g. 1,234,567,000 ms
     * becomes "1234567".
     */
    private void requestAlarmCount(final String serialNo) {
        Logger.info(TAG, "getAlarmCount(" + serialNo + ")");

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                Calendar calendar;

                CCTVAlarmReadTimeDAO cctvAlarmReadTimeDAO = new CCTVAlarmReadTimeDAO();
                // Records are keyed by the last fifteen characters of the serial number, and
                // channelId must parse as an int.
                CCTVAlarmReadTimeEntity entity = cctvAlarmReadTimeDAO.get(CallUtils.lastFifteenChars(serialNo), Integer.parseInt(channelId));
                if (entity == null) {
                    entity = cctvAlarmReadTimeDAO.get(CallUtils.lastFifteenChars(serialNo), -1);
                }
                // Checked after the database lookup, since the fragment may have been detached
                // meanwhile.
                if (!isAdded()) {
                    Logger.warn(TAG, "isAdded false");
                    return;
                }
                calendar = Calendar.getInstance();
                if (entity != null) {
                    calendar.setTimeInMillis(CommonUtils.parseDateTimeOrZeroMillis(entity.getReadTime()));
                } else {
                    // 最近一个月
                    calendar.add(Calendar.MONTH, -1);
                }
                long endTime = System.currentTimeMillis() / 1000;

                ConnectionProvider provider = xmppService;
                if (provider == null || provider.getConnection() == null) {
                    Logger.info(TAG, "mParent is null or mParent.getXMPPService() NULL");
                    return;
                }

                RpcRequestBuilder.sendAlarmCount(
                        provider.getConnection(),
                        device.getDevUuid(),
                        device.getSerialno(),
                        calendar.getTimeInMillis() / 1000 + "",
                        endTime + "",
                        channelId,
                        device.getJid(),
                        preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String resStr) {
                                if (!isAdded()) return;

                                // The TypeToken keeps the generic response type for Gson.
                                Type respType = new TypeToken<CCTVBaseIQResponse<GetAlarmCountResponse>>() {
                                }.getType();
                                CCTVBaseIQResponse<GetAlarmCountResponse> resp = new Gson().fromJson(resStr, respType);
                                // A positive count makes tablets show the events view and sets
                                // status 1 with the count on every device; otherwise tablets hide
                                // it and status goes back to 0.
                                if (resp.getData().getCount() > 0) {
                                    if (eventsViewVisible) {
                                        eventsView.setVisibility(View.VISIBLE);
                                    }

                                    eventsView.setStatus(1);
                                    eventsView.setAlarmText(resp.getData().getCount());
                                } else {
                                    if (eventsViewVisible) {
                                        eventsView.setVisibility(View.GONE);
                                    }
                                    eventsView.setStatus(0);
                                }
                            }

                            @Override
                            public void onException(Exception e) {
                            }
                        }
                );
            }
        });
    }

    /**
     * Runs on the calling thread, the main thread when reached from onCreateView, replaces the
     * list with the channel's stored streams and lines streamIndex up with the current streamId.
     */
    private void loadStreams() {
        List<StreamsBean> resultList = CCTVRemoteDeviceDao.getInstance().getAllStreamsBean(device.getSerialno(), channelId);
        resolutions.clear();
        resolutions.addAll(resultList);
        selectStreamIndex(streamId);
    }

    /**
     * Expects the bundle built by newInstance; device must be present, since toString is called on
     * it.
     */
    protected void initArguments() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
        Bundle args = getArguments();
        device = args.getParcelable("device");
        Logger.info(TAG, "用户收藏mDevice = " + device.toString());
        channelId = args.getString("arg_channel_id", "");
        streamId = args.getString("stream_id", "");
        Logger.info(TAG, "channelId  = " + channelId);

        loadStreams();
    }

    /**
     * The range check matters because streamIndex is not cleared when loadStreams shrinks the
     * list.
     */
    @Override
    public String getResolutionLabel() {
        // Returns null when no stream is stored for this channel.
        if (streamIndex >= 0 && streamIndex < resolutions.size()) {
            return resolutions.get(streamIndex).getDisplayName();
        }
        return null;
    }


    /**
     * stopLiveStream runs first because it needs videoView and device; every reference to views
     * and to the host activity is then dropped, so pool tasks that run afterwards find xmppService
     * null and return.
     */
    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");
        stopLiveStream();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        // Pairs with the registration in onCreateView, so events stop reaching a fragment that has
        // no views.
        EventBus.getDefault().unregister(this);
        if (homeView != null) {
            homeView = null;
        }
        if (xmppService != null) {
            xmppService = null;
        }
        if (videoView != null) {
            videoView = null;
        }
        if (eventsView != null) {
            eventsView = null;
        }
        if (progressHud != null) {
            progressHud = null;
        }
        if (playButton != null) {
            playButton = null;
        }
        if (slidingPanel != null) {
            slidingPanel = null;
        }
        super.onDestroyView();
    }

    /**
     * Fetches the alarm count once a connection exists.
     */
    public void onXmppServiceConnected() {
        Logger.info(TAG, "onXMPPServiceConnected()");
        requestAlarmCount(device.getSerialno());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverReqStreamCtrl(StreamControlResult event) {
        event.result.getStatus();
    }

    /**
     * Fetches the alarm count again when a refresh event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSurveillanceGetAlarmCountEvent(RefreshAlarmCountEvent event) {
        Logger.info(TAG, "onRefreshSurveillanceGetAlarmCountEvent");
        requestAlarmCount(device.getSerialno());
    }

    /**
     * Ignored unless needPlay is set. Status 0 builds the rtmps URL, starts playback and takes the
     * stream id the device reported. Status 257 shows an access-denied dialog and stops there; 262
     * resets the stream id to "2" and shows the play button. Every nonzero status other than 257
     * ends with its error message in a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCCTVReqLiveStreamEvent(LiveStreamResult event) {
        Logger.info(TAG, "CCTV远程播放,获取视频连接信息 needPlay:" + needPlay);
        if (!needPlay) return;
        if (event.result.getStatus() == 0) {
            liveStopped = false;

            String host = event.result.getData().getStream().getHost();
            int port = event.result.getData().getStream().getPort();
            String application = event.result.getData().getStream().getApplication();
            String token = event.result.getData().getToken();
            String streamName = event.result.getData().getStream().getName();

            // logged only, so the token is left out
            String https_url = "https://" + host + ":" + port + "/" + application + "/" + streamName + "/playlist.m3u8";
            String rtmps_url = "rtmps://" + host + ":" + port + "/" + application + "?" + token + "/" + streamName;

            startRtmpPlayback(rtmps_url);


            // The reported id can differ from the requested one, e.g. an empty id was sent as "2",
            // so the index and the field follow the reply.
            selectStreamIndex(event.result.getData().getStreamid());
            streamId = event.result.getData().getStreamid();

            Logger.info(TAG, "streamid = " + event.result.getData().getStreamid());
            Logger.info("wpwpwpwpwwppwpwp", "ReceiveCCTVReqLiveStreamEvent 来了" + https_url);
            Logger.info("wpwpwpwpwwppwpwp", "rtmps_url " + "rtmps://" + host + ":" + port + "/" + application + "/" + streamName);
            Logger.info(TAG, "https:" + https_url);

        } else {
            Logger.info(TAG, "dismissProgress 3");
            dismissProgress();
            // The play button reflects whether an earlier stream is still playing.
            if (!videoView.isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }

            if (event.result.getStatus() == 257) {
                DialogHelper.showMessage(getActivity(), getResources().getString(R.string.access_denied),
                        R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                Logger.info(TAG, "弹出 绑定关系己解除");
                                // On confirmation, passes the part of the event label before the
                                // first "@", together with the full label, to the device manager.
                                CCTVDeviceManager.getInstance().postPairResult(event.label.substring(0, event.label.indexOf("@")), event.label);
                            }
                        });
                return;
            }
            if (event.result.getStatus() == 262) {
                streamId = "2";
                playButton.setVisibility(View.VISIBLE);
            }

            ToastUtils.showToast(event.result.getErrorMsg());
        }
    }

}
