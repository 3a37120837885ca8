/*
 * Result wrapper that exposes a CCTV response whose payload is a record list, through its public
 * result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetRecordListResponse;

public class RecordListResult {
    public CCTVBaseIQResponse<GetRecordListResponse> result;

    public RecordListResult(CCTVBaseIQResponse<GetRecordListResponse> response) {
        this.result = response;
    }
}
