package com.zenrevo.welcome.wifipanelBean;

/**
 * The Wi-Fi panel's answer to getDeviceInfo: its uuid, serial number and friendly name.
 */
public class DeviceInfoBean {
    private String uuid;
    private String serialno;
    private String friendlyName;

    public String getUuid() {
        return uuid;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
