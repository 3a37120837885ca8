/*
 * Result wrapper that holds the response carrying lock-record date-line data, exposed through its
 * public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.LockRecordDateLineResponse;

public class LockRecordDateLineResult {
    public BaseIQResponse<LockRecordDateLineResponse> result;

    public LockRecordDateLineResult(BaseIQResponse<LockRecordDateLineResponse> baseIQResponse) {
        this.result = baseIQResponse;
    }
}
