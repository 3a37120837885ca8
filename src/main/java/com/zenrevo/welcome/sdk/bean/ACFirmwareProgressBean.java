/*
 * Carries one firmware update progress report for a device: serial number and software id, exposed
 * through the update progress query interface, plus status, percentage and session id, which are
 * exposed only through plain getters and setters. No values are checked or converted.
 */
package com.zenrevo.welcome.sdk.bean;

import com.zenrevo.welcome.xmpp.request.IACRequestQueryUpdateProgressData;

/**
 * @title
 * AC Firmware Query Progress
 */
public class ACFirmwareProgressBean implements IACRequestQueryUpdateProgressData {

    private String serialNumber;

    private int softwareId;

    private int status;

    private int percentage;

    /**
     * sessionId is stored and settable but is left out of toString.
     */
    private int sessionId;

    public int getPercentage() {
        return percentage;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int getSoftwareId() {
        return softwareId;
    }

    public int getStatus() {
        return status;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setSoftwareId(int softwareId) {
        this.softwareId = softwareId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ACFirmwareProgressBean{" +
                "serialNumber='" + serialNumber + '\'' +
                ", softwareId=" + softwareId +
                ", status=" + status +
                ", percentage=" + percentage +
                '}';
    }
}
