/*
 * Result wrapper that holds the server response to an add-devices request in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.AddDevicesResponse;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

public class AddDevicesResult {
    public BaseIQResponse<AddDevicesResponse> result;

    public AddDevicesResult(BaseIQResponse<AddDevicesResponse> response) {
        this.result = response;
    }
}
