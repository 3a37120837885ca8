// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a command result with its action code.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private final int action;

    public GTCmdMessage(String appid, String clientId, String pkgName, int action) {
        super(appid, clientId, pkgName);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + ", appid=" + getAppid() + ", cid=" + getClientId() + "}";
    }
}
