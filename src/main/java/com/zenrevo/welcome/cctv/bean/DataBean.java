package com.zenrevo.welcome.cctv.bean;

import java.util.List;

/**
 * data of the gateway's CCTV device list reply: the uuid of the gateway and its remote cameras.
 */
public class DataBean {
    private String uuid;
    private List<CCTVRemoteDeviceEntity> devices;

    public String getUuid() {
        return uuid;
    }

    public List<CCTVRemoteDeviceEntity> getDevices() {
        return devices;
    }
}
