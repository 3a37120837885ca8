package com.zenrevo.welcome.sdk.bean;

/**
 * One device of the updateFirmware reply: its serial number and upgrade status.
 */
public class ACUpdateFirmwareBean {
    private String serialNumber;
    private int status;

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getStatus() {
        return status;
    }
}
