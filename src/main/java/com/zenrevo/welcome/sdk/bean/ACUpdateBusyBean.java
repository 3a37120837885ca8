package com.zenrevo.welcome.sdk.bean;

/**
 * data of an updateFirmware reply that is not a firmware list: status -1 means the device is
 * busy.
 */
public class ACUpdateBusyBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
