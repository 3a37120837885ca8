/*
 * Result wrapper that exposes a CCTV response carrying a remote record-playback bean, through its
 * public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.CCTVRemotePlayRecordBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class CctvRemotePlayRecordResult {
    public CCTVBaseIQResponse<CCTVRemotePlayRecordBean> result;

    public CctvRemotePlayRecordResult(CCTVBaseIQResponse<CCTVRemotePlayRecordBean> response) {
        this.result = response;
    }
}
