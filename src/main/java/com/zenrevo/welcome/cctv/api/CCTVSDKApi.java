package com.zenrevo.welcome.cctv.api;

import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;

/**
 * Queries sent through the camera SDK to a connected device, by its handle.
 */
public interface CCTVSDKApi {
    SDKApiResponse<CCTVSDKAlarmBean> getAlarmList(int handle, int channel, String beginTime, String endTime);

    SDKApiResponse<CCTVSDKChannelInfoBean> getChannelInfo(int handle);

    SDKApiResponse<CCTVSDKRecordBean> getRecordList(int handle, int channel, String date);
}
