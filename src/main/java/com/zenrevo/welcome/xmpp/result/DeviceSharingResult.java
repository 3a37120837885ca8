/*
 * Result wrapper that holds the server response to a device-sharing invitation, exposed through
 * its public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.DeviceSharingInvitationResponse;

public class DeviceSharingResult {
    public BaseIQResponse<DeviceSharingInvitationResponse> result;

    public DeviceSharingResult(BaseIQResponse<DeviceSharingInvitationResponse> response) {
        this.result = response;
    }
}
