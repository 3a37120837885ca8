/*
 * Gathers license rows for a traffic screen and posts them to the host view as what code 4 through
 * onMessage. The constructor registers the presenter with the default EventBus, and
 * unregisterEventBus must be called to undo this. Until then the @Subscribe handlers receive
 * LicenseListResult, DataResult and AccessParams events on the main thread. CCTV rows are built
 * from locally stored remote device entities, and the status in a DataResult event decides whether
 * each row carries its entity or null. fetchRemoteConnectedDevices only starts a model request and
 * logs the reply.
 */
package com.zenrevo.welcome.presenter;

import android.os.Message;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.config.DeviceLicenseBean;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.callback.RoosterHost;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.sdk.model.TrafficModel;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.DataResult;
import com.zenrevo.welcome.xmpp.result.LicenseListResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrafficPresenter {
    private TrafficModel model;
    private RoosterHost view;

    public TrafficPresenter(RoosterHost view) {
        Logger.warn("流量", "注册EventBus");
        // Once registered, the instance stays reachable from EventBus and keeps receiving events
        // until unregisterEventBus runs.
        EventBus.getDefault().register(this);
        this.view = view;
        model = new TrafficModel();
    }


    /**
     * Builds one row per stored remote CCTV device with the license left null; an empty store
     * posts nothing.
     */
    public void loadCctvLicenses() {
        List<CCTVRemoteDeviceEntity> list = model.getGreenDaoCctvRemoteDeviceEntityList();
        if (list.isEmpty()) {
            return;
        }
        List<DeviceLicenseBean> result = new ArrayList<>();
        for (CCTVRemoteDeviceEntity m : list) {
            DeviceLicenseBean bean = new DeviceLicenseBean();
            bean.setSerialno(m.getSerialno());
            bean.setDeviceName(m.getName());
            bean.setCCTV(true);
            bean.setCctvLicense(null);
            result.add(bean);
        }
        sendMessage(true, 4, result);
    }

    /**
     * Same rows as loadCctvLicenses, except that each one carries its CCTVRemoteDeviceEntity as
     * the license.
     */
    public void loadCctvLicenseEntities() {
        List<CCTVRemoteDeviceEntity> list = model.getGreenDaoCctvRemoteDeviceEntityList();
        if (list.isEmpty()) {
            return;
        }
        List<DeviceLicenseBean> result = new ArrayList<>();
        for (CCTVRemoteDeviceEntity m : list) {
            DeviceLicenseBean bean = new DeviceLicenseBean();
            bean.setSerialno(m.getSerialno());
            bean.setDeviceName(m.getName());
            bean.setCCTV(true);
            bean.setCctvLicense(m);
            result.add(bean);
        }

        sendMessage(true, 4, result);
    }

    public void fetchRemoteConnectedDevices() {
        model.getRemotConnectedDevice(view.getConnection(), view.getPreferences(), new ResponseCallback() {
            @Override
            public void onResponse(final String data) {
                // The reply is only logged, on the main executor; no message reaches the view from
                // here.
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("流量", "连接到好友获取数据成功:  " + data);
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Logger.warn("流量", "获取远程cctv设备抛异常啦:   " + e.getMessage());
            }
        });
    }

    /**
     * type becomes what and msg becomes obj; isShowTip true sends to view.onMessage, false to
     * view.onMessageSent.
     */
    public void sendMessage(boolean isShowTip, int type, Object msg) {
        Message message = Message.obtain();
        message.what = type;
        message.obj = msg;
        if (isShowTip) {
            view.onMessage(message);
        } else {
            view.onMessageSent(message);
        }
    }

    public void unregisterEventBus() {
        Logger.warn("流量", "注销EventBus");
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取当前拥有的 AC license
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAcLicenseList(LicenseListResult result) {
        // Builds a single row for the device whose serial number the result names, found through
        // the discovery DAO; this expects the DAO to hold that device.
        List<DeviceLicenseBean> list = new ArrayList<>();
        DeviceLicenseBean bean = new DeviceLicenseBean();
        DiscoveryDeviceEntity devices = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(result.result.getSerialnumber());
        bean.setSerialno(devices.getSerialno());
        bean.setDeviceName(devices.getName());
        bean.setAcLicense(result.result.getData());
        list.add(bean);
        sendMessage(true, 4, list);
    }

    /**
     * 获取远程CCTV设备列表返回结果
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCCTVRemoteDeviceList(DataResult result) {
        Logger.debug("流量", "EventBus --> " + "获取远程cctv设备抛成功");
        // Status 260 posts rows without license data; any other status posts rows carrying the
        // entities.
        if (result.result.getStatus() == 260) {
            loadCctvLicenses();
        } else {
            loadCctvLicenseEntities();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams params) {
        Logger.debug("TrafficPersenter", "onReceivePairedOrUnpairSuccessEvent serialNumber:" + params.primary + "  isPaired:" + params.enabled + " isRemote:" + params.visible);
        // onMessageError is called with primary only when enabled is false and visible is true.
        if (!params.enabled && params.visible) {
            view.onMessageError(params.primary);
        }
    }
}
