/*
 * Result wrapper that holds the response carrying the user-password bean in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.sdk.bean.GetUserPwdBean;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

public class UserPwdResult {
    public BaseIQResponse<GetUserPwdBean> result;

    public UserPwdResult(BaseIQResponse<GetUserPwdBean> baseIQResponse) {
        this.result = baseIQResponse;
    }
}
