/*
 * Wraps three native CCTV SDK queries (the alarm list, the device channel info and the playback
 * record list) as SDKApiResponse objects. Each method calls the CCTVSDKJni singleton. When the
 * native result carries JSON, Gson parses it into an SDKApiResponse of the matching bean type;
 * when the JSON is null or empty, the method builds an empty response. In both cases the native
 * status code then replaces any status parsed from the JSON, so callers read the native status.
 */
package com.zenrevo.welcome.cctv.api;

import android.text.TextUtils;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.NativeAlarmListBean;
import com.zenrevo.welcome.api.NativeChannelListBean;
import com.zenrevo.welcome.api.NativeRecordListBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CCTVSDKApiImpl implements CCTVSDKApi {
    private static final String TAG = "CCTVSDKApiImpl";

    @Override
    public SDKApiResponse<CCTVSDKAlarmBean> getAlarmList(int i, int i2, String str, String str2) {
        Logger.log(TAG, "getAlarmList(" + i2 + "," + str + "," + str2 + ") start");
        NativeAlarmListBean alarmList = CCTVSDKJni.getInstance().getAlarmList(i, i2, str, str2);
        Logger.log(TAG, "getAlarmList end");
        SDKApiResponse<CCTVSDKAlarmBean> sDKApiResponse;
        if (TextUtils.isEmpty(alarmList.json)) {
            sDKApiResponse = new SDKApiResponse();
            sDKApiResponse.setStatus(alarmList.status);
        } else {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
            // CCTVSDKAlarmBean items in data instead of generic maps.
            SDKApiResponse sDKApiResponse2 = (SDKApiResponse) new Gson().fromJson(alarmList.json, new TypeToken<SDKApiResponse<CCTVSDKAlarmBean>>() {
            }.getType());
            sDKApiResponse2.setStatus(alarmList.status);
            sDKApiResponse = sDKApiResponse2;
        }
        // The native count overrides any count parsed from the JSON, in both branches; only this
        // method does so.
        sDKApiResponse.setCount(alarmList.count);
        return sDKApiResponse;
    }

    @Override
    public SDKApiResponse<CCTVSDKChannelInfoBean> getChannelInfo(int i) {
        Logger.log(TAG, "getDeviceChnInfo(" + i + ") start");
        NativeChannelListBean deviceChnInfo = CCTVSDKJni.getInstance().getDeviceChnInfo(i);
        // A null native result is replaced by a bean with status -1, which then goes down the
        // empty-JSON path and returns a data-less response carrying -1.
        if (deviceChnInfo != null) {
            Logger.log(TAG, "getDeviceChnInfo end result=" + deviceChnInfo.status + " outJson=" + deviceChnInfo.json);
        } else {
            deviceChnInfo = new NativeChannelListBean();
            deviceChnInfo.status = -1;
        }
        if (TextUtils.isEmpty(deviceChnInfo.json)) {
            SDKApiResponse<CCTVSDKChannelInfoBean> sDKApiResponse = new SDKApiResponse();
            sDKApiResponse.setStatus(deviceChnInfo.status);
            return sDKApiResponse;
        }
        // Only status is overwritten here; count keeps whatever the JSON held, or 0 if the JSON
        // had none.
        SDKApiResponse<CCTVSDKChannelInfoBean> sDKApiResponse2 = (SDKApiResponse) new Gson().fromJson(deviceChnInfo.json, new TypeToken<SDKApiResponse<CCTVSDKChannelInfoBean>>() {
        }.getType());
        sDKApiResponse2.setStatus(deviceChnInfo.status);
        return sDKApiResponse2;
    }

    @Override
    public SDKApiResponse<CCTVSDKRecordBean> getRecordList(int i, int i2, String str) {
        Logger.log(TAG, "getDevPbRecList(" + i2 + "," + str + ") start");
        NativeRecordListBean devPbRecList = CCTVSDKJni.getInstance().getDevPbRecList(i, i2, str);
        Logger.log(TAG, "getDevPbRecList end " + devPbRecList.json);
        SDKApiResponse<CCTVSDKRecordBean> sDKApiResponse;
        if (TextUtils.isEmpty(devPbRecList.json)) {
            sDKApiResponse = new SDKApiResponse();
            sDKApiResponse.setStatus(devPbRecList.status);
        } else {
            // As in getChannelInfo, count is not reset from the native result, so an empty
            // response reports count 0.
            sDKApiResponse = (SDKApiResponse) new Gson().fromJson(devPbRecList.json, new TypeToken<SDKApiResponse<CCTVSDKRecordBean>>() {
            }.getType());
            sDKApiResponse.setStatus(devPbRecList.status);
        }
        return sDKApiResponse;
    }
}
