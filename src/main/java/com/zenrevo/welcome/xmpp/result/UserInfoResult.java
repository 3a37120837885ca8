/*
 * Result wrapper that holds the server response carrying user information in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.UserInfoResponse;

public class UserInfoResult {
    public BaseIQResponse<UserInfoResponse> result;

    public UserInfoResult(BaseIQResponse<UserInfoResponse> response) {
        this.result = response;
    }
}
