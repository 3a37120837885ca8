/*
 * Presenter that runs camera operations through a CameraSdk model and reports results to a
 * CctvListener view. To play, it looks up a connection handle for the device address in
 * DeviceConnectionCache. If there is none, it connects first and, once connected, starts live view
 * on an executor looked up by device id; otherwise it starts live view at once. startLive and
 * stopLive call the model on the calling thread, then post the outcome to the main executor. Alarm
 * and record queries deliver results through callbacks, and each callback forwards only when
 * view.isValid() is false.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.view.Surface;

import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.callback.CctvListener;
import com.zenrevo.welcome.callback.StatusListener;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.model.CCTVSDKModel;
import com.zenrevo.welcome.sdk.model.OnvifCameraOperationModel;
import com.zenrevo.welcome.util.ErrorCodeUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class CCTVPresenter extends BasePresenter {
    final static String TAG = "p";

    /**
     * Every camera call in this class goes through this single CCTVSDKModel created in the
     * constructor.
     */
    private CameraSdk model;
    /**
     * Only the CctvListener constructor assigns this, and every callback below reads it.
     */
    CctvListener view;

    public CCTVPresenter(Context context, CctvListener view) {
        super(context);
        // these instances are created but not kept
        new ArrayList<>();
        new OnvifCameraOperationModel();
        model=new CCTVSDKModel();
        this.view = view;
    }

    public CCTVPresenter(Context context, StatusListener view) {
        super(context);
        new ArrayList<>();
        new OnvifCameraOperationModel();
        model=new CCTVSDKModel();
    }

    @Override
    public void clearPermissions() {
        super.clearPermissions();
        Logger.log(TAG, "清除权限列表");
    }
    public void autoFocus(String devIp){
        int status = model.autoFocus(devIp);
        Logger.log(TAG, "autoFocus = " + status);
    }
    public  void  play(final CCTVDevicesEntity devicesBean, final int channelNo, final int streamType, final Surface surface,
                        String userName, String pwd, boolean isSave) {
        Logger.log(TAG, "play channel:" + channelNo + " streamType:" + streamType+" userName:" + userName
                +" isSave:" + isSave);
        Logger.log(TAG, "play devicesBean:" + devicesBean.toString());
        // The cached id, keyed by device address, decides whether a connect round-trip is needed;
        // null means no connection is cached.
        Integer connectHandle = DeviceConnectionCache.getInstance().getConnectId(devicesBean.getAddress());
        Logger.log(TAG, "play handle:" + connectHandle);

        if (connectHandle == null) {
            // userName, pwd and isSave are used only on this path and are ignored when a handle is
            // already cached; success chains into startLive through ConnectCallback.
            model.connect(devicesBean,userName,pwd,isSave, new ConnectCallback(this, channelNo, streamType, surface));

        } else {
            startLive(devicesBean, channelNo, streamType, surface);
        }
    }

    /**
     * Static nested class that carries the play arguments and an explicit presenter reference
     * across the asynchronous connect.
     */
    static  class  ConnectCallback implements CameraSdk.ConnectCallback{
        int streamType;
        final CCTVPresenter presenter;
        final int channel;
        final Surface surface;

        ConnectCallback(CCTVPresenter presenter, int channel, int streamType, Surface surface) {
            this.presenter = presenter;
            this.channel = channel;
            this.streamType = streamType;
            this.surface = surface;
        }

        @Override
        public void onConnectSuccess(CCTVDevicesEntity model) {
            // The executor is looked up by the device id of the connected entity, so startLive
            // runs on that executor rather than on the callback's thread.
            ThreadPoolManager.getInstance().getSingleThreadExecutorByName(model.getDev_id()).execute(new
                    PlayRunnable(this, model));
        }

        @Override
        public void onConnectError(int code) {

            Logger.log(TAG, "play onConnectError:" + code);
            // The numeric code is turned into a display message before it reaches the view.
            presenter.view.onSettingError(ErrorCodeUtil.getErrorMessage(code));
        }

        static class PlayRunnable implements Runnable {
            final ConnectCallback connectCallback;
            final CCTVDevicesEntity model;

            PlayRunnable(ConnectCallback connectCallback, CCTVDevicesEntity model) {
                this.connectCallback = connectCallback;
                this.model = model;
            }

            @Override
            public void run() {
                // Replays the channel, stream type and surface captured when play was called.
                connectCallback.presenter.startLive(model, connectCallback.channel, this.connectCallback.streamType, connectCallback.surface);
            }

        }
    }
    public void  getAlarmCount( String address, String userName, int channelNum, String startTime, String endTime){
        // When view.isValid() is true the count is dropped; only when it is false does it reach
        // onSettingValue, and errors reach onNameError.
        model.getAlarmCountAsync(address, userName, channelNum, startTime, endTime, new CameraSdk.AlarmCountCallback() {
            @Override
            public void onCountSuccess(int num) {
                if (view.isValid()) {
                    return;
                } else {
                    view.onSettingValue(num);
                }
            }

            @Override
            public void onCountError(int code) {
                if (view.isValid()) {
                    return;
                } else {
                    view.onNameError(ErrorCodeUtil.getErrorMessage(code));
                }
            }
        });
    }
    /**
     * The parameter named model hides the field, hence this.model; app and date are passed back
     * unchanged so the view can match each response to its request.
     */
    public void getAlarmList(CCTVDevicesEntity model, final boolean app, int channelNum, final String date, long time) {
        this.model.getAlarmListAsync(model,channelNum, date, time,new CameraSdk.AlarmListCallback() {
            @Override
            public void onResponse(List<CCTVSDKAlarmBean> alarmlist) {
                if (view.isValid()) {
                    return;
                } else {
                    view.onAlarmList(app, alarmlist, date);
                }
            }

            @Override
            public void onAlarmListError(int code) {
                if (view.isValid()) {
                    return;
                } else {
                    view.onAlarmFailed(app,ErrorCodeUtil.getErrorMessage(code));
                }
            }
        });
    }
    public void getRecordList(boolean app, String post, int flag, String date){
        // Same gating as the alarm queries; app is echoed to onRecordList or onRecordFailed.
        model.getRecordList(post, flag,date, new CameraSdk.RecordListCallback() {
            @Override
            public void onResponse(List<CCTVSDKRecordBean> list) {
                if (view.isValid()) {
                    return;
                } else {
                    view.onRecordList(app, list);
                }
            }

            @Override
            public void onRecordError(int code) {
                if (view.isValid()) {
                    return;
                } else {
                    view.onRecordFailed(app,ErrorCodeUtil.getErrorMessage(code));
                }
            }
        });
    }

    public void startLive(final CCTVDevicesEntity devicesBean, final int channelNo, final int streamType, Surface
            surface) {
        // model.start runs synchronously on whichever thread calls startLive (the caller of play,
        // or the PlayRunnable's executor); only delivery of the result moves to the main executor.
        final int status = this.model.start(devicesBean, channelNo, streamType, surface);
        Logger.log(TAG, "本地播放status = " + status+view.isValid());
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "sdkStart status=" + status);

                if (view.isValid()) {
                    return;
                } else {
                    // A status of 4 or less is treated as an error code and shown as a message,
                    // e.g. 3 goes to onSettingError; a larger value such as 7 is passed as is to
                    // onIntSet(7).
                    if(status<=4) {
                        view.onSettingError(ErrorCodeUtil.getErrorMessage(status));
                    }
                    else {
                        view.onIntSet(status);
                    }
                }
            }
        });
    }
    public void stopLive(CCTVDevicesEntity devicesBean) {
        // A null bean only logs and returns, so the view gets no callback at all.
        if (devicesBean==null){
            Logger.log(TAG, "停止实时预览   devicesBean 数据为 null ");
            return;
        }
        Logger.log(TAG, "停止实时预览");
        final int status = model.stopLive(devicesBean);
        Logger.log(TAG, "本地停止播放status = " + status+view.isValid());
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (view.isValid()) {
                    return;
                } else {
                    Logger.log(TAG, "sdkStart status=" + status);
                    // Only 0 counts as success and goes to onValueSet(0); any other status, e.g.
                    // 5, is turned into a message for onNameSet.
                    if (status == 0) {
                        view.onValueSet(status);
                    } else {
                        view.onNameSet(ErrorCodeUtil.getErrorMessage(status));
                    }
                }
            }
        });

    }


    /**
     * Unlike the other calls that take a device IP, no status is logged here.
     */
    public void stop(String devIp) {

        model.stop(devIp);
    }

    /**
     * The PTZ and zoom calls log their status only; nothing is reported to the view.
     */
    public void stopPtz(String devIp) {
        int status = model.stopPtz(devIp);
        Logger.log(TAG, "stopPtz = " + status);
    }

    public void zoomIn(String devIp) {
        int status = model.zoomIn(devIp);
        Logger.log(TAG, "zoomIn = " + status);
    }

    public void zoomOut(String devIp) {
        int status = model.zoomOut(devIp);
        Logger.log(TAG, "zoomOut = " + status);
    }
}
