/*
 * Result wrapper that holds the server response to a create-user request in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.CreateUserResponse;

public class CreateUserResult {
    public BaseIQResponse<CreateUserResponse> result;

    public CreateUserResult(BaseIQResponse<CreateUserResponse> response) {
        this.result = response;
    }
}
