/*
 * Result wrapper that exposes a CCTV response whose payload is an alarm list, through its public
 * result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetAlarmListResponse;

public class AlarmListResult {
    public CCTVBaseIQResponse<GetAlarmListResponse> result;

    public AlarmListResult(CCTVBaseIQResponse<GetAlarmListResponse> response) {
        this.result = response;
    }
}
