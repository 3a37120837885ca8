/*
 * Gives empty bodies for DeviceCallback hooks so a listener subclass overrides only the events it
 * needs. onDeviceRemoved gets no body here, so every concrete subclass must implement it.
 */
package com.zenrevo.welcome.k.device;

import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.k.contract.DeviceManager;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.xmpp.resp.RequestRemotePairingResponse;

public abstract class DeviceCallbackAdapter implements DeviceManager.DeviceCallback {

    /**
     * Parameters bind by position, so isGateway receives DeviceCallback's discoveredNow and first
     * receives isGroup.
     */
    @Override
    public void onDeviceFound(DeviceBean dev, boolean isGateway, boolean first) {

    }


    @Override
    public void onDeviceUpdated(DeviceBean dev) {
    }

    @Override
    public void onDeviceChanged(DeviceBean dev, DeviceBean devNew, boolean isNetworkChanged, boolean isGateway) {

    }

    @Override
    public void onRemotePairingResponse(RequestRemotePairingResponse resp, DeviceBean gateway) {

    }

    @Override
    public void onRemoteError(NetworkInfoHolder networkInfoHolder) {

    }
}
