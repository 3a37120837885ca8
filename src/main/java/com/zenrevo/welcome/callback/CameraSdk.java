/*
 * Contract for a camera SDK. It connects to a CCTV device, fetches alarms, alarm counts, records
 * and channel info, draws live video onto an Android Surface, and drives zoom and focus.
 * Asynchronous calls report through the nested callback interfaces, each of which pairs a success
 * method with an error method taking an int code. getAlarmListSync instead returns an
 * SDKApiResponse directly. After connect, many calls identify the device only by its IP string,
 * while start and stopLive take the device entity.
 */
package com.zenrevo.welcome.callback;

import android.view.Surface;

import com.zenrevo.welcome.cctv.api.SDKApiResponse;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.List;

public interface CameraSdk {
    void connect(CCTVDevicesEntity device, String username, String password, boolean autoManual, ConnectCallback callback);
    void setRemoteParams(RoosterConnectionService.RoosterServiceApi tmpConn);
    void getAlarmListAsync(CCTVDevicesEntity device,int type, String username, long page, AlarmListCallback callback);
    SDKApiResponse<CCTVSDKAlarmBean> getAlarmListSync(String IP,int type, String time, String userName);
    void getAlarmCountAsync(String sn, String ip, int i, String beginTime, String endTime, AlarmCountCallback alarmCountCallback);
    void getRecordList(String ip,int recordType, String timeTyp, RecordListCallback callback);
    /**
     * Returns an int result. Note the parameter order is height then width, so callers must not
     * pass width first.
     */
    int start(CCTVDevicesEntity device, int height,int width, Surface surface);
    void stop(String deviceIp);
    int stopLive(CCTVDevicesEntity device);
    List<CCTVSDKChannelInfoBean> getAvailableChannelInfo(String deviceIp);
    void getAllChannelInfo(String ip, ChannelInfoListener channelInfoListener);
    int zoomIn(String deviceIp);
    int zoomOut(String deviceIp);
    int autoFocus(String deviceIp);
    int stopPtz(String deviceIp);
    interface ConnectCallback {
        void onConnectSuccess(CCTVDevicesEntity device);
        void onConnectError(int code);
    }
    interface AlarmListCallback{
        void onResponse(List<CCTVSDKAlarmBean> list);
        void onAlarmListError(int code);
    }
    interface AlarmCountCallback{
        void onCountError(int code);
        void onCountSuccess(int count);
    }

    /**
     * Unlike the other callbacks here, this and ChannelInfoListener declare the error method
     * before onResponse, and both also name their success method onResponse.
     */
    interface RecordListCallback{
        void onRecordError(int code);
        void onResponse(List<CCTVSDKRecordBean> list);
    }
    interface ChannelInfoListener{
        void onChannelError(int code);

        void onResponse(List<CCTVSDKChannelInfoBean> list);
    }


}
