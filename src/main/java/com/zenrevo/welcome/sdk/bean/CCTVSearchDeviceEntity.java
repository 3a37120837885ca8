/*
 * Holds a list of CCTVDevicesEntity: the setter stores and the getter returns the same reference,
 * and toString embeds the list's own string form.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

public class CCTVSearchDeviceEntity {
    private List<CCTVDevicesEntity> devices;
    public List<CCTVDevicesEntity> getDevices() {
        return devices;
    }
    public void setDevices(List<CCTVDevicesEntity> devices) {
        this.devices = devices;
    }
    @Override
    public String toString() {
        return "CCTVSearchDeviceEntity{" +
                "devices=" + devices +
                '}';
    }
}
