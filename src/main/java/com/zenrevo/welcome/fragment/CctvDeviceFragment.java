/*
 * Hosts a two-page pager for one CCTV device and channel: page 0 is a VideoHistoryFragment and
 * page 1 is a CctvChannelFragment, both built in initPages from the arguments that newInstance
 * stores. Record callbacks are forwarded to page 0 and alarm callbacks to page 1, and a date-range
 * pick is routed to whichever page is showing. Every handler finds its page by list index, so it
 * relies on the order in which initPages adds the pages.
 */
package com.zenrevo.welcome.fragment;

import android.os.Bundle;

import com.zenrevo.welcome.adapter.FragmentListAdapter;
import com.zenrevo.welcome.callback.AlarmListener;
import com.zenrevo.welcome.callback.RecordListener;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.fragment.alarm.AlarmCalendarFragment;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CctvDeviceFragment extends AlarmCalendarFragment implements RecordListener, AlarmListener {
    private CCTVDevicesEntity device;

    @Override
    protected void onDateRangeSelected(long minTimeStamp, long maxTimeStamp) {
        super.onDateRangeSelected(minTimeStamp, maxTimeStamp);
        switch (viewPager.getCurrentItem()) {
            case 0:
                VideoHistoryFragment historyFragment = (VideoHistoryFragment) fragments.get(0);
                historyFragment.requestRecords(true, CommonUtils.formatTimestampDate(minTimeStamp));
                break;
            case 1:
                String startTime = CommonUtils.formatTimestampDateTime(minTimeStamp);
                String endTime = CommonUtils.formatTimestampDateTime(maxTimeStamp);
                Logger.debug("choose", "choose start:" + startTime + " end:" + endTime);
                CctvChannelFragment alarmFragment = (CctvChannelFragment) fragments.get(1);
                alarmFragment.setTimeRange(startTime, endTime);
                break;
        }
    }

    @Override
    protected void initPages() {
        Bundle bundle = getArguments();
        device = bundle.getParcelable("device");
        int chn = bundle.getInt("chn");
        fragments = new ArrayList<>();

        VideoHistoryFragment historyFragment = VideoHistoryFragment.newInstance(device, chn);
        // The inherited hasPermission flag sets whether the history page starts with its calendar
        // expanded.
        historyFragment.setCalendarExpanded(hasPermission);
        fragments.add(historyFragment);
        CctvChannelFragment alarmFragment = CctvChannelFragment.newInstance(device, chn);
        fragments.add(alarmFragment);
        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void updateData() {
    }

    @Override
    public void refreshData() {
        VideoHistoryFragment historyFragment = (VideoHistoryFragment) fragments.get(0);
        historyFragment.loadRecords(true);
    }

    @Override
    public void onRecordFailed(boolean clear, String msg) {
        VideoHistoryFragment historyFragment = (VideoHistoryFragment) fragments.get(0);
        historyFragment.onRecordFailed(clear, msg);
    }

    @Override
    public void onRecordList(boolean clear, List<CCTVSDKRecordBean> list) {
        VideoHistoryFragment historyFragment = (VideoHistoryFragment) fragments.get(0);
        historyFragment.onRecordList(clear, list);
    }

    @Override
    public void onSecondTabSelected() {
        CctvChannelFragment alarmFragment = (CctvChannelFragment) fragments.get(1);
        alarmFragment.refresh();
    }

    @Override
    public void onAlarmList(boolean clear, List<CCTVSDKAlarmBean> list, String channelId) {
        CctvChannelFragment alarmFragment = (CctvChannelFragment) fragments.get(1);
        alarmFragment.onAlarmList(clear, list, channelId);
    }

    @Override
    public void onAlarmFailed(boolean clear, String msg) {
        CctvChannelFragment alarmFragment = (CctvChannelFragment) fragments.get(1);
        alarmFragment.onAlarmFailed(clear, msg);
    }
    /**
     * Stores the device and channel under the same keys that initPages reads back.
     */
    public static CctvDeviceFragment newInstance(CCTVDevicesEntity device, int chn) {
        CctvDeviceFragment fragment = new CctvDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putInt("chn", chn);
        fragment.setArguments(bundle);
        return fragment;
    }
}
