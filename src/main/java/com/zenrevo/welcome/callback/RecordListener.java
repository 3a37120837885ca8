/*
 * Reports record lists or failures flagged by isCloud, with failures also carrying a cloud type.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;

import java.util.List;

public interface RecordListener{
    void onRecordList(boolean isCloud, List<CCTVSDKRecordBean> list);
    void onRecordFailed(boolean isCloud,String typeCloud);
}
