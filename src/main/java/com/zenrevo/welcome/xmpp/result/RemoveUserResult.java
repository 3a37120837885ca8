/*
 * Result wrapper that holds the set-or-remove-user response returned for a removal, in its public
 * result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.SetOrRemoveUserResponse;

public class RemoveUserResult {
    public BaseIQResponse<SetOrRemoveUserResponse> result;

    public RemoveUserResult(BaseIQResponse<SetOrRemoveUserResponse> response) {
        this.result = response;
    }
}
