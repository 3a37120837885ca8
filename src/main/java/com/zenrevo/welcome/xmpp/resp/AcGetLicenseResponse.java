package com.zenrevo.welcome.xmpp.resp;

import java.io.Serializable;

/**
 * One licence entry of the getLicense reply: sub names the licence kind, exp its expiry in
 * seconds (0 = no expiry).
 */
public class AcGetLicenseResponse implements Serializable {

    private String sub;
    private long exp;

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }
}
