package com.zenrevo.welcome.cctv.bean;

/**
 * data of the ACL revoke reply: the uuid of the device whose access was revoked.
 */
public class AclRevokeDeviceBean {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
