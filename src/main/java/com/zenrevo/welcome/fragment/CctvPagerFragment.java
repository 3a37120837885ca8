/*
 * Shows two pages in the inherited view pager, a recording list and a remote alarm list for one
 * camera channel, and passes each date range chosen in the inherited calendar to whichever page is
 * on screen. newInstance puts the device, channel and stream into the arguments, and initPages
 * reads them back to build both child pages. The date-range and second-tab handlers use the list
 * that initPages fills, so they depend on it having run.
 */
package com.zenrevo.welcome.fragment;

import android.os.Bundle;

import com.zenrevo.welcome.adapter.FragmentListAdapter;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.fragment.alarm.AlarmCalendarFragment;
import com.zenrevo.welcome.util2.ActivityUtil;

import java.util.ArrayList;

/**
 * View pager with two pages
 * Tab0：录像
 * Tab1：报警
 */
public class CctvPagerFragment extends AlarmCalendarFragment {

    private CCTVRemoteDeviceEntity device;
    private String channelId;
    private String streamId;

    /**
     * New instance of CctvPagerFragment
     * @param device    CCTVRemoteDeviceEntity object
     * @param channelId current selected channelID
     * @param streamId  current selected streamID
     * @return instance
     * @see CCTVRemoteDeviceEntity
     */
    public static CctvPagerFragment newInstance(CCTVRemoteDeviceEntity device,
                                                String channelId,
                                                String streamId){
        // The keys "device", "channel_id" and "stream_id" must match the ones initPages reads.
        // Renaming one side leaves the other reading null.
        CctvPagerFragment f = new CctvPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putString("channel_id", channelId);
        args.putString("stream_id", streamId);
        f.setArguments(args);
        return f;
    }


    @Override
    protected void onDateRangeSelected(long startMillis, long endMillis) {
        // The superclass handler runs first, and only then is the range sent to a page.
        super.onDateRangeSelected(startMillis, endMillis);
        // Only the visible page gets the new range. The hidden page is not told about it.
        int current = viewPager.getCurrentItem();
        switch (current) {
            case 0:
                ((RecordListFragment) fragments.get(0)).fetchRecordListMillis(startMillis, endMillis);
                break;
            case 1:
                ((RemoteAlarmListFragment) fragments.get(1)).requestAlarmList(String.valueOf(startMillis / 1000), String.valueOf(endMillis / 1000));
                break;
        }
    }

    /**
     * init page
     */
    @Override
    protected void initPages() {
        ActivityUtil.isTablet(context);
        Bundle args = getArguments();
        // These values are only handed on to the child pages.
        device = args.getParcelable("device");
        channelId = args.getString("channel_id");
        streamId = args.getString("stream_id");
        // Page order is fixed: 0 is RecordListFragment and 1 is RemoteAlarmListFragment. The casts in
        // onDateRangeSelected and onSecondTabSelected rely on it.
        fragments = new ArrayList<>();

        RecordListFragment fMediaList = RecordListFragment.newInstance(device, channelId, streamId);

        fragments.add(fMediaList);
        // The alarm page gets the device and channel but no stream id, unlike the record page.
        RemoteAlarmListFragment fAlarmList = RemoteAlarmListFragment.newInstance(device, channelId);
        fragments.add(fAlarmList);

        FragmentListAdapter pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on the recording page.
        viewPager.setCurrentItem(0);
    }

    /**
     * Refresh
     */
    @Override
    public void refreshData() {

    }

    /**
     * Update data
     */
    @Override
    public void updateData() {

    }

    /**
     * Switching to the alarm tab refreshes its list with no date range passed in.
     */
    @Override
    public void onSecondTabSelected() {
        ((RemoteAlarmListFragment)fragments.get(1)).refresh();
    }
}
