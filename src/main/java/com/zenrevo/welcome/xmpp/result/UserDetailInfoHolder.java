/*
 * Result type built from a user-detail-info response, whose instances keep no fields.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetUserDetailInfoResponse;

public class UserDetailInfoHolder {
    public UserDetailInfoHolder(BaseIQResponse<GetUserDetailInfoResponse> baseIQResponse) {
    }
}
