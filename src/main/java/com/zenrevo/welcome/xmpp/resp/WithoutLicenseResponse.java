package com.zenrevo.welcome.xmpp.resp;

/**
 * data of a reply with result 260 (no licence); state 2 is not reported further.
 */
public class WithoutLicenseResponse {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
