/*
 * Result wrapper that holds the server response to a request for uploading a building structure,
 * exposed through its public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.RequestUploadBuildingStructureResponse;

public class UploadBuildingStructureResult {
    public BaseIQResponse<RequestUploadBuildingStructureResponse> result;

    public UploadBuildingStructureResult(BaseIQResponse<RequestUploadBuildingStructureResponse> response) {
        this.result = response;
    }
}
