/*
 * Contract for the device manager, with onCreate and onDestroy bracketing its lifetime. search and
 * the three list getters cover discovery, the bind and unbind methods change pairing, and events
 * are declared in DeviceCallback.
 */
package com.zenrevo.welcome.k.contract;

import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.RequestRemotePairingResponse;

import java.util.List;

/**
 * The manager of devices.
 */
public interface DeviceManager {

    void onCreate();

    void onDestroy();

    /**
     * Takes the remote API together with serial, model, ip, domainPort and send as plain strings.
     */
    void setRemoteParams(RoosterConnectionService.RoosterServiceApi api, String serial, String model, String ip, String domainPort, String send);

    void search();

    List<DeviceBean> getLocalDeviceList();

    List<DeviceBean> getRemoteDeviceList();

    List<DeviceBean> getRemotePairedDeviceList();

    void bindRemoteDevice(DeviceBean dev);

    void unbindDevice(DeviceBean dev, boolean isTimeout);

    void forceUnbindRemoteDevice(String mSipDomain, boolean isForceUnBind);

    interface DeviceCallback {
        void onDeviceFound(DeviceBean dev, boolean discoveredNow, boolean isGroup);

        void onDeviceUpdated(DeviceBean dev);

        /**
         * Carries both the old and the new bean, so a listener can compare them, with separate
         * flags for a network change and a group.
         */
        void onDeviceChanged(DeviceBean dev, DeviceBean devNew, boolean isNetworkChanged, boolean isGroup);

        void onDeviceRemoved(DeviceBean dev);

        void onRemotePairingResponse(RequestRemotePairingResponse resp, DeviceBean gateway);

        void onRemoteError(NetworkInfoHolder networkInfoHolder);

    }
}
