/*
 * Result wrapper that pairs a CCTV live-stream response with a label string, which the caller
 * supplies and which is stored unchanged.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.CCTVLiveStreamBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class LiveStreamResult {
    public CCTVBaseIQResponse<CCTVLiveStreamBean> result;
    public String label;

    public LiveStreamResult(CCTVBaseIQResponse<CCTVLiveStreamBean> response,String label) {
        this.result = response;
        this.label=label;
    }
}
