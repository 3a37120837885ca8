/*
 * Body the caller builds through setters: the SmartAP serial, the connection type and one DataBean
 * per device. getData hands back the stored list itself, not a copy, so edits made through it
 * change this body.
 */
package com.zenrevo.welcome.xmpp.request;

import java.util.List;

/**
 * Body of requestUpdateFirmware: the SmartAP serial (wipap), the connection type (0 local, 1
 * remote) and the devices to update.
 */
public class RequestUpdateFirmwareBean {

    private String wipap;
    /**
     * A plain int, so a body whose type was never set carries 0, which stands for a local
     * connection.
     */
    private int type;
    /**
     * Null until setData is called; the list passed in is kept as is, not copied.
     */
    private List<DataBean> data;

    public String getWipap() {
        return wipap;
    }

    public void setWipap(String wipap) {
        this.wipap = wipap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One device to update; every field stays null, or 0 for i, until its setter is called.
     */
    public static class DataBean {

        private int i;
        private String serialNumber;
        private String deviceName;
        private String version;

        public int getI() {
            return i;
        }

        public void setI(int i) {
            this.i = i;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
