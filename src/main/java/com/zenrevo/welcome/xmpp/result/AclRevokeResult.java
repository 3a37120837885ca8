/*
 * Result wrapper that pairs a CCTV response carrying an ACL-revoke device bean with a label
 * string.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.AclRevokeDeviceBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class AclRevokeResult {
    public CCTVBaseIQResponse<AclRevokeDeviceBean> result;
    /**
     * The caller's label is stored unchanged.
     */
    public String label;

    public AclRevokeResult(CCTVBaseIQResponse<AclRevokeDeviceBean> cctvBaseIQResponse, String first, String unionCode, String label) {
        this.result = cctvBaseIQResponse;


        this.label = label;
    }

}
