/*
 * Holds a revoke response and its message in static fields that every caller in the process
 * shares.
 */
package com.zenrevo.welcome.aclrevoke;

import com.zenrevo.welcome.cctv.bean.AclRevokeDeviceBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class AclRevokeHolder {

    public static CCTVBaseIQResponse<AclRevokeDeviceBean> revokeResponse;
    public static String revokeMessage;

}
