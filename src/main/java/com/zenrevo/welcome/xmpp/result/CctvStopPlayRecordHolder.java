/*
 * Result type built from a CCTV stop-playback response, whose instances keep no fields of their
 * own.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteStopPlayRecordBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

public class CctvStopPlayRecordHolder {
    public CctvStopPlayRecordHolder(CCTVBaseIQResponse<CCTVRemoteStopPlayRecordBean> response) {
    }
}
