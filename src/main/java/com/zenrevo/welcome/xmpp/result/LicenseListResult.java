/*
 * Result wrapper around a response whose payload is a list of license entries, exposed through its
 * public result field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.AcGetLicenseResponse;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

import java.util.List;

public class LicenseListResult {
    public BaseIQResponse<List<AcGetLicenseResponse>> result;

    public LicenseListResult(BaseIQResponse<List<AcGetLicenseResponse>> response) {
        this.result = response;
    }
}
