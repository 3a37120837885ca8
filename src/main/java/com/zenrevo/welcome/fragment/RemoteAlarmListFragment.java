/*
 * Fetches one device's alarm list over the connection supplied by the host activity and hands the
 * results to the base alarm list. loadInitialData reads the device and channel from the arguments
 * and registers for EventBus events. isCacheAvailable turns a "before" time and a month span into
 * a window in seconds and sends the request on a pool thread. The reply arrives as an
 * AlarmListResult event, whose alarms are tagged, sorted and passed to onAlarmsLoaded. The host
 * must implement ConnectionProvider, and onDestroyView unregisters from EventBus and drops the
 * provider.
 */
package com.zenrevo.welcome.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.fragment.alarm.AlarmListFragment;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.resp.GetAlarmListResponse;
import com.zenrevo.welcome.xmpp.result.AlarmListResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远程获取报警列表
 */
public class RemoteAlarmListFragment extends AlarmListFragment {

    private CCTVRemoteDeviceEntity device;
    private ConnectionProvider xmppService;
    private SharedPreferences preferences;
    private String beforeTime;

    /**
     * Puts the device and channel text under the keys "device" and "channel_id", which
     * loadInitialData reads back, so the keys in both places must match.
     */
    public static RemoteAlarmListFragment newInstance(CCTVRemoteDeviceEntity device, String channelText) {
        RemoteAlarmListFragment fragment = new RemoteAlarmListFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putString("channel_id", channelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadInitialData() {
        Logger.debug(logTag, "initData");
        // This registration is undone in onDestroyView; until then every posted AlarmListResult
        // reaches onReceiveGetAlarmListEvent.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // The "device" argument must be present, because its serial number is read straight away.
        device = bundle.getParcelable("device");
        serialNo = device.getSerialno();
        channelText = bundle.getString("channel_id", "");
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
    }

    @Override
    protected boolean isCacheAvailable(String beforeTime, long periodMonth) {
        // Kept so the event handler can record a read time for the same window once results
        // arrive.
        this.beforeTime = beforeTime;
        long before = CommonUtils.parseDateTimeOrZeroMillis(beforeTime);
        Logger.debug(logTag, "remoteGetAlarmList beforeTime:" + beforeTime);
        Logger.debug(logTag, "remoteGetAlarmList before:" + before + " periodMonth:" + periodMonth);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(before);
        // The window starts periodMonth calendar months before the "before" time; for example,
        // with periodMonth 3, a "before" time falling on the 31st of a month gives a start three
        // months earlier, clamped to the last day of that month.
        calendar.add(Calendar.MONTH, (int) -periodMonth);
        long start = calendar.getTimeInMillis();
        Logger.debug(logTag, "remoteGetAlarmList start:" + start);
        // Returns false without sending anything when there is no connection; true only means a
        // request was queued, and results come later through the event.
        if (xmppService.getConnection() == null) {
            Logger.warn(logTag, "remoteGetAlarmList mParent.getXMPPService()==null");
            return false;
        } else {
            // Both bounds are sent in whole seconds, and the end is one second before "before";
            // for example, before = 10,000,000 ms gives an end of 9999.
            requestAlarmList(String.valueOf(start / 1000), String.valueOf((before - DateUtils.SECOND_IN_MILLIS) / 1000));
            return true;
        }
    }


    /**
     * The send runs on a pool thread, and the success callback is empty; the list is filled only
     * by onReceiveGetAlarmListEvent.
     */
    public void requestAlarmList(final String startSec, final String endSec) {
        Logger.debug(logTag, "远程报警列表 = " + adapter.getCount());
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // onDestroyView clears xmppService; a request still queued then is dropped.
                ConnectionProvider provider = xmppService;
                if (provider == null) {
                    return;
                }
                // "own_portal_uuid" falls back to "0" when the preference was never stored.
                RpcRequestBuilder.sendAlarmList(provider.getConnection(), device.getDevUuid(), device.getSerialno(),
                        startSec, endSec, channelText, device.getJid(), preferences.getString("own_portal_uuid", "0"), new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {

                            }

                            @Override
                            public void onException(Exception e) {
                                // Shows the exception's message, or the request_failed string as
                                // the fallback text.
                                ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(e, getString(R.string.request_failed)));
                            }
                        });
            }
        });
    }


    public void refresh() {
        refreshIfEmpty();
    }

    @Override
    protected int getLoadMode() {
        return 2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ConnectionProvider; any other host fails at attach
        // time.
        if (getActivity() instanceof ConnectionProvider) {
            this.xmppService = (ConnectionProvider) getActivity();
        } else {
            throw new IllegalStateException("Please implements IGetXMPPService");
        }
        getActivity();
        Logger.debug(logTag, "onAttach");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetAlarmListEvent(AlarmListResult event) {
        Logger.debug(logTag, "onReceiveGetAlarmListEvent");
        List data = new ArrayList<>();
        List items = new ArrayList<>();
        List<GetAlarmListResponse.AlarmsBean> alarms = event.result.getData().getAlarms();
        String serialNo = event.result.getData().getSerialno();
        DiscoveryDeviceDAO discoveryDeviceDAO = new DiscoveryDeviceDAO();
        DiscoveryDeviceEntity deviceEntity = discoveryDeviceDAO.getPairedDeviceBySn(serialNo);
        // The display name stays null when no paired device matches the serial number.
        String deviceName = deviceEntity != null ? deviceEntity.getName() : null;
        for (GetAlarmListResponse.AlarmsBean alarmsBean : alarms) {
            alarmsBean.setSerialNo(serialNo);
            // For devices of kind 1, each alarm's device id is replaced with the reply's serial
            // number.
            if (CCTVDeviceManager.getInstance().getDeviceKind(alarmsBean.getDevType()) == 1) {
                alarmsBean.setDevId(serialNo);
            }
            alarmsBean.setDisplayName(deviceName);
            alarmsBean.setChannelId(this.channelText);
            items.add(alarmsBean);
        }
        // A read-time record is written only when the reply holds alarms and a "before" time was
        // set; when channel is 0, channelText must then parse as an integer.
        if (alarms.size() > 0 && !TextUtils.isEmpty(beforeTime)) {
            addReadTimeRecord(isRefresh, CallUtils.lastFifteenChars(this.serialNo), channel == 0 ? Integer.parseInt(this.channelText) : channel, beforeTime);
        }
        // Orders the alarms by AlarmsBean's natural ordering before they reach the list.
        Collections.sort(items);
        data.addAll(items);
        onAlarmsLoaded(isRefresh, data);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops results from arriving after the view is gone.
        EventBus.getDefault().unregister(this);
        if (this.xmppService != null) {
            this.xmppService = null;
        }
        super.onDestroyView();
    }

}
