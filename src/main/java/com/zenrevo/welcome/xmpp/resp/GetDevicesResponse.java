/*
 * Holds the devices as ACDeviceEntity objects; the getter returns the stored list itself, which is
 * null until set.
 */
package com.zenrevo.welcome.xmpp.resp;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;

import java.util.List;

/**
 * data of the getDevices reply.
 */
public class GetDevicesResponse {

    private List<ACDeviceEntity> devices;

    public List<ACDeviceEntity> getDevices() {
        return devices;
    }

    public void setDevices(List<ACDeviceEntity> devices) {
        this.devices = devices;
    }

}
