package com.zenrevo.welcome.fragment;

import android.content.Context;
import android.os.Bundle;

import com.zenrevo.welcome.callback.Supplier;
import com.zenrevo.welcome.presenter.CCTVPresenter;
import com.zenrevo.welcome.fragment.alarm.AlarmListFragment;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util.Logger;

/**
 * 监控设备碎片
 */
public class CctvChannelFragment extends AlarmListFragment {
    private Supplier<CCTVPresenter> presenter;
    private CCTVDevicesEntity device;
    /**
     * End of the range picked in the calendar; a refresh lists the alarms before it instead of
     * those before now. Null until a range is picked.
     */
    private String rangeEndTime;

    /**
     * The "device" and "channel" keys must match those read in loadInitialData.
     */
    public static CctvChannelFragment newInstance(CCTVDevicesEntity device, int channel) {
        CctvChannelFragment cctv = new CctvChannelFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("device", device);
        arg.putInt("channel", channel);
        cctv.setArguments(arg);
        return cctv;
    }

    @Override
    protected void loadInitialData() {
        Bundle args = getArguments();
        device = args.getParcelable("device");
        // channel is set even when device is null; serialNo is set only when a device is present.
        channel = args.getInt("channel");
        if (device == null) {
            return;
        } else {
            String dd = device.getType()+"";
        }
        serialNo = device.getDev_id();
        String gatewayUUID = device.getAddress();
    }

    @Override
    protected int getLoadMode() {
        return 1;
    }

    @Override
    public void loadFromCache(boolean useCachedIfPossible, String nodeId, long timeFrom) {
        // Needs presenter from onAttach and device and channel from loadInitialData.
        if (useCachedIfPossible && rangeEndTime != null) {
            nodeId = rangeEndTime;
        }
        presenter.get().getAlarmList(device, useCachedIfPossible, channel, nodeId, timeFrom);
    }

    public void refresh() {
        refreshIfEmpty();
    }

    /**
     * Shows the alarms of the range picked in the calendar: the list is loaded again, ending at
     * endTime.
     */
    public void setTimeRange(String startTime, String endTime) {
        Logger.log(logTag, "setTimeRange " + startTime + " - " + endTime);
        rangeEndTime = endTime;
        loadAlarms(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Supplier for CCTVPresenter; the cast is unchecked.
        if (getActivity() instanceof Supplier) {
            this.presenter = ((Supplier<CCTVPresenter>) getActivity());
        } else {
            throw new IllegalStateException("Please implements IGetPresenter");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setRemoteTarget(String xmppServer, String entityName) {

    }
}
