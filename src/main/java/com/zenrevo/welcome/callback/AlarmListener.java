/*
 * Reports alarm lists or failures, each flagged by isCloud and carrying a cloud type string.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;

import java.util.List;

public interface AlarmListener {
    void onAlarmList(boolean isCloud,List<CCTVSDKAlarmBean> list,String typeCloud);
    void onAlarmFailed(boolean isCloud,String typeCloud);
}
