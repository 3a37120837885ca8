/*
 * Mutable holder for one DeviceBean reference passed in at construction.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.sdk.bean.DeviceBean;

public class DeviceBeanHolder {
    public DeviceBean device;

    public DeviceBeanHolder(DeviceBean device) {
        this.device = device;
    }
}
