/*
 * Holds one device's alarm count, named by uuid and serial number; count is a primitive int, so an
 * absent value reads as 0.
 */
package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the CCTV getAlarmCount reply.
 */
public class GetAlarmCountResponse {

    private String uuid;
    private String serialno;
    private int count;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
