/*
 * Shows one CCTV camera's live video inside a pager page, using either a local SDK stream drawn on
 * a SurfaceView or a remote RTMPS stream played by IjkVideoView. A tap on the play button runs
 * startCctvActivity, which checks local, remote, discovery and unbound-local records in that
 * order, then plays locally, requests a remote stream over XMPP, sends an ACL bind, or opens a
 * login screen. Local playback goes through CCTVPresenter on an executor picked by the device's
 * dev_id and reports back through sdkCallback, while SDK disconnects arrive in DisconnectListener
 * and can trigger replays until retryCount reaches 3. Flags such as isPlayRemote, isSdkPlaying,
 * isSdkConnecting, isSdkStopping and isReConnectNVR are shared by these callbacks and by
 * stopLiveVideo, which onPause and page hiding both call. Remote requests need xmppService, which
 * is null until onXmppServiceConnected supplies it.
 */
package com.zenrevo.welcome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.GWCCTVSDKLoginActivity;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.ISDKDisconnectCallback;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVLiveStreamBean;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.presenter.CCTVPresenter;
import com.zenrevo.welcome.presenter.DeviceConnectPresenter;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.callback.CctvListener;
import com.zenrevo.welcome.callback.ConnectionListener2;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.ijkplayer.IjkVideoView;
import com.zenrevo.welcome.ijkplayer.PlayerMediaController;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.service.onvif.BaseVideoService;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.abb.PortalManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Also acts as the ConnectionListener2 handed to DeviceConnectPresenter in onCreate, so
 * onConnected, onDisconnected, onDeviceSelected and onDeviceError are where that presenter's
 * results land.
 */
public class CctvLiveFragment extends Fragment implements ConnectionListener2 {
    private static final String TAG = CctvLiveFragment.class.getSimpleName();
    /**
     * Serial number of the camera this page shows, set from outside through setCctvDeviceSerialNo
     * and used by restartPlayback each time the user taps play.
     */
    private String cctvDeviceSerialNo;

    /*
     * 绘图的SurfaceView
     */
    private SurfaceView surfaceView;
    /**
     * Created in onCreate with sdkCallback, so every local SDK play or stop result is delivered to
     * that listener.
     */
    private CCTVPresenter presenter;

    /*
     * 加载进度条
     */
    private KProgressHUD progressHud;
    /*
     * 点击播放按钮
     */
    private ImageView playButton;
    private View rootView;
    /**
     * Read once in onCreate from default preferences, falling back to "0", and sent with every
     * remote live-stream start and stop request.
     */
    private String ownPortalUuid;
    /**
     * True from onIntSet until stopLiveVideo, onValueSet or onSettingError clears it;
     * DisconnectListener ignores stream-level disconnects while it is false.
     */
    private boolean isSdkPlaying;
    private boolean isDestroyed = false;
    /**
     * Set just before presenter.stopLive in the disconnect path and cleared by onNameSet or
     * onValueSet, so a second "live" disconnect during that stop does not start another stop.
     */
    private boolean isSdkStopping;
    /**
     * True from playLocalVideo until onIntSet or onSettingError, which lets stopLiveVideo stop a
     * local stream that is still connecting.
     */
    private boolean isSdkConnecting;

    /* 是否是远程播放视频标志 */
    private boolean isPlayRemote;
    /* 远程播放控制器 */
    public PlayerMediaController mediaController;
    /* 重连机制--是否重连 */
    private boolean isReConnectNVR = false;
    /* 断开监听 */
    private DisconnectListener disconnectListener;
    /**
     * Set by requestLiveStream and cleared by stopLiveVideo; a live-stream response that arrives
     * after the page stopped finds it false and is dropped.
     */
    private boolean needPlay;
    /**
     * Mirrors setUserVisibleHint; player errors on a page that is not visible do not count toward
     * retries.
     */
    private boolean isUserVisible;

    /**
     * 远程直连
     */
    private IjkVideoView ijkVideoView;
    /**
     * Shared by the local reconnect path and the remote player error path, and reset to 0 only by
     * restartPlayback, so errors from both modes add up to the same limit.
     */
    private int retryCount;

    /**
     * 唤醒锁
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    /**
     * Null until onXmppServiceConnected runs; requestLiveStream and sendRemoteRequest check it and
     * give up instead of sending.
     */
    RoosterConnectionService.RoosterServiceApi xmppService;

    /**
     * Channel and stream ids sent with remote start and stop requests.
     */
    private String channelId = "1", streamId = "2";
    private SharedPreferences sharedPreferences;
    /**
     * Last serial number passed to startCctvActivity; the delayed runnable after a successful ACL
     * bind looks up the remote device by this value.
     */
    private String selectedSerialNo;
    /**
     * Created in onCreateView, so its runnables run on the thread that built the view.
     */
    private Handler handler;
    /**
     * Used only when a remote record matches an online local device, so the camera is reached over
     * the LAN with the remote record's credentials.
     */
    private DeviceConnectPresenter localAccessPresenter;
    /**
     * Remote record behind the current remote stream, needed later by stopLiveVideo to send the
     * matching stop request.
     */
    private CCTVRemoteDeviceEntity remoteDevice;
    /**
     * Device of the current or last local stream; stop, PTZ close, reconnect and onDestroy all act
     * on it.
     */
    private CCTVDevicesEntity localDevice;

    /**
     * Prefers local access: a local device whose uuid equals the remote serial number and that has
     * an address is connected through localAccessPresenter with the decrypted remote credentials;
     * otherwise the remote record is stored and a stream is requested over XMPP.
     */
    private void startRemoteCctvActivity(CCTVRemoteDeviceEntity device) {
        Logger.info(TAG, "startRemoteCCTVActivity device=" + device.getSerialno());
        CCTVDevicesEntity localDevice = CCTVDeviceManager.getInstance().findLocalDeviceByUuid(device.getSerialno());
        // A match with an empty address is not reachable locally, so it takes the remote branch.
        if (localDevice != null && !TextUtils.isEmpty(localDevice.getAddr())) {
            Logger.info(TAG, "match remote CCTV device to online local device, try to access locally");

            String userName = PortalManager.getInstance().decryptString(requireContext(), device.getUserName());
            String userPassword = PortalManager.getInstance().decryptString(requireContext(), device.getUserPassword());

            localAccessPresenter.connect(localDevice, true, userName, userPassword);
        } else {
            // Must be set before requestLiveStream, which returns with an error toast when
            // remoteDevice is null.
            this.remoteDevice = device;
            requestLiveStream();
        }
    }

    /**
     * Sends a stop-live-stream request for the given device through RpcRequestBuilder; without an
     * XMPP service it only logs and sends nothing.
     */
    private void sendRemoteRequest(String deviceUuid, String homeDongleUuid, String channelId, String streamId, String jid, ResponseCallback callback) {
        if (xmppService == null) {
            Logger.error(TAG, "XMPP service not ready");
            return;
        }

        RpcRequestBuilder.sendStopLiveStream(
                xmppService, deviceUuid, homeDongleUuid, channelId, streamId, jid, ownPortalUuid, callback
        );
    }

    /**
     * 停止播放视频源
     */
    private void stopLiveVideo() {
        Logger.info(TAG, "stopLiveVideo isPlayRemote=" + isPlayRemote + " mCCTVDeviceSerialNo:" + cctvDeviceSerialNo);
        // Runs for both modes before the branch, so the screen may sleep again and no loading
        // dialog is left on screen.
        releaseWakeLock();
        dismissLoadingDialog();

        if (isPlayRemote) {
            /*
             * 通知停止视频流
             */
            Logger.error(TAG, "stopLiveVideo remote=" + this.remoteDevice);
            // With no remote record the method returns here, before the player stops and needPlay
            // is cleared.
            if (this.remoteDevice == null) {
                return;
            }

            // The stop request is sent without waiting for its answer; both callbacks ignore the
            // result.
            sendRemoteRequest(remoteDevice.getDevUuid(), remoteDevice.getSerialno(), channelId, streamId, remoteDevice.getJid(), new ResponseCallback() {
                @Override
                public void onException(Exception exception) {

                }

                @Override
                public void onResponse(String response) {

                }
            });

            // Stopping the local player and clearing needPlay keeps a late live-stream response
            // from restarting playback.
            ijkVideoView.stopPlayback();
            needPlay = false;
        } else {
            Logger.error(TAG, "stopLiveVideo isSDKPlaying:" + isSdkPlaying + " isSDKPlayConnecting:" + isSdkConnecting);
            // A local stream that never started and is not connecting has nothing to stop.
            if (isSdkPlaying || isSdkConnecting) {
                if (localDevice != null) {
                    // The handle is looked up now on the calling thread and the runnable uses this
                    // copy.
                    final int finalHandleKey = getLocalDeviceHandle();
                    ThreadPoolManager.getInstance().getSingleThreadExecutorByName(localDevice.getDev_id()).execute(new Runnable() {
                        @Override
                        public void run() {
                            CCTVSDKJni.getInstance().closePTZ(finalHandleKey);
                            /* 停止播放 */
                            CCTVSDKJni.getInstance().setMdLiveStop(finalHandleKey);
                        }
                    });
                }
                // Cleared at once, before the queued close and stop calls run, so a later
                // disconnect callback sees the stream as stopped.
                isSdkPlaying = false;

            }
        }
    }

    /**
     * Exactly one surface is shown: the ijk player for remote streams, the SurfaceView for local
     * SDK streams.
     */
    private void setPlayerVisible(boolean visible) {
        ijkVideoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        surfaceView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the loading dialog, then asks the device at jid to bind this portal, sending the
     * decrypted friendly name and the stored own portal uuid; a successful bind leads to remote
     * playback of selectedSerialNo.
     */
    private void sendAclRequest(String jid) {
        Logger.info(TAG, "aclRequest " + jid);
        onConnected();
        // The friendly name is stored encrypted and decrypted before sending; the default is an
        // empty string.
        String encryptedFriendlyName = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("friendly_name", "");
        String friendlyName = PortalManager.getInstance().decryptString(requireContext(), encryptedFriendlyName);
        RpcRequestBuilder.sendAclBind(xmppService, jid, friendlyName, sharedPreferences.getString("own_portal_uuid", "0"),
                new ResponseCallback() {
                    @Override
                    public void onException(Exception exception) {
                        Logger.error(TAG, "aclRequest onException" + Log.getStackTraceString(exception));
                        // Callbacks can arrive after onDestroy; every UI step below is skipped
                        // then.
                        if (isDestroyed) {
                            return;
                        }
                        dismissLoadingDialog();
                        /* 显示 */
                        playButton.setVisibility(View.VISIBLE);
                        String message = ExceptionMessageUtil.getExceptionMessage(exception, getString(R.string.network_error));
                        // A "service-unavailable" text in the error message is shown as the
                        // device-busy string instead of the raw message.
                        if (message.contains("service-unavailable"))
                            message = getResources().getString(R.string.device_busy);
                        DialogHelper.showMessage(requireContext(), message, R.string.dialog_button_ok, null);
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.info(TAG, "aclRequest onResponse " + response);
                        if (isDestroyed) {
                            return;
                        }
                        // Starts at -1 so a reply that fails to parse or lacks "status" falls into
                        // the failure branch and shows the pairing alert.
                        Integer status = -1;
                        try {
                            status = new JSONObject(response).getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 0) {
                            /* 绑定 成功启动 */
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 1000 ms after the bind succeeds; an empty
                                    // selectedSerialNo or no remote record for it ends with the
                                    // offline toast and the play button shown again.
                                    if (TextUtils.isEmpty(selectedSerialNo)) {
                                        Logger.error(TAG, "error, selected device serialNo is empty");
                                        dismissLoadingDialog();
                                        ToastUtils.showToast(R.string.cctv_device_offline);
                                        playButton.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    // The remote record is looked up only now, after the bind,
                                    // then handed to startRemoteCctvActivity.
                                    CCTVRemoteDeviceEntity selectDevice = CCTVRemoteDeviceDao.getInstance()
                                            .getBySerialNo(selectedSerialNo);
                                    if (selectDevice == null) {
                                        Logger.error(TAG, "error, no remote device found");
                                        dismissLoadingDialog();
                                        ToastUtils.showToast(R.string.cctv_device_offline);
                                        playButton.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    startRemoteCctvActivity(selectDevice);
                                }
                            }, 1000);
                        } else {
                            // Any non-zero status, including -1 from a reply that did not parse,
                            // sends the user to pairing.
                            DialogHelper.showAlertWithButtons(requireContext(), R.string.title_alert, R.string.go_to_pairing_activity,
                                    R.string.dialog_button_ok, null);
                            playButton.setVisibility(View.VISIBLE);
                            dismissLoadingDialog();
                        }
                    }
                }
        );
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Installed on the CCTVSDKJni instance by setUserVisibleHint; UI work is posted to
     * ThreadPoolManager's main executor because this callback comes through the native SDK
     * wrapper.
     */
    private class DisconnectListener implements ISDKDisconnectCallback {
        @Override
        public void onDisconnect(int handle, String obj) {
            Logger.info(TAG, "onDisconnect obj:" + obj + " --- handle:" + handle);
            // A fragment that is no longer attached cannot show dialogs or touch its views.
            if (!CctvLiveFragment.this.isAdded()) {
                return;
            }

            Logger.info(TAG, "onDisconnect fragment isAdded " + cctvDeviceSerialNo);

            /* 按 handle 判断设备断开的原因 */
            if (handle < 1000) {
                // A handle below 1000 always shows the live-stream error dialog, whatever the play
                // state; handles of 1000 and above take the branch below.
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showMessage(requireContext(), MyApp.appContext.getResources().getString(R.string.cctv_device_live_stream_error), R.string.dialog_button_ok, null);
                    }
                });
            } else {
                Logger.info(TAG, "onDisconnect isSDKPlaying:" + isSdkPlaying);
                // Stream disconnects are only acted on while local playback is marked as running.
                if (!isSdkPlaying) {
                    return;
                }
                // An empty message, or one without "live", stops playback and shows the play
                // button; a message containing "live" starts the stop-and-replay path below.
                if (TextUtils.isEmpty(obj) || !obj.contains("live")) {
                    Logger.info(TAG, "\u89c6\u9891\u65ad\u5f00 -- > \u663e\u793a\u64ad\u653e\u6309\u94ae");
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            stopAndShowPlayButton();
                        }
                    });

                } else {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "onDisconnect isSdkStopping:" + isSdkStopping);
                            // A stop already in progress will end in onValueSet or onNameSet, so a
                            // second stop is not started.
                            if (isSdkStopping) {
                                return;
                            }
                            Logger.info(TAG, "\u89c6\u9891\u65ad\u5f00");
                            /*
                             * 停止播放
                             */
                            isReConnectNVR = true;
                            // Marks the stop before calling stopLiveVideo in the background; when
                            // onValueSet reports it, reconnectSdkFromLive sees isReConnectNVR and
                            // plays again.
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    isSdkStopping = true;
                                    presenter.stopLive(localDevice);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives CCTVPresenter results for local SDK playback; only the start, start failure and
     * stop handlers change state, the rest only log.
     */
    private CctvListener sdkCallback = new CctvListener() {

        @Override
        public void onNameSet(String errorMsg) {
            Logger.info(TAG, "sdk\u505c\u6b62\u64ad\u653e\u9519\u8bef:" + errorMsg);
            // Only the stopping flag is cleared; the play flag and reconnect state stay as they
            // were.
            isSdkStopping = false;
        }

        @Override
        public void onValueSet(int status) {
            /*
             * 释放视频通道资源成功(sdk停止播放)
             */
            Logger.info(TAG, "sdk\u505c\u6b62\u64ad\u653e\u6210\u529f");
            // Both flags are cleared before anything else, so reconnectSdkFromLive and later
            // disconnects see a stopped, idle stream.
            isSdkPlaying = false;
            isSdkStopping = false;

            /* 显示播放按钮 */
            playButton.setVisibility(View.VISIBLE);
            // The PTZ close is queued on the device's executor and reads the handle when it runs.
            if (localDevice != null) {
                ThreadPoolManager.getInstance().getSingleThreadExecutorByName(localDevice.getDev_id()).execute(new Runnable() {
                    @Override
                    public void run() {
                        /* 关闭云台 */
                        CCTVSDKJni.getInstance().closePTZ(getLocalDeviceHandle());
                    }
                });
            }
            // Does nothing unless the disconnect path set isReConnectNVR.
            reconnectSdkFromLive();
        }

        @Override
        public void onRecordFailed(boolean success, String errorMsg) {
            Logger.info(TAG, "onSdkGetRecordListError errorMsg:" + errorMsg);
        }

        @Override
        public void onNameError(String errorMsg) {
            Logger.info(TAG, "onSdkGetAlarmCountError errorMsg:" + errorMsg);
        }

        @Override
        public void onIntSet(int handle) {
            Logger.info(TAG, "onSdkStartSuccess status=" + handle);
            dismissLoadingDialog();
            /*
             * 保持唤醒，关闭熄屏
             */
            acquireWakeLock();
            // A successful start ends any reconnect sequence, so a later stop does not replay by
            // itself.
            isReConnectNVR = false;
            isSdkPlaying = true;
            isSdkConnecting = false;
        }

        @Override
        public void onSettingError(String errorMsg) {
            Logger.info(TAG, "sdk\u64ad\u653e\u5931\u8d25 : " + errorMsg);
            dismissLoadingDialog();
            isSdkPlaying = false;
            isSdkConnecting = false;
            /* 显示播放按钮 */
            playButton.setVisibility(View.VISIBLE);
            ToastUtils.showToast(errorMsg);
            // A failed start during a reconnect tries again until retryCount reaches 3; outside a
            // reconnect it only leaves the play button shown.
            reconnectSdkFromLive();
        }

        @Override
        public void onAlarmList(boolean success, List<CCTVSDKAlarmBean> alarmBeanList, String msg) {
            Logger.info(TAG, "onSdkGetAlarmList");
        }

        @Override
        public void onAlarmFailed(boolean success, String errorMsg) {
            Logger.info(TAG, "onSdkGetAlarmListError errorMsg:" + errorMsg);
        }

        @Override
        public void onSettingValue(int count) {
            /*
             * 获取告警返回
             */
            Logger.info(TAG, "onSdkGetAlarmCount count:" + count);
        }

        @Override
        public void onRecordList(boolean success, List<CCTVSDKRecordBean> list) {
            Logger.info(TAG, "onSdkGetRecordList");
        }

        @Override
        public boolean isValid() {
            return false;
        }
    };

    /**
     * Requires localDevice to be set; returns the connection id cached for its address, or 0 when
     * none is cached.
     */
    private int getLocalDeviceHandle() {
        // 本地设备
        Logger.info(TAG, "\u672c\u5730\u8bbe\u5907 = " + localDevice.getAddress());
        Integer handle = DeviceConnectionCache.getInstance().getConnectId(localDevice.getAddress());
        Logger.info(TAG, "\u672c\u5730\u8bbe\u5907handle = " + handle);
        return handle != null ? handle : 0;
    }

    /**
     * 本地 sdk 播放断开后重新播放，最多重试 3 次
     */
    private void reconnectSdkFromLive() {
        // Only the disconnect path sets this flag, so a normal stop never replays.
        if (!isReConnectNVR) {
            return;
        }
        if (localDevice != null) {
            // Drops the cached connection id for the address, so getLocalDeviceHandle returns 0
            // until a new id is stored.
            DeviceConnectionCache.getInstance().removeConnectId(localDevice.getAddress());
        }
        Logger.info(TAG, "reconnectSdkFromLive  mRetryCount:" + retryCount);
        // Counting from restartPlayback's reset: counts 0, 1 and 2 each allow a replay, and at 3
        // the flag is cleared and the failure alert shown.
        if (retryCount >= 3) {
            isReConnectNVR = false;
            DialogHelper.showAlert(requireContext(), getString(R.string.cctv_device_reconnect_failed), null);
            return;
        }
        // The count goes up even when the app is in the background and nothing is replayed.
        retryCount++;
        // A replay is started only while the app is in the foreground; otherwise the flag stays
        // set and the play button stays shown.
        if (MyApp.isForeground) {
            playButton.setVisibility(View.GONE);
            playLocalVideo(localDevice);
        }
    }

    /**
     * Asks the remote device over XMPP for a live stream on channelId and streamId; the reply
     * holds host, port, application, token and stream name, which are joined into an RTMPS URL for
     * the ijk player.
     */
    private void requestLiveStream() {
        Logger.info(TAG, "reqLiveStream channelId=" + channelId + " streamId=" + streamId);
        // Both guards show the error toast and post the play button back through handler instead
        // of sending.
        if (xmppService == null) {
            Logger.error(TAG, "reqLiveStream ERROR xmpp service is not ready");
            ToastUtils.showToast(getString(R.string.cctv_device_req_live_stream_error));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(View.VISIBLE);
                }
            });
            return;
        }

        if (remoteDevice == null) {
            Logger.info(TAG, "reqLiveStream boundRemoteDevice is null");
            ToastUtils.showToast(getString(R.string.cctv_device_req_live_stream_error));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(View.VISIBLE);
                }
            });
            return;
        }

        // Marks remote mode before sending, so a stop during the request takes the remote branch
        // of stopLiveVideo.
        isPlayRemote = true;
        needPlay = true;
        onConnected();

        RpcRequestBuilder.sendLiveStreamRequest(
                xmppService,
                remoteDevice.getDevUuid(),
                remoteDevice.getSerialno(),
                channelId,
                streamId,
                remoteDevice.getJid(),
                ownPortalUuid,
                new ResponseCallback() {
                    @Override
                    public void onException(Exception exception) {
                        Logger.info(TAG, "reqLiveStream error = " + exception);
                        if (!isAdded()) {
                            return;
                        }

                        dismissLoadingDialog();
                        /*
                         * 请求视频播放前的异常
                         */
                        playButton.setVisibility(View.VISIBLE);
                        if (exception instanceof SmackException.NotConnectedException) {
                            DialogHelper.showMessage(requireContext(), MyApp.appContext.getResources().getString(R.string.server_not_connected), R.string.dialog_button_ok, null);
                        } else {
                            ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(exception, getString(R.string.cctv_device_req_live_stream_error)));
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // Gson needs a TypeToken to keep the generic CCTVLiveStreamBean type of
                        // the reply.
                        Type type = new TypeToken<CCTVBaseIQResponse<CCTVLiveStreamBean>>() {
                        }.getType();
                        CCTVBaseIQResponse<CCTVLiveStreamBean> hlsLiveStreamResult =
                                (new Gson()).fromJson(response, type);
                        Logger.info(TAG, "ReceiveCCTVReqLiveStreamEvent status=" + hlsLiveStreamResult.getStatus() + " needPlay:" + needPlay);
                        // A page stopped while the request was in flight has needPlay false and
                        // does not start the player.
                        if (!needPlay) {
                            return;
                        }
                        if (hlsLiveStreamResult.getStatus() == 0) {
                            String url = "rtmps://" + hlsLiveStreamResult.getData().getStream().getHost() + ":"
                                    + hlsLiveStreamResult.getData().getStream().getPort() + "/"
                                    + hlsLiveStreamResult.getData().getStream().getApplication() + "?"
                                    + hlsLiveStreamResult.getData().getToken() + "/"
                                    + hlsLiveStreamResult.getData().getStream().getName();

                            playRemoteUrl(url);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                            dismissLoadingDialog();
                            ToastUtils.showToast(hlsLiveStreamResult.getErrorMsg());
                        }
                    }
                });
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // The lock is created once and reused on later acquires.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            // Not reference counted, so one release undoes any number of acquires, from onIntSet
            // and onPrepared alike.
            wakeLock.setReferenceCounted(false);
        }
        // Acquired without a timeout; it is held until stopLiveVideo releases it.
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Safe before the first acquire because a null lock is skipped.
        if (wakeLock != null)
            wakeLock.release();
    }

    /**
     * 点击播放按钮事件
     */
    public void restartPlayback() {
        // A user tap starts a fresh retry budget for both reconnect paths.
        retryCount = 0;
        playButton.setVisibility(View.GONE);
        startCctvActivity(cctvDeviceSerialNo);
    }

    public void stopAndShowPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        stopLiveVideo();
    }

    /**
     * The pager left this page: its video stops and the play button shows again. Pages whose view
     * is not created yet have nothing to stop.
     */
    public void onPageHidden() {
        if (playButton == null) {
            return;
        }
        stopAndShowPlayButton();
    }

    /**
     * The pager shows this page: it waits behind the play button until the user starts the video.
     */
    public void onPageShown() {
        if (playButton == null) {
            return;
        }
        playButton.setVisibility(View.VISIBLE);
    }

    private void setPlayButtonListener() {
        playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restartPlayback();

                    }
                }
        );
    }

    @Override
    public void onConnected() {
        // An already visible dialog is kept, so repeated calls from the ACL, remote and local
        // paths do not stack dialogs.
        if (progressHud != null && progressHud.isShowing()) {
            return;
        }
        // A new dialog is built each time none is showing, including after onDestroyView cleared
        // the old one.
        progressHud = LoadingDialogs.createLoadingDialog(requireContext(), getString(R.string.loading_dialog_for_open_the_video));
        progressHud.show();
    }

    @Override
    public void onDisconnected() {
        dismissLoadingDialog();
    }

    public void dismissLoadingDialog() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    public String getCctvDeviceSerialNo() {
        return cctvDeviceSerialNo;
    }

    /**
     * Chooses how to play the serial number and records it in selectedSerialNo for the ACL
     * follow-up.
     */
    private void startCctvActivity(String device) {
        Logger.info(TAG, "startCCTVActivity device=" + device);
        selectedSerialNo = device;

        /* 首先查找local */
        CCTVDevicesEntity localDevice = CCTVDeviceManager.getInstance().findLocalDeviceById(device);
        // A local device must be online and have pair state 2 to be played directly.
        if (localDevice != null && localDevice.isOnline() && localDevice.getIsPair() == 2) {
            Logger.info(TAG, "found local CCTV device");
            playLocalVideo(localDevice);
            return;
        }

        // A stored remote record comes next; startRemoteCctvActivity may still switch to local
        // access.
        CCTVRemoteDeviceEntity remoteDevice = CCTVRemoteDeviceDao.getInstance().getBySerialNo(device);
        if (remoteDevice != null) {
            Logger.info(TAG, "found remote CCTV device");
            startRemoteCctvActivity(remoteDevice);
            return;

        }
        DiscoveryDeviceDAO discoveryDeviceDAO = new DiscoveryDeviceDAO();
        DiscoveryDeviceEntity entity = discoveryDeviceDAO.getDiscoveryDeviceSerialNo(device);
        // A discovered device that is unpaired (pair state 0) and available gets an ACL bind to
        // its jid first.
        if (entity != null && entity.getIsPair() == 0 && entity.getIsAvailable()) {
            Logger.info(TAG, "found remote unbound CCTV device");
            sendAclRequest(entity.getJid());
            return;
        }

        // Looked up by uuid here, unlike the first local lookup by id; an online unpaired match
        // needs a login before it can play.
        CCTVDevicesEntity unboundLocalDevice = CCTVDeviceManager.getInstance().findLocalDeviceByUuid(device);
        if (unboundLocalDevice != null && unboundLocalDevice.isOnline() && unboundLocalDevice.getIsPair() == 0) {
            Logger.info(TAG, "found local online unbound CCTV device");
            Intent intent = new Intent(requireContext(), GWCCTVSDKLoginActivity.class);
            intent.putExtra("CCTV_DEVICE", (Parcelable) unboundLocalDevice);
            intent.putExtra("IS_STOP_HANDLE", false);
            // Request code 3 is the one onActivityResult matches to play the device the login
            // screen returns.
            startActivityForResult(intent, 3);
            return;
        }

        ToastUtils.showToast(R.string.cctv_device_offline);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceError(int error, String message) {
        ToastUtils.showToast(message);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the remote player: onPrepared starts playback and keeps the screen on, errors retry
     * through requestLiveStream, and completion only logs.
     */
    private void setPlayerListeners() {
        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.info(TAG, "ijkPlayer onPrepared " + mp.getCurrentPosition());
                // setVideoURI in playRemoteUrl only loads the stream; playback starts here once
                // the player is prepared.
                ijkVideoView.start();
                acquireWakeLock();
            }
        });

        ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                if (what == 3) {
                    dismissLoadingDialog(); // 开始播放时关闭加载动画
                }
                return false;
            }
        });

        ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Logger.info(TAG, "ijkPlayer onCompletion.");
                Logger.info(TAG, "ijkPlayer isVisibleToUser:" + isUserVisible);
            }
        });

        ijkVideoView.setIJKErrorCallBack(new IjkVideoView.OnErrorListener() {
            @Override
            public void onError(String errorType) {
                Logger.info(TAG, "ijkPlayer onError " + errorType);
                Logger.info(TAG, "ijkPlayer isVisibleToUser:" + isUserVisible);

                // Errors on a page the user cannot see neither retry nor show the error.
                if (!isUserVisible) {
                    return;
                }

                // Incremented before the check, so with retryCount starting at 0 the first two
                // errors retry and the third gives up.
                retryCount++;

                // Each retry requests a new stream, because the URL carries a token from the
                // previous reply.
                if (retryCount < 3) {
                    Logger.info(TAG, "mRetryCount=" + retryCount + " mIjkRemotePlayer.isPlaying=" + ijkVideoView.isPlaying());
                    requestLiveStream();
                } else {
                    Logger.error(TAG, "error to play remote video after 3 times retry.");
                    if (playButton != null) {
                        playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setVisibility(View.VISIBLE);
                                dismissLoadingDialog();
                                ToastUtils.showToast(getString(R.string.cctv_device_live_stream_error));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the ijk view and hands it the URL built from the live-stream reply; playback begins in
     * the onPrepared listener.
     */
    private void playRemoteUrl(String url) {
        setPlayerVisible(true);
        Logger.info(TAG, "play:" + url);
        ijkVideoView.setRender(2);

        // The controller is created once and reused on every later remote play.
        if (mediaController == null) {
            mediaController = new PlayerMediaController();
        }
        ijkVideoView.setMediaController(mediaController);

        // When BaseVideoService has a player, the view uses that instance instead of creating its
        // own.
        if (BaseVideoService.getPlayer() != null) {
            ijkVideoView.setMediaPlayer((IjkMediaPlayer) BaseVideoService.getPlayer());
        }
        // Parsing and loading start here; errors come back through the listener installed by
        // setPlayerListeners.
        ijkVideoView.setVideoURI(Uri.parse(url));
    }

    /**
     * Switches the page to local SDK playback and starts it in the background; the result arrives
     * in sdkCallback's onIntSet or onSettingError.
     */
    private void playLocalVideo(final CCTVDevicesEntity cctvDevicesEntity) {
        Logger.info(TAG, "playLocalVideo mCCTVDeviceSerialNo:" + cctvDeviceSerialNo + " localDevice:" + cctvDevicesEntity);
        // Stored before anything else so stop, PTZ and reconnect code act on this device.
        localDevice = cctvDevicesEntity;
        isPlayRemote = false;
        // Lets stopLiveVideo stop the stream even before onIntSet has marked it playing.
        isSdkConnecting = true;
        /*
         * 首先 隐藏ijkPlayer 播放
         */
        setPlayerVisible(false);
        onConnected();
        // Runs on the executor ThreadPoolManager gives for this dev_id, the same one used for PTZ
        // close, live stop and onDestroy's stop.
        ThreadPoolManager.getInstance()
                .getSingleThreadExecutorByName(cctvDevicesEntity.getDev_id())
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        String cctvUserNameText = PortalManager.getInstance().decryptString(requireContext(), cctvDevicesEntity.getUserName());
                        String cctvPswText = PortalManager.getInstance().decryptString(requireContext(), cctvDevicesEntity.getUserPassword());
                        // Decrypted credentials and the SurfaceView's surface are passed in, so
                        // the surface must exist when the task runs.
                        presenter.play(cctvDevicesEntity, 1, 2, surfaceView.getHolder().getSurface(), cctvUserNameText, cctvPswText, false);
                    }
                });
    }

    @Override
    public void onDeviceSelected(final CCTVDevicesEntity cctvDevicesEntity) {
        playLocalVideo(cctvDevicesEntity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result is handled; a cancelled login leaves the page as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Request code 3 comes from the unbound-local branch of startCctvActivity; the
                    // returned device is played locally.
                    case 3:
                        playButton.setVisibility(View.GONE);
                        onDeviceSelected((CCTVDevicesEntity) data.getParcelableExtra("CCTV_DEVICE"));
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * 初始化sdk以及sdk的回调
         */
        presenter = new CCTVPresenter(requireContext(), sdkCallback);
        localAccessPresenter = new DeviceConnectPresenter(requireContext(), this);
        // Read from the application context, so it is available before any view exists.
        ownPortalUuid = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
                .getString("own_portal_uuid", "0");
    }

    /**
     * Until this runs, remote stream requests, stop requests and ACL binds have no service to send
     * through.
     */
    public void onXmppServiceConnected(RoosterConnectionService.RoosterServiceApi api) {
        Logger.info(TAG, "onXMPPServiceConnected");
        xmppService = api;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is stored first because findViews looks up the video views, surface and
        // play button inside it.
        rootView = inflater.inflate(R.layout.activity_cctv_live, container, false);
        powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
        // Views must be found before listeners and sizes are applied to them.
        findViews();
        initHandlerAndPrefs();
        setPlayerListeners();
        /* surfaceView 和 ijkVideoView 更改高度 */
        updateSurfaceHeight(getResources().getConfiguration());
        // The play button responds only after everything above is set up.
        setPlayButtonListener();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        isDestroyed = true;
        // Copied to a final local so the queued runnable keeps the presenter it was given.
        final CCTVPresenter presenter = this.presenter;
        Logger.info(TAG, "onDestroy presenter:" + presenter + " local=" + localDevice);
        // Only a page that played locally has a device connection to stop; the stop runs on that
        // device's executor.
        if (presenter != null && localDevice != null) {
            ThreadPoolManager.getInstance()
                    .getSingleThreadExecutorByName(localDevice.getDev_id())
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            presenter.stop(localDevice.getAddress());
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so onConnected builds a new dialog for the next view
        // instead of reusing the old one.
        progressHud = null;
        super.onDestroyView();
    }

    /**
     * Either view may be null before onCreateView, so each is checked.
     */
    public void hidePlayerViews() {
        if (ijkVideoView != null) {
            ijkVideoView.setVisibility(View.GONE);
        }

        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
    }

    private void initHandlerAndPrefs() {
        // Built on the thread running onCreateView, which the posted play-button updates rely on.
        handler = new Handler();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    private void findViews() {
        ijkVideoView = rootView.findViewById(R.id.video_view);
        surfaceView = rootView.findViewById(R.id.preview);
        playButton = rootView.findViewById(R.id.play_button);
    }

    public void setCctvDeviceSerialNo(String cctvDeviceSerialNo) {
        this.cctvDeviceSerialNo = cctvDeviceSerialNo;
    }

    /**
     * Landscape fills the parent; portrait uses a 4:3 height from the screen width, both for the
     * SurfaceView and the ijk view, whose layout params are cast to FrameLayout.LayoutParams.
     */
    public void updateSurfaceHeight(Configuration configuration) {
        Logger.info(TAG, "setSurfaceViewHeight " + configuration.orientation);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(params);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) ijkVideoView.getLayoutParams();
            params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ijkVideoView.setLayoutParams(params2);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            // For a screen 1080 px wide this is 1080 * 3 / 4 = 810 px; integer division drops any
            // fraction.
            params.height = ScreenUtil.getScreenWidth(MyApp.appContext) * 3 / 4;
            surfaceView.setLayoutParams(params);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) ijkVideoView.getLayoutParams();
            params2.height = ScreenUtil.getScreenWidth(MyApp.appContext) * 3 / 4;
            ijkVideoView.setLayoutParams(params2);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;

        Logger.info(TAG, "setUserVisibleHint " + cctvDeviceSerialNo + " " + isVisibleToUser);

        // Both player views are hidden on every visibility change, shown or hidden, until a play
        // call makes one visible.
        hidePlayerViews();

        if (isVisibleToUser) {
            if (disconnectListener == null) {
                disconnectListener = new DisconnectListener();
            }
            // Each page that becomes visible installs its own listener on the shared CCTVSDKJni
            // instance, so the page made visible last is the last to register.
            CCTVSDKJni.getInstance().setDisconnectCallback(disconnectListener);
        }
    }

    /**
     * Stops any stream, releases the wake lock and shows the play button before the fragment
     * pauses, so playback never keeps running in the background.
     */
    @Override
    public void onPause() {
        /*
         * 停止播放 释放资源
         */
        stopAndShowPlayButton();
        super.onPause();
    }
}
