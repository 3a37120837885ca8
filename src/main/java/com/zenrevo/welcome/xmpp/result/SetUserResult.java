/*
 * Result wrapper that holds the set-or-remove-user response returned for a set request, in its
 * public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.SetOrRemoveUserResponse;

public class SetUserResult {
    public BaseIQResponse<SetOrRemoveUserResponse> result;

    public SetUserResult(BaseIQResponse<SetOrRemoveUserResponse> response) {
        this.result = response;
    }
}
