/*
 * Result wrapper that pairs a CCTV device-discovery response with a label string, which the caller
 * supplies and which is stored unchanged.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class DiscoveryResult {
    public CCTVBaseIQResponse<DiscoveryDeviceEntity> result;
    public String label;

    public DiscoveryResult(CCTVBaseIQResponse<DiscoveryDeviceEntity> response,String label) {
        this.result = response;
        this.label=label;
    }
}
