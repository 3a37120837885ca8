package com.zenrevo.welcome.building.uploadbean;

import java.util.List;

/**
 * Payload of uploadDevices: a group of devices of one project.
 */
public class DeviceForUploadBean {
    private int projectid;
    private List<DeviceBean> devices;

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }
}
