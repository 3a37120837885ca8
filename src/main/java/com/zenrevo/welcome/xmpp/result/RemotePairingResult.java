/*
 * Result wrapper that holds the server response to a remote-pairing request in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.RequestRemotePairingResponse;

public class RemotePairingResult {
    public BaseIQResponse<RequestRemotePairingResponse> result;

    public RemotePairingResult(BaseIQResponse<RequestRemotePairingResponse> response) {
        this.result = response;
    }
}
