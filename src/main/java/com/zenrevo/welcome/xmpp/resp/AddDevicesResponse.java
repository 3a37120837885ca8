package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the uploadDevices reply.
 */
public class AddDevicesResponse {

    private String uid;
    private int count;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
