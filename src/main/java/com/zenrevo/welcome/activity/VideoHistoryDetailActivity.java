/*
 * Plays one entry from a list of video-history records passed in the launching intent. A
 * CCTVSDKRecordBean is played through CctvPlayer from a map of handle, channel and time range, and
 * a CCTVRemotePlayRecordBean is streamed over RTMPS through the ijk-backed JZMediaIjk. The
 * lifecycle hooks run in order: initPreContent reads the extras, initViews binds views and
 * registers with EventBus, initData installs the media interface and data source, and
 * initListeners wires back, completion and replay. Seek, replay and stop for remote records are
 * sent as RPC requests over xmppBinder on a thread-pool thread. A replay answer comes back as a
 * CctvRemotePlayRecordResult event on the main thread and rebuilds the source. startTime and
 * endTime are shared by updateTimeRange, the data source and seekPlayback.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.demo.JZMediaIjk;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseSurveillantActivity;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVRemotePlayRecordBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.cctv.bean.IVideoHistory;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.CctvPlayer;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.MyJzvdStd;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.result.CctvRemotePlayRecordResult;
import com.zenrevo.welcome.xmpp.result.CctvStopPlayRecordHolder;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoHistoryDetailActivity extends BaseSurveillantActivity {
    /**
     * The Jzvd-based view that every data source, seek completion and error is routed to.
     */
    private MyJzvdStd player;
    /**
     * Comes from the "type" extra with default 0; initData installs CctvPlayer for 1 and
     * JZMediaIjk for 2, and installs no media interface for any other value.
     */
    private int type;
    private int channel;
    /**
     * Only used as the "handle" entry of the local record's data-source map.
     */
    private int handle;
    /**
     * Read from the "video" extra. Every lookup uses index position, so position must be in range,
     * and the element's class decides local versus remote handling in initData, the completion and
     * replay listeners, and onStop.
     */
    private List<IVideoHistory> videoHistories;
    /**
     * Supplies the uuid, serial number and jid sent with every RPC.
     */
    private CCTVRemoteDeviceEntity device;
    private int position;
    /**
     * Default shared preferences; only "own_portal_uuid" is read from it, with "0" as the
     * fallback.
     */
    private SharedPreferences preferences;
    /**
     * Shown when a seek starts and dismissed by whichever seek path finishes first.
     */
    private KProgressHUD loadingDialog;
    private ImageView backView;
    private OrientationEventListener orientationListener;

    /**
     * Assigned only when type is 2; the remote branch of initData registers its seek listener on
     * it.
     */
    private JZMediaIjk mediaInterface;

    // 播放状态枚举
    enum PlayState {
        PLAY_RESTART,//重播
        PLAY_COMPLETED,//播放完成
    }

    /**
     * Set to PLAY_COMPLETED by the completion listener and to PLAY_RESTART by the replay listener.
     */
    private PlayState playState;

    /**
     * Range of the current remote record, filled by updateTimeRange. seekPlayback turns a
     * millisecond progress into startTime + progress / 1000, so startTime 1000 with progress 2500
     * asks for 1002, because integer division drops the half second.
     */
    private long startTime = 0L;
    private long endTime;

    @Override
    protected int getLayoutId() {
        return R.layout.xm_video_history_detail_activity_full_layout;
    }

    @Override
    protected void initPreContent() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            channel = intent.getIntExtra("channel", 1);
            handle = intent.getIntExtra("handle", 0);
            videoHistories = intent.getParcelableArrayListExtra("video");
            position = intent.getIntExtra("pos", 0);
            device = (CCTVRemoteDeviceEntity)intent.getParcelableExtra("device");
            ActivityUtil.isTablet(context);
        }
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.iv_back_first);
        player = findViewById(R.id.jz_video);
        adjustLayoutForOrientation(getResources().getConfiguration());
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
        EventBus.getDefault().register(this);
        loadingDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.loading));

        initOrientationListener();
    }

    @Override
    protected void initData() {
        Logger.l(TAG, "initData");
        // The media interface is set statically on Jzvd before any data source is attached to the
        // player below.
        if (type == 1) {
            Jzvd.setMediaInterface(new CctvPlayer());
            player.setRemote(false);
        } else if (type == 2) {
            player.setRemote(true);
            // The native ijk libraries must be loaded before JZMediaIjk is created and handed to Jzvd.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            mediaInterface = new JZMediaIjk();
            Jzvd.setMediaInterface(mediaInterface);
        }


        // The element's concrete class picks the branch; an element of neither class gets a media
        // interface but no data source.
        IVideoHistory iVideoHistory = videoHistories.get(position);
        if (iVideoHistory instanceof CCTVSDKRecordBean) {
            CCTVSDKRecordBean cctvRecordBean = (CCTVSDKRecordBean)iVideoHistory;
            String s_time = cctvRecordBean.getS_time();
            // A LinkedHashMap keeps the entries in insertion order (handle, channel, startDate,
            // endDate), and the map is passed as the source's URL with the start time as its
            // title.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("handle", handle);
            map.put("channel", channel);
            map.put("startDate", cctvRecordBean.getS_time());
            map.put("endDate", cctvRecordBean.getE_time());
            JZDataSource jzDataSource = new JZDataSource(map, s_time);

            player.setUp(jzDataSource, 0);

            // Local records use video type 2, while updateTimeRange sets 1 for recording files and
            // 0 for direct streams.
            player.setmVideoType(2);

            Logger.l(TAG, "本地播放录像时间= "+ cctvRecordBean.getS_time()+"end ="+cctvRecordBean.getE_time());
            // commit() writes synchronously, so "isLocal" is stored before playback begins; the
            // remote branch stores false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isLocal", true).commit();

        } else if (iVideoHistory instanceof CCTVRemotePlayRecordBean) {
            CCTVRemotePlayRecordBean cctvRemotePlayRecordBean = (CCTVRemotePlayRecordBean)iVideoHistory;

            // Must run before the urlsMap entries below, because it is what fills startTime and
            // endTime for this record.
            updateTimeRange(cctvRemotePlayRecordBean);

            String playUrl = buildPlayUrl(cctvRemotePlayRecordBean);

            // The record's start is formatted as a date-time string and used as the data source's
            // title.
            String startTimestamp = CommonUtils.formatTimestampSecondsDateTime(cctvRemotePlayRecordBean.getStart());

            // 创建数据源并设置视频的开始时间
            JZDataSource jzDataSource = new JZDataSource(playUrl, startTimestamp);
            // The range is added to urlsMap next to the URL so the player can read the record's
            // bounds.
            jzDataSource.urlsMap.put("startTime",startTime);
            jzDataSource.urlsMap.put("endTime",endTime);
            player.setUp(jzDataSource, 0);

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isLocal", false).commit();

            //设置拖动接口
            mediaInterface.setSeekListener(new JZMediaIjk.SeekListener() {
                @Override
                public void seekTo(long position) {
                    Logger.l(TAG, " " + mediaInterface.isPlaying());
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // The loading dialog is shown before this check. The RPC callbacks dismiss it
                    // on the success path, and the failure path dismisses it here.
                    if (mediaInterface.isPlaying()) {
                        seekPlayback(position, "" + cctvRemotePlayRecordBean.getStreamtype(), ""+cctvRemotePlayRecordBean.getRecordingId());
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast("录像跳转失败");
                    }
                }
            }, channel);
        }

    }


    /**
     * The recordings branch is checked first, so a record with both recordings and a stream plays
     * the recording file. This matches the precedence in updateTimeRange. Returns an
     * empty string when the bean is null or has neither.
     */
    private String buildPlayUrl(CCTVRemotePlayRecordBean cctvRemotePlayRecordBean) {
        if (cctvRemotePlayRecordBean != null && cctvRemotePlayRecordBean.getRecordings() != null && cctvRemotePlayRecordBean.getRecordings().getRecordingFiles() != null
                && cctvRemotePlayRecordBean.getRecordings().getRecordingFiles().size() > 0) {

            String playUrl = "rtmps://" + cctvRemotePlayRecordBean.getRecordings().getStream().getHost() + ":"
                    + cctvRemotePlayRecordBean.getRecordings().getStream().getPort() + "/"
                    + cctvRemotePlayRecordBean.getRecordings().getApplication() + "?"
                    + cctvRemotePlayRecordBean.getToken() + "/mp4:azure/" +
                    cctvRemotePlayRecordBean.getRecordings().getRecordingFiles().get(0).getFileName();

            // 日志中隐藏令牌
            Logger.l(TAG, "云端获取 视频最终请求地址:"
                    + playUrl.replace("?" + cctvRemotePlayRecordBean.getToken() + "/", "?***/"));
            return playUrl;
        }

        if (cctvRemotePlayRecordBean != null && cctvRemotePlayRecordBean.getStream() != null) {


            String playUrl = "rtmps://" + cctvRemotePlayRecordBean.getStream().getHost() + ":"
                    + cctvRemotePlayRecordBean.getStream().getPort() + "/"
                    + cctvRemotePlayRecordBean.getStream().getApplication() + "?"
                    + cctvRemotePlayRecordBean.getToken() + "/"
                    + cctvRemotePlayRecordBean.getStream().getName();

            // 日志中隐藏令牌
            Logger.l(TAG, "设备直接推流 视频最终请求地址:"
                    + playUrl.replace("?" + cctvRemotePlayRecordBean.getToken() + "/", "?***/"));
            return playUrl;
        }
        return "";
    }

    /**
     * The response callback is empty and an exception resets the player. In this class, playback
     * restarts only in onReceiveReqViewRecordEvent.
     */
    private void replayRecord(CCTVRemotePlayRecordBean cctvRemotePlayRecordBean) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so device and preferences must already be set; the
                // record's stream type, recording id, start and end all go as strings.
                RpcRequestBuilder.replayRecord(xmppBinder, device.getDevices_uuid(), device.getSerialno(),
                        String.valueOf(channel), "" + cctvRemotePlayRecordBean.getStreamtype(), "" + cctvRemotePlayRecordBean.getRecordingId(), "" + cctvRemotePlayRecordBean.getStart(), "" + cctvRemotePlayRecordBean.getEnd(),
                        device.getJid(), preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String responseXML) {
                            }

                            @Override
                            public void onException(Exception e) {
                                // After destruction the callback returns early so no player call
                                // is made on a torn-down activity.
                                if (destroyed) {
                                    return;
                                }
                                player.onError();
                                e.printStackTrace();
                            }
                        });
            }
        });
    }

    @Override
    protected void initListeners() {
        // The title bar's back icon closes the activity directly and skips the Jzvd.backPress()
        // check in onBackPressed.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On completion the seek flag is cleared first, so the next playback is not treated as a
        // seek. Remote records then send a stop request, and local records do nothing further.
        player.setOnPlayComplete(new MyJzvdStd.OnPlayCompleteListener() {
            @Override
            public void onPlayComplete() {
                Logger.l(TAG, "视频录像播放完成..");
                player.setIsSeekto(false);

                playState = PlayState.PLAY_COMPLETED;

                IVideoHistory iVideoHistory = videoHistories.get(position);
                if (iVideoHistory instanceof CCTVRemotePlayRecordBean) {
                    CCTVRemotePlayRecordBean cctvRemotePlayRecordBean = (CCTVRemotePlayRecordBean)iVideoHistory;
                    stopRecord(cctvRemotePlayRecordBean);
                }
            }
        });
        // Only remote records send a replay request; the new source arrives later through
        // onReceiveReqViewRecordEvent.
        player.setReplayListener(new Jzvd.ReplayListener() {
            @Override
            public void onReplay() {
                playState = PlayState.PLAY_RESTART;
                IVideoHistory iVideoHistory = videoHistories.get(position);
                if (iVideoHistory instanceof CCTVRemotePlayRecordBean) {
                    CCTVRemotePlayRecordBean cctvRemotePlayRecordBean = (CCTVRemotePlayRecordBean)iVideoHistory;
                    replayRecord(cctvRemotePlayRecordBean);
                }
            }
        });
    }

    /**
     * Sends no request when xmppBinder is null. Otherwise the stop RPC runs on a pool thread, and
     * a failure puts the player into its error state unless the activity is destroyed. Called both
     * on completion and from onStop.
     */
    private void stopRecord(CCTVRemotePlayRecordBean cctvRemotePlayRecordBean) {
        Logger.l(TAG, "停止录像..." + cctvRemotePlayRecordBean.toString());
        if (xmppBinder == null) {
            Logger.l(TAG, "mXMPPService is null ");
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 异步通知停止录像
                RpcRequestBuilder.stopRecord(xmppBinder, device.getDevices_uuid(), device.getSerialno(),
                        String.valueOf(channel), String.valueOf(cctvRemotePlayRecordBean.getStreamtype()), String.valueOf(cctvRemotePlayRecordBean.getRecordingId()), String.valueOf(cctvRemotePlayRecordBean.getStart()), String.valueOf(cctvRemotePlayRecordBean.getEnd()),
                        device.getJid(), preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String responseXML) {
                                Logger.l(TAG, "录像记录= " + responseXML);
                            }

                            @Override
                            public void onException(Exception e) {
                                if (destroyed) {
                                    return;
                                }
                                player.onError();
                            }
                        });
            }
        });
    }

    /**
     * At most one branch runs. When a record has both recordings and a stream, the recordings
     * branch wins, matching buildPlayUrl. If neither branch runs,
     * startTime and endTime keep their previous values, which are 0 before any record is loaded.
     */
    private void updateTimeRange(CCTVRemotePlayRecordBean cctvRemotePlayRecordBean) {

        if (cctvRemotePlayRecordBean != null && cctvRemotePlayRecordBean.getRecordings() != null && cctvRemotePlayRecordBean.getRecordings().getRecordingFiles() != null
                && cctvRemotePlayRecordBean.getRecordings().getRecordingFiles().size() > 0) {
            // Sorts the bean's own list in place by the file beans' natural order. buildPlayUrl
            // later reads index 0 of the same list.
            Collections.sort(cctvRemotePlayRecordBean.getRecordings().getRecordingFiles());
            player.setmVideoType(1);
            CCTVRemotePlayRecordBean.RecordingsBean.RecordingFilesBean recordingFilesBean = cctvRemotePlayRecordBean.getRecordings().getRecordingFiles().get(0);
            // Both ends are parsed from ISO strings to seconds; a file from 10:00:00 to 10:05:00
            // logs a length of 300.
            startTime = CommonUtils.parseIsoToSeconds(recordingFilesBean.getStartTime());
            endTime = CommonUtils.parseIsoToSeconds(recordingFilesBean.getEndTime());
            Logger.l(TAG, "原本的时间长度:  " + (endTime - startTime));
        } else if (cctvRemotePlayRecordBean != null && cctvRemotePlayRecordBean.getStream() != null) {
            player.setmVideoType(0);
            // Stream records copy the bean's start and end without conversion.
            startTime = cctvRemotePlayRecordBean.getStart();
            endTime = cctvRemotePlayRecordBean.getEnd();
        }
        Logger.l(TAG, "startTime = " + startTime);
        Logger.l(TAG, "endTime = " + endTime);
    }

    @Override
    protected void onXmppConnected() {
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the press is consumed here and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the layout rules whenever the configuration change reaches this activity
        // instead of recreating it.
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation(newConfig);
    }

    /**
     * Landscape hides the title bar and lets the player fill the height. Otherwise the height is
     * 3/4 of the screen width, multiplied first: width 1080 gives 3240 / 4 = 810. The cast needs
     * the player's parent to supply FrameLayout params.
     */
    public void adjustLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时隐藏标题栏并设置播放器的高度为占满
            findViewById(R.id.titleContainer).setVisibility(View.GONE);
            FrameLayout.LayoutParams relativeLayoutParams = (FrameLayout.LayoutParams)player.getLayoutParams();
            relativeLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            player.setLayoutParams(relativeLayoutParams);
        } else {
            // 竖屏时显示标题栏并设置播放器的高度为屏幕宽度的 3/4
            findViewById(R.id.titleContainer).setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams relativeLayoutParams = (FrameLayout.LayoutParams)player.getLayoutParams();
            int screenWidth = ScreenUtil.getScreenWidth(MyApp.appContext);
            relativeLayoutParams.height = 3 * screenWidth / 4;
            player.setLayoutParams(relativeLayoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.l(TAG, "onDestroy");
        orientationListener.disable();

        if (player != null) {
            player.reset();

            player.cancelProgressTimer();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Degrees are measured clockwise from upright. Above 350 always requests portrait, while below
     * 10 requests it only from landscape, because the parentheses attach the landscape check only
     * to the < 10 test. 81 to 99 and 261 to 279 request plain landscape only when not already
     * landscape. Example: 90 in portrait requests landscape, and 5 in portrait changes nothing.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation > 350 || (orientation < 10
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    // 设备竖直
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Logger.l(TAG, "走了  竖屏设置");
                } else if (orientation > 80 && orientation < 100
                        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    // 设备横置
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Logger.l(TAG, "走了  横屏设置");

                } else if (orientation > 260 && orientation < 280
                        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    // 设备横置
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Logger.l(TAG, "走了  横屏设置");

                }
            }
        };
        // The listener is enabled only when the device has a sensor that can report orientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.l(TAG, "走了  onStop()");
        // Remote records send a stop request and close the activity as soon as it is no longer
        // visible. Local records stay open. Jzvd.releaseAllVideos() runs in both cases.
        IVideoHistory iVideoHistory = videoHistories.get(position);
        if (iVideoHistory instanceof CCTVRemotePlayRecordBean) {
            CCTVRemotePlayRecordBean cctvRemotePlayRecordBean = (CCTVRemotePlayRecordBean)iVideoHistory;
            stopRecord(cctvRemotePlayRecordBean);
            Logger.l(TAG, "走了  onStop()-->finish()");
            finish();
        }

        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.l(TAG, "走了  onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveReqViewRecordEvent(CctvRemotePlayRecordResult cctvRemotePlayRecordResult) {
        Logger.l(TAG, "播放录像..");
        if (cctvRemotePlayRecordResult.result.getStatus() != 0) {
            String errorMsg = cctvRemotePlayRecordResult.result.getErrorMsg();
            String showMsg = TextUtils.isEmpty(errorMsg) ? "" : errorMsg;
            ToastUtils.showToast(showMsg);
            return;
        } else {
            Logger.l(TAG, "重播 = " + cctvRemotePlayRecordResult.result.getData());
            CCTVRemotePlayRecordBean cctvRemotePlayRecordBean = cctvRemotePlayRecordResult.result.getData();

            // The URL is built from the returned bean before updateTimeRange sorts its files, and
            // the range is then refreshed from the same bean.
            String playUrl = buildPlayUrl(cctvRemotePlayRecordBean);
            String startTimestamp = CommonUtils.formatTimestampSecondsDateTime(cctvRemotePlayRecordBean.getStart());

            // 创建数据源并设置视频的开始时间
            JZDataSource jzDataSource = new JZDataSource(playUrl, startTimestamp);
            Logger.l(TAG, "重播starttime = " +cctvRemotePlayRecordBean.getStart());
            updateTimeRange(cctvRemotePlayRecordBean);
            jzDataSource.urlsMap.put("startTime",startTime);
            jzDataSource.urlsMap.put("endTime", endTime);

            // Unlike initData, the new source is started explicitly, so the replay begins without
            // a tap.
            player.setUp(jzDataSource, 2);

            player.startVideo();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStopViewRecordEvent(CctvStopPlayRecordHolder cctvStopPlayRecordHolder) {
        Logger.l(TAG, "录像停止");
    }

    /**
     * progress is in milliseconds from the start of the record. The request carries the absolute
     * target, the record's range and its stream info. Success saves progress under "position",
     * marks the player as seeked and completes the seek. Failure completes the seek without
     * setting that flag. Both paths dismiss the dialog unless the activity is destroyed.
     */
    public void seekPlayback(final long progress, final String streamtype, final String streamId) {
        Logger.l(TAG,"拖动seekTo = "+progress);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RpcRequestBuilder.seekRecord(xmppBinder, device.getDevices_uuid(), device.getSerialno(), String.valueOf(channel),
                        String.valueOf(startTime+progress/1000), device.getJid(), preferences.getString("own_portal_uuid", "0"),
                        ""+startTime,""+endTime,streamtype, streamId,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String responseXML) {
                                if (destroyed) {
                                    return;
                                }
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // 保存拖动后的位置
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("position",progress).commit();
                                Logger.l(TAG,"currTime = "+ JZUtils.stringForTime(progress));
                                player.setIsSeekto(true);
                                player.onSeekComplete();
                                Logger.l(TAG, "拖动的应答 = " + responseXML);
                            }

                            @Override
                            public void onException(Exception e) {
                                if (destroyed) {
                                    return;
                                }
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                player.onSeekComplete();
                                Logger.l(TAG, "拖动失败");
                                e.printStackTrace();
                            }
                        }

                );
            }
        });

    }
}
