/*
 * Result wrapper that holds the server response to an add-building request in its public result
 * field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.AddBuildingResponse;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

public class AddBuildingResult {
    public BaseIQResponse<AddBuildingResponse> result;

    public AddBuildingResult(BaseIQResponse<AddBuildingResponse> response) {
        this.result = response;
    }
}
