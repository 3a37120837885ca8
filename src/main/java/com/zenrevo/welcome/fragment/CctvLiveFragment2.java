/*
 * Shows live video for one channel of one CCTV device and lets the user zoom, focus, take
 * snapshots, record and switch resolution. The device and channel come from the arguments.
 * startSdkLive queues presenter.play on the device's executor and holds a bright-screen wake lock.
 * The presenter's callbacks set isPlaying and isConnecting and may start another playback through
 * reconnectFromLive, up to three times after a live disconnect. One SDK disconnect callback turns
 * a dropped live stream into stopLive, and the stop result then leads to the next playback
 * attempt. A weak-referenced Handler counts recording time, and an EventBus event refreshes the
 * alarm count.
 */
package com.zenrevo.welcome.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.GWCCTVSDKSurveillanceActivity;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.ISDKDisconnectCallback;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVSDKStreamTypeBean;
import com.zenrevo.welcome.cctv.bean.IResolution;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.callback.SettingsListener;
import com.zenrevo.welcome.callback.Supplier;
import com.zenrevo.welcome.core.model.RefreshAlarmCountEvent;
import com.zenrevo.welcome.presenter.CCTVPresenter;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ErrorCodeUtil;
import com.zenrevo.welcome.util.FileUtils2;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.EventsView;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.dialog.ResolutionPopup;
import com.zenrevo.welcome.fragment.video.ResolutionListener;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CctvLiveFragment2 extends Fragment implements View.OnClickListener, SlidingPanel.SlidingPanelListener, ResolutionListener, SettingsListener {
    private static final String TAG = CctvLiveFragment2.class.getSimpleName();
    /**
     * Holds every fragment whose view currently exists: onCreateView adds it and onDestroyView
     * removes it.
     */
    public static List<CctvLiveFragment2> instances = new ArrayList<>();

    private Button toolButton1, toolButton2, toolButton3, toolButton4, toolButton5, toolButton6, toolButton7, toolButton8;
    private ImageView recordStopView, playButton;
    private TextView timerText;
    private EventsView eventsView;
    /**
     * True on tablets, from ActivityUtil.isTablet in initViews. In that case the events view
     * starts GONE and is shown only while alarms are present.
     */
    private boolean eventsHidden;


    private SurfaceView surfaceView;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * preScale and curScale keep a running product of pinch factors, reset to 1 in setupListeners.
     * The zoom direction is decided from each event's own factor, not from this product.
     */
    private float preScale;
    private float curScale;
    private SlidingPanel slidingPanel;
    /**
     * 3 means no zoom direction has been chosen yet in the current pinch, 1 means zooming in and 0
     * means zooming out.
     */
    private int scaleState;
    private CCTVDevicesEntity device;
    private int channel;
    private View contentView;
    private PopupWindow devicePopup;
    private PopupWindow eventPopup;
    private CCTVPresenter presenter;
    private String recordPath;
    private RecordTimerHandler timerHandler;
    /**
     * Set true in onIntSet. Cleared in onPause, onValueSet and onSettingError, and read by the
     * long-press menu and the disconnect handler.
     */
    private boolean isPlaying;
    /**
     * Set when startSdkLive queues a play and cleared by onIntSet or onSettingError. onPause uses
     * it to stop a stream whose result has not arrived yet.
     */
    private boolean isConnecting;
    /**
     * Counts automatic reconnect attempts. Only the play button resets it to 0.
     */
    private int reconnectCount;
    /**
     * True while a stopLive started by a live disconnect is pending. Further live disconnects are
     * ignored until a stop callback clears it.
     */
    private boolean isStopping;
    private DisconnectListener disconnectCallback;
    private List<IResolution> streamTypes;
    private boolean isRecording = false;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private GWCCTVSDKSurveillanceActivity activity;

    /**
     * Index into streamTypes. onCreateView sets it to 1, and selectResolution changes it only
     * after the SDK accepts the new stream.
     */
    private int streamIndex;
    /**
     * Static, so it is shared by all instances. A live disconnect sets it, and it is cleared by
     * play success or after the third failed reconnect. reconnectFromLive does nothing while it is
     * false.
     */
    private static boolean reconnectPending;

    public CctvLiveFragment2() {
        // Starts with no zoom direction, matching what onScaleBegin and onScaleEnd reset to.
        scaleState = 3;
    }

    /**
     * The status value is stored in the arguments, but onCreateView reads only device and channel.
     */
    public static CctvLiveFragment2 newInstance(CCTVDevicesEntity device, int channel, int status) {
        final CctvLiveFragment2 fragment = new CctvLiveFragment2();
        final Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putInt("channel", channel);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        releaseWakeLock();
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }


    @Override
    public void onNameSet(String value) {
        Logger.d(TAG, "sdk停止播放错误  " + value);
        isStopping = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause isPlaying:" + isPlaying + " isSDKPlayConnecting:" + isConnecting
                + " isStartRecord:" + isRecording);
        // The wake lock is released here while playing or connecting, and by onSettingError after
        // a failed play. It is not released after a stop callback.
        if (isPlaying || isConnecting) {
            // The handle is read on the main thread before queuing, so the task closes the
            // connection that was current at pause time.
            final int handle = getSdkHandle();
            // Runs on the device's executor, the same one startSdkLive and onDestroyView use for
            // this device, so these calls queue behind an earlier play for it.
            ThreadPoolManager.getInstance().getDeviceExecutor(device.getDev_id()).execute(new Runnable() {
                @Override
                public void run() {
                    CCTVSDKJni.getInstance().closePTZ(handle);
                    CCTVSDKJni.getInstance().setMdLiveStop(handle);
                }
            });
            releaseWakeLock();
            isPlaying = false;
        }
        // A running recording is also ended. The flag is cleared first so the popup and long-press
        // checks see it off at once.
        if (isRecording) {
            isRecording = false;
            stopRecording();
            resetRecordTimer();
        }
    }


    /**
     * Opens a screen-sized popup with capture, record and resolution entries. enableCapture only
     * toggles the record entry, and the capture entry is always shown. A tap on the popup's
     * background dismisses it, and the listener supplies the resolution label. Exceptions are
     * logged and the popup may then be left unshown.
     */
    private void showPopupMenu(View v, boolean enableCapture, ResolutionListener listener) {
        try {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.cctv_live_properties_ffs, null);
            TextView video = (TextView) contentView.findViewById(R.id.video);
            video.setVisibility(enableCapture ? View.VISIBLE : View.GONE);
            ImageView capture = (ImageView) contentView.findViewById(R.id.capture);
            TextView resolution = (TextView) contentView.findViewById(R.id.resolution);
            int devicedisplayWidth = ScreenUtil.getScreenWidth(activity);
            int devicedisplayHeight = ScreenUtil.getScreenHeight(activity);
            devicePopup = new PopupWindow(contentView, devicedisplayWidth, devicedisplayHeight);
            devicePopup.setOutsideTouchable(true);
            devicePopup.setFocusable(true);
            // A background drawable is set because PopupWindow only handles outside touches when
            // it has one on older platform versions.
            devicePopup.setBackgroundDrawable(new BitmapDrawable());
            devicePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
            capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // 存储权限
                    if (!checkStoragePermission()) {
                        return;
                    }
                    //拍照
                    captureImage();
                    devicePopup.dismiss();
                }
            });

            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (!checkStoragePermission()) {
                        return;
                    }
                    // startRecording calls into the SDK, so it runs on a pool thread. The result
                    // goes back to the main thread, where 0 turns on the flag and timer and any
                    // other value becomes an error toast.
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final int result = startRecording();
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (result == 0) {
                                        isRecording = true;
                                        startRecordTimer();
                                    } else {
                                        ToastUtils.showToast(ErrorCodeUtil.getErrorMessage(result));
                                    }
                                    devicePopup.dismiss();
                                }
                            });
                        }
                    });
                }
            });
            String resolutionStr = listener.getResolutionLabel();
            resolution.setText(resolutionStr);
            resolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    devicePopup.dismiss();
                    // Kept in eventPopup so onConfigurationChanged can reopen the resolution list
                    // after rotation, anchored to the fragment's content view.
                    eventPopup = ResolutionPopup.showResolutionPopup(getActivity(), CctvLiveFragment2.this.contentView, CctvLiveFragment2.this);
                }
            });

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    devicePopup.dismiss();
                }
            });

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage().toString());
        }

    }


    /**
     * Called after a stop succeeds and after a play fails, and acts only when a live disconnect
     * set reconnectPending. It drops the cached connection for the device address and allows three
     * attempts: with counts 0, 1 and 2 it retries, and at 3 it gives up with a dialog. The count
     * still rises while the app is in the background, even though no playback starts then.
     */
    private void reconnectFromLive() {
        if (!reconnectPending) {
            return;
        }
        if (device != null) {
            DeviceConnectionCache.getInstance().removeConnect(device.getAddress());
        }
        Logger.d(TAG, "reconnectSdkFromLive  mReconnectCount:" + reconnectCount);
        if (reconnectCount >= 3) {
            reconnectPending = false;
            DialogHelper.showConfirm(activity, getString(R.string.text_connect_failed), null);
            return;
        }
        reconnectCount += 1;
        if (MyApp.isForeground) {
            activity.startPlayback();
        }
    }


    /**
     * The first message arrives after one second carrying 1, so the display shows 00:01 then.
     * RecordTimerHandler then reschedules code 291 every second.
     */
    private void startRecordTimer() {
        timerText.setVisibility(View.VISIBLE);
        recordStopView.setVisibility(View.VISIBLE);
        if (timerHandler != null) {
            Message msg = timerHandler.obtainMessage(291);
            Bundle data = new Bundle();
            data.putLong("second", 1L);
            msg.setData(data);
            timerHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Removing the pending 291 message breaks the handler's self-rescheduling chain, so the count
     * stops. The text is reset to 00:00 for the next recording.
     */
    private void resetRecordTimer() {
        recordStopView.setVisibility(View.GONE);
        timerText.setText(String.format("%02d:%02d", 0, 0));
        timerText.setVisibility(View.GONE);
        if (timerHandler != null) {
            timerHandler.removeMessages(291);
        }
    }

    /**
     * Only checks the permission and never asks for it. A missing permission produces a toast and
     * false.
     */
    private boolean checkStoragePermission() {
        boolean hasStorage = (activity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!hasStorage) {
            //没有存储权限
            ToastUtils.showToast(getString(R.string.text_permission));
        }
        return hasStorage;
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Uses views found by initViews, so it must run after it, as onCreateView does. All eight tool
     * buttons go to this fragment's onClick.
     */
    public void setupListeners() {
        toolButton1.setOnClickListener(this);
        toolButton2.setOnClickListener(this);
        toolButton3.setOnClickListener(this);
        toolButton4.setOnClickListener(this);
        toolButton5.setOnClickListener(this);
        toolButton6.setOnClickListener(this);
        toolButton7.setOnClickListener(this);
        toolButton8.setOnClickListener(this);

        // 变焦显示
        preScale = 1.0F;
        curScale = 1.0F;
        scaleDetector = new ScaleGestureDetector(MyApp.appContext, new ScaleListener());
        gestureDetector = new GestureDetector(MyApp.appContext, new GestureDetector.SimpleOnGestureListener() {
            // Double-tap asks the presenter for autofocus on a pool thread.
            public boolean onDoubleTap(MotionEvent ev) {
                // Local copy, so the queued call does not read the field after onDestroyView has cleared it.
                final CCTVPresenter presenter = CctvLiveFragment2.this.presenter;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        presenter.autoFocus(device.getAddress());
                    }
                });
                return super.onDoubleTap(ev);
            }

            // The menu opens only while video plays and no recording runs, so a second recording
            // cannot be started from it.
            public void onLongPress(MotionEvent ev) {
                if (!isRecording && isPlaying) {
                    showPopupMenu(surfaceView, true, CctvLiveFragment2.this);
                }
            }
        });

        // Every touch goes to both detectors. Returning true keeps the whole gesture stream, which
        // long press and double tap need.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scaleDetector.onTouchEvent(motionEvent);
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        recordStopView.setOnClickListener(new RecordStopClickListener());

        // A manual start resets the count, giving the next live disconnect a fresh budget of three
        // automatic reconnects.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //手动点击播放按钮计数清空
                reconnectCount = 0;
                //开启视屏播放
                activity.startPlayback();
            }
        });
    }

    /**
     * Must be called before onCreateView, because initViews hands the surface to the panel only if
     * one is set.
     */
    public void setSlidingPanel(SlidingPanel slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * In landscape the video fills the height and the events view is hidden. In portrait the
     * height is width × 3 / 4, so a 1080 px wide screen gives 810 px (4:3), and the events view is
     * made visible even on tablets.
     */
    public void applyOrientation(final Configuration newConfig) {
        Logger.d(TAG, "本地sdk 横竖屏切换 = " + newConfig.orientation);
        Logger.d(TAG, "mSurfaceVi height = " + surfaceView.getLayoutParams().height + "width" + " = " + surfaceView.getLayoutParams().width);
        //当前为横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            eventsView.setVisibility(View.GONE);
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(videoParams);
        }
        //当前为竖屏
        else {
            eventsView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            videoParams.height = (ScreenUtil.getScreenWidth(MyApp.appContext) * 3 / 4);
            surfaceView.setLayoutParams(videoParams);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * dev_id, serial and up go straight to presenter.play. The stream type is read from
     * streamIndex when the task runs, not when it is queued. The presenter is checked inside the
     * task because onDestroyView may clear it first. The wake lock and hidden play button take
     * effect at once, before any result arrives.
     */
    public void startSdkLive(final String dev_id, final String serial, final boolean up) {
        Logger.d(TAG, "本地设备 = " + device.toString());
        isConnecting = true;
        ThreadPoolManager.getInstance().getDeviceExecutor(device.getDev_id()).execute(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) {
                    Logger.d(TAG, "走了startSdkLive但是mParent == null");
                    return;
                }
                presenter.play(device, channel,
                        ((CCTVSDKStreamTypeBean) streamTypes.get(streamIndex)).getStreamType(),
                        surfaceView.getHolder().getSurface(), dev_id, serial, up);
            }
        });
        acquireWakeLock();
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play button is shown exactly when no stream is playing. A device popup left open
        // from before is closed.
        if (!isPlaying) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
        if (devicePopup != null && devicePopup.isShowing()) {
            devicePopup.dismiss();
        }

    }


    /**
     * The application context is taken on the main thread, because getActivity may return null by
     * the time the worker runs. The SDK recording is stopped first and recordPath is then
     * registered with the gallery. A result of -1 shows a warning and leaves isRecording as it
     * was.
     */
    public void stopRecording() {
        Context context = getActivity();
        final Context applicationContext = (context != null) ? context.getApplicationContext() : context;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CCTVSDKJni.getInstance().stopRec(getSdkHandle());
                final int res = FileUtils2.addImageToGallery(applicationContext, recordPath);
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (res == -1) {
                            ToastUtils.showToast(activity.getString(R.string.text_video_one_minute));
                            return;
                        }
                        isRecording = false;
                        ToastUtils.showToast("path:welcome" + File.separator + "CCTV_video");
                    }
                });
            }
        });
    }

    @Override
    public void onValueSet(int value) {
        Logger.d(TAG, "sdk停止播放成功");
        isPlaying =  false;
        isStopping = false;
        playButton.setVisibility(View.VISIBLE);
        final int handle = getSdkHandle();
        ThreadPoolManager.getInstance().getDeviceExecutor(device.getDev_id()).execute(new Runnable() {
            @Override
            public void run() {
                CCTVSDKJni.getInstance().closePTZ(handle);
            }
        });
        reconnectFromLive();
    }

    @Override
    public List<IResolution> getResolutions() {
        // Returns the list itself, not a copy, so callers see the same entries as streamTypes.
        return streamTypes;
    }


    @Override
    public void onNameError(String value) {
        // Puts the events view into its no-alarm state (status 0).
        eventsView.setStatus(0);
    }

    @Override
    public void onIntSet(int value) {
        reconnectPending = false;
        isPlaying = true;
        isConnecting = false;
        Logger.d(TAG, "sdk播放成功  " + value);
    }

    @Override
    public void selectResolution(final int index) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CCTVSDKStreamTypeBean sdkStreamTypeBean = (CCTVSDKStreamTypeBean) streamTypes.get(index);
                int streamType = sdkStreamTypeBean.getStreamType();
                int streamId = CCTVSDKJni.getInstance().setMdChgStream(getSdkHandle(), streamType);
                Logger.d(TAG, "setMdChgStream streamId " + streamId + " streamType:" + streamType);
                if (streamId >= 0) {
                    streamIndex = index;
                } else {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getString(R.string.str_set_failed));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSettingError(String errorMessage) {
        Logger.d(TAG, "sdk播放失败 : " + errorMessage);
        ToastUtils.showToast(errorMessage);
        isPlaying = false;
        isConnecting = false;
        releaseWakeLock();
        playButton.setVisibility(View.VISIBLE);
        reconnectFromLive();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(getActivity() instanceof Supplier)) {
            throw new IllegalStateException("Please implements IGetPresenter");
        }
        activity = (GWCCTVSDKSurveillanceActivity) getActivity();
        presenter = activity.get();

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
        if (devicePopup != null && devicePopup.isShowing()) {
            devicePopup.dismiss();
            showPopupMenu(surfaceView, true, this);
        }
        if (eventPopup != null && eventPopup.isShowing()) {
            eventPopup.dismiss();
            eventPopup = ResolutionPopup.showResolutionPopup(getActivity(), contentView, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cctv_fragment_live, container, false);
        // Removed again in onDestroyView.
        instances.add(this);
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        initViews(rootView);
        setupListeners();
        Bundle args = getArguments();
        device = args.getParcelable("device");
        channel = args.getInt("channel");
        initStreamTypes();
        // Index 1 is the SD entry, so playback starts in SD.
        streamIndex = 1;
        refreshAlarmCount(device.getDev_id(), device.getAddress());
        timerHandler = new RecordTimerHandler(this);
        applyOrientation(getResources().getConfiguration());
        // Unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        disconnectCallback = new DisconnectListener();
        // The SDK holds a single disconnect callback. The fragment created last receives
        // disconnects, and onDestroyView clears the callback for everyone.
        CCTVSDKJni.getInstance().setDisconnectCallback(disconnectCallback);
        return rootView;
    }

    @Override
    public void onSettingValue(int value) {
        if (value > 0) {
            if (eventsHidden) {
                eventsView.setVisibility(View.VISIBLE);
            }
            Logger.d(TAG, "sdkGetAlarmList retrun " + value);
            int status = 1;
            eventsView.setStatus(status);
            eventsView.setAlarmText(value);
        } else {
            if (eventsHidden) {
                eventsView.setVisibility(View.GONE);
            }
            Logger.d(TAG, "sdkGetAlarmList return null");
            int status = 0;
            eventsView.setStatus(status);
        }
    }

    @Override
    public String getResolutionLabel() {
        // Returns null when streamIndex falls outside the list.
        if (streamIndex >= 0 && streamIndex < streamTypes.size()) {
            return streamTypes.get(streamIndex).getDisplayName();
        }else {
            return null;
        }
    }


    /**
     * Delivered on the main thread. It reloads the alarm count for this fragment's device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSurveillanceGetAlarmCountEvent(RefreshAlarmCountEvent event) {
        Logger.d(TAG, "onRefreshSurveillanceGetAlarmCountEvent");
        refreshAlarmCount(device.getDev_id(), device.getAddress());
    }


    /**
     * The window starts at the stored read time for this channel, then at the record stored under
     * channel -1, and otherwise one month before now. For example, with no record, a request now
     * covers now minus one month to now. endTime is formatted before the Calendar is moved back,
     * so it stays at the current time. The lookup and the presenter call run on a pool thread.
     */
    private void refreshAlarmCount(final String dev_id, final String serial) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CCTVAlarmReadTimeDAO dbHelper = new CCTVAlarmReadTimeDAO();
                CCTVAlarmReadTimeEntity alarmReadTimeEntity = dbHelper.get(dev_id, channel);
                if (alarmReadTimeEntity == null) {
                    alarmReadTimeEntity = dbHelper.get(dev_id, -1);
                }
                Calendar instance = Calendar.getInstance();
                final String endTime = CommonUtils.formatTimestampDateTime(instance.getTimeInMillis());
                String t = null;
                if (alarmReadTimeEntity != null) {
                    Logger.d(TAG, "alarmReadTimeEntity!=null");
                    t = alarmReadTimeEntity.getReadTime();
                    Logger.d(TAG, "" + t);
                } else {
                    instance.add(Calendar.MONTH, -1);
                    t = CommonUtils.formatTimestampDateTime(instance.getTimeInMillis());
                    Logger.d(TAG, "alarmReadTimeEntity==null");
                    Logger.d(TAG, "" + t);
                }
                final String time = t;
                if (presenter == null) {
                    Logger.e(TAG, "getAlarmCount parent is null");
                    return;
                }
                presenter.getAlarmCount(dev_id, serial, channel, time, endTime);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The stop is queued with a local copy because the field is set to null further down,
        // before the task may run.
        if (presenter != null) {
            final CCTVPresenter presenter = this.presenter;
            ThreadPoolManager.getInstance().getDeviceExecutor(device.getDev_id()).execute(new Runnable() {
                @Override
                public void run() {
                    presenter.stop(device.getAddress());
                }
            });
        }
        if (instances != null) {
            instances.remove(this);
        }
        if (timerHandler != null) {
            // Clears every pending timer message, so no tick can touch the view after it is gone.
            timerHandler.removeCallbacksAndMessages(null);
        }
        timerHandler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        if (presenter != null) {
            presenter = null;
        }
        CCTVSDKJni.getInstance().setDisconnectCallback(null);
        if (disconnectCallback != null) {
            disconnectCallback = null;
        }
    }

    /**
     * Alarms arrived for this device: the events view shows that there are events, on tablets
     * too, where it is otherwise hidden.
     */
    public void notifyAlarms() {
        // eventsView is null only before onCreateView has run.
        if (eventsView == null) {
            return;
        }
        if (eventsHidden) {
            eventsView.setVisibility(View.VISIBLE);
        }
        eventsView.setStatus(1);
    }

    public void hideEventsView() {
        Logger.d(TAG, "hide EventView Gone");
        if (eventsView != null) {
            eventsView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the SDK connection id by device address and returns 0 when no connection is cached.
     * 0 is then passed on to the SDK calls as it is.
     */
    private int getSdkHandle() {
        Logger.d(TAG, "本地设备 = " + device.getAddress());
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(device.getAddress());
        Logger.d(TAG, "本地设备handle = " + handle);
        if (handle != null) {
            return handle;
        }
        return 0;
    }


    private void initViews(View rootView) {
        surfaceView = (SurfaceView) rootView.findViewById(R.id.surface);
        // The surface becomes the sliding panel's touch view only if setSlidingPanel ran earlier.
        if (slidingPanel != null) {
            slidingPanel.setSlidingPanelTouchView(surfaceView);
        }
        toolButton1 = (Button) rootView.findViewById(R.id.tool_button1);
        toolButton2 = (Button) rootView.findViewById(R.id.tool_button2);
        toolButton3 = (Button) rootView.findViewById(R.id.tool_button3);
        Button spareButton = (Button) rootView.findViewById(R.id.tool_button_spare);
        toolButton4 = (Button) rootView.findViewById(R.id.tool_button4);
        toolButton5 = (Button) rootView.findViewById(R.id.tool_button5);
        toolButton6 = (Button) rootView.findViewById(R.id.tool_button6);
        toolButton7 = (Button) rootView.findViewById(R.id.tool_button7);
        toolButton8 = (Button) rootView.findViewById(R.id.tool_button8);
        playButton = (ImageView) rootView.findViewById(R.id.surface_play);
        timerText = (TextView) rootView.findViewById(R.id.time);
        timerText.setVisibility(View.GONE);
        recordStopView = (ImageView) rootView.findViewById(R.id.record_stop);
        recordStopView.setVisibility(View.GONE);
        eventsView = (EventsView) rootView.findViewById(R.id.events);
        // On phones a tap on the events view calls the activity's LifecycleListener.onClosed, so
        // the activity must implement it. On tablets the view has no click handler and starts
        // GONE.
        eventsHidden = ActivityUtil.isTablet(getActivity());
        if (!eventsHidden) {
            eventsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LifecycleListener) getActivity()).onClosed();
                }
            });
        }
        eventsView.setVisibility(eventsHidden ? View.GONE : View.VISIBLE);
        contentView = rootView.findViewById(R.id.content);
    }

    /**
     * Index 0 is HD with stream type 1 and index 1 is SD with stream type 2. selectResolution and
     * startSdkLive rely on these positions through streamIndex.
     */
    private void initStreamTypes() {
        streamTypes = new ArrayList<>();
        CCTVSDKStreamTypeBean streamTypeBean = new CCTVSDKStreamTypeBean();
        streamTypeBean.setStreamType(1);
        streamTypeBean.setName(activity.getResources().getString(R.string.label_hd));
        CCTVSDKStreamTypeBean streamTypeBean2 = new CCTVSDKStreamTypeBean();
        streamTypeBean2.setStreamType(2);
        streamTypeBean2.setName(activity.getResources().getString(R.string.label_sd));
        streamTypes.add(streamTypeBean);
        streamTypes.add(streamTypeBean2);

    }


    /**
     * The file name is the current time to the second, for example 20240131_142500.jpg, in the
     * CCTV_image folder. The SDK snapshot runs on a pool thread, and a 0 result adds the file to
     * the gallery. A non-zero result shows a capture warning on the main thread.
     */
    public void captureImage() {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String fileName = formatter.format(new Date());
        File dir = new File(FileUtils2.getExternalWelcomeDir(MyApp.appContext), "CCTV_image");
        dir.mkdirs();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String path = dir.getPath() + File.separator + fileName + ".jpg";
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final int res = CCTVSDKJni.getInstance().setMdCapture(getSdkHandle(), path);
                if (res == 0) {
                    final int addImageToGallery = FileUtils2.addImageToGallery(getActivity(), path);
                    if (addImageToGallery == -1) {
                        ToastUtils.showToast(getString(R.string.text_video_one_minute));
                    } else {
                        final String str = "welcome" + File.separator + "CCTV_image" + File.separator + fileName + ".jpg";
                        final String string = MyApp.appContext.getResources().getString(R.string.path_arg, str);
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(string);
                            }
                        });
                    }
                } else {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(R.string.warning_capture_one_minute);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on a pool thread from the popup. recordPath holds only the CCTV_video folder, and the
     * SDK writes the file inside it. The caller treats a return of 0 as success.
     */
    public int startRecording() {
        File dir = new File(FileUtils2.getExternalWelcomeDir(MyApp.appContext) + File.separator + "CCTV_video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recordPath = dir.getPath();
        Logger.d(TAG, "record file to path " + recordPath);
        return CCTVSDKJni.getInstance().devRecord(getSdkHandle(), recordPath);
    }

    @Override
    public boolean onVideoTouch(MotionEvent event) {
        return false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        public boolean onScale(ScaleGestureDetector detector) {
            // curScale and preScale are only logged, since the zoom command depends on the factor
            // of this one event.
            curScale = preScale * detector.getScaleFactor();
            Logger.d(TAG, "onScale curScale:" + curScale + " getScaleFactor:" + detector.getScaleFactor() + " preScale:" + preScale);
            Logger.d(TAG, "onScale true");
            preScale = curScale;
            // Only the first onScale of a pinch picks a direction and sends one zoom command,
            // because scaleState then leaves 3. A factor of 1.05 sets 1 and calls zoomIn once, and
            // the rest of the pinch sends nothing. A factor of exactly 1.0 keeps 3, so the next
            // event decides and the queued task does nothing.
            if (scaleState == 3) {
                if (detector.getScaleFactor() > 1.0) {
                    scaleState = 1;
                } else if (detector.getScaleFactor() < 1.0) {
                    scaleState = 0;
                }
                final int state = scaleState;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (state == 1) {
                            presenter.zoomIn(device.getAddress());
                        } else if (state == 0) {
                            presenter.zoomOut(device.getAddress());
                        }
                    }
                });
            }

            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaleState = 3;
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            // The end of a pinch resets the direction and stops the PTZ movement started by the
            // zoom command.
            super.onScaleEnd(detector);
            Logger.d(TAG, "onScaleEnd  curScale:" + curScale + " preScale:" + preScale);
            scaleState = 3;
            Logger.d(TAG, "mParent = " + presenter + "mDevice = " + device);
            if (presenter != null) {
                final CCTVPresenter presenter = CctvLiveFragment2.this.presenter;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        presenter.stopPtz(device.getAddress());
                    }
                });
            }
        }
    }

    /**
     * Static, with a weak reference, so a pending tick does not keep a destroyed fragment alive.
     * It runs on the looper of the thread that created it, which is the main thread in
     * onCreateView.
     */
    static class RecordTimerHandler extends Handler {

        WeakReference<CctvLiveFragment2> fragmentRef;


        public RecordTimerHandler(CctvLiveFragment2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CctvLiveFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 291) {
                Bundle data = msg.getData();
                long second = data.getLong("second");
                // Shows minutes and seconds, for example 75 as 01:15. Minutes are not capped, so
                // 3600 shows 60:00. Each tick queues the next one, and only resetRecordTimer or
                // onDestroyView ends the chain.
                fragment.timerText.setText(String.format("%02d:%02d", second / 60, second % 60));
                Message timerMessage = obtainMessage(291);
                Bundle bundle = new Bundle();
                bundle.putLong("second", second + 1);
                timerMessage.setData(bundle);
                sendMessageDelayed(timerMessage, 1000);
            }
        }
    }

    /**
     * A handle below 1000 shows a network error dialog. Otherwise the callback matters only while
     * playing. A reason containing "live" stops any recording, sets reconnectPending and calls
     * stopLive, and the stop result then leads to reconnectFromLive. Any other reason runs onPause
     * and onResume to stop the stream and show the play button. UI work is posted to the main
     * executor.
     */
    private class DisconnectListener implements ISDKDisconnectCallback {
        @Override
        public void onDisconnect(final int handle, final String reason) {
            Logger.d(TAG, "onDisconnect obj:" + reason + " --- handle:" + handle);
            // Disconnects that arrive once this fragment is no longer added are ignored.
            if (!isAdded()) {
                return;
            }
            Logger.d(TAG, "onDisconnect fragment isAdded");
            if (handle < 1000) {
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showMessage(getActivity(), MyApp.appContext.getResources().getString(R.string.text_network_error), R.string.close, null);
                    }
                });
            } else {
                Logger.d(TAG, "onDisconnect isSDKPlaying:" + isPlaying);
                if (!isPlaying) {
                    return;
                }
                if (!TextUtils.isEmpty(reason) && reason.contains("live")) {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onDisconnect isSdkStopping:" + isStopping);
                            // A stopLive from an earlier live disconnect is still pending, so this
                            // one adds nothing.
                            if (isStopping) {
                                return;
                            }
                            Logger.d(TAG, "视频断开");
                            if (isRecording) {
                                stopRecording();
                                resetRecordTimer();
                                Logger.d(TAG, "停止录像");
                                ToastUtils.showToast(getActivity().getString(R.string.warning_recording));
                            }
                            // Set before stopLive, so the stop callback that follows sees it and
                            // reconnects.
                            reconnectPending = true;
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Set before stopLive, so a live disconnect arriving meanwhile
                                    // is skipped.
                                    isStopping = true;
                                    presenter.stopLive(device);
                                }
                            });
                        }
                    });
                } else {
                    Logger.d(TAG, "视频断开 -- > 显示播放按钮");
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Calling these directly reuses their stop and play-button logic
                            // without a lifecycle change.
                            onPause();
                            onResume();
                        }
                    });
                }
            }
        }
    }

    private class RecordStopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is cleared first, so the long-press menu can open again right away while
            // the SDK stop runs in the background.
            isRecording = false;
            stopRecording();
            resetRecordTimer();
        }
    }

}
