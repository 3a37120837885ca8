/*
 * Result wrapper that exposes a CCTV response carrying a stream-control request bean, through its
 * public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.CCTVReqStreamCtr;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class StreamControlResult {
    public CCTVBaseIQResponse<CCTVReqStreamCtr> result;

    public StreamControlResult(CCTVBaseIQResponse<CCTVReqStreamCtr> response) {
        this.result = response;
    }
}
