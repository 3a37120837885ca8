/*
 * Wrapper that holds a response whose payload type is left unspecified, as a raw type.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

public class RawResult {
    public BaseIQResponse result;

    public RawResult(BaseIQResponse baseIQResponse) {
        this.result = baseIQResponse;
    }
}
