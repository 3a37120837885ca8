/*
 * Result wrapper that holds the server response to a dedicate-user request in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.DedicateUserResponse;

public class DedicateUserResult {
    public BaseIQResponse<DedicateUserResponse> result;

    public DedicateUserResult(BaseIQResponse<DedicateUserResponse> response) {
        this.result = response;
    }
}
