/*
 * Result wrapper that holds the server response carrying the finish-upload building-structure
 * bean, exposed through its public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.building.uploadbean.FinishUploadBuildingStructureBean;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

public class FinishUploadResult {
    public BaseIQResponse<FinishUploadBuildingStructureBean> result;

    public FinishUploadResult(BaseIQResponse<FinishUploadBuildingStructureBean> response) {
        this.result = response;
    }
}
