/*
 * Result type built from a CCTV alarm-count response, whose instances keep no fields.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetAlarmCountResponse;

public class AlarmCountHolder {
    public AlarmCountHolder(CCTVBaseIQResponse<GetAlarmCountResponse> response) {
    }
}
