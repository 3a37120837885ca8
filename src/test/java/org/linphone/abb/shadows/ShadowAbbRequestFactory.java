/*
 * Replaces AbbRequestFactory's static factory methods, so each builds its request through
 * PortalStandIn.createRequest. Every call passes a request type name, a belongs-to id and a path,
 * then the method's own arguments in the order createRequest receives them. All pairing variants
 * share the type "pairing" and differ only in those trailing arguments.
 */
package org.linphone.abb.shadows;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.PortalStandIn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Forwards AbbRequestFactory's native factory methods to the portal stand-in. */
@Implements(AbbRequestFactory.class)
public class ShadowAbbRequestFactory {
    private static PortalStandIn portal() {
        return PortalStandIn.getInstance();
    }

    @Implementation
    protected static AbbRequest createGenericRequest(String eventType, String belongsTo, String path) {
        return portal().createRequest(eventType, belongsTo, path);
    }

    @Implementation
    protected static AbbRequest createRenewCertificationRequest(String csr, String pairingcode) {
        // Both renewal arguments follow an empty belongs-to id and path.
        return portal().createRequest("renew", "", "", csr, pairingcode);
    }

    @Implementation
    protected static AbbRequest createRevokeRequest() {
        return portal().createRequest("revoke", "", "");
    }

    /**
     * The raw gwUuid is the belongs-to id, while nulls in the trailing arguments become empty
     * strings; createPolling(null, "t", null) gives createRequest("polling", null, "", "", "t",
     * "").
     */
    @Implementation
    protected static AbbRequest createPolling(String gwUuid, String types, String query) {
        return portal().createRequest("polling", gwUuid, "", gwUuid == null ? "" : gwUuid, types, query == null ? "" : query);
    }

    @Implementation
    protected static AbbRequest createPortalPairing(String deviceId, String idEmail, String idTelephone) {
        // Device id, email and telephone are passed as the trailing arguments in that order.
        return portal().createRequest("pairing", "", "", deviceId, idEmail, idTelephone);
    }

    @Implementation
    protected static AbbRequest createPortalPairingWithCSR(String csr, String deviceName, String deviceType) {
        return portal().createRequest("pairing", "", "", csr, deviceName, deviceType);
    }

    @Implementation
    protected static AbbRequest createPortalPairingWithDevType(String csr, String deviceName, String idTelephone, String deviceType) {
        return portal().createRequest("pairing", "", "", csr, deviceName, deviceType);
    }

    @Implementation
    protected static AbbRequest createGatewayPairing(String deviceId) {
        // Only the device id follows the type "gateway-pairing".
        return portal().createRequest("gateway-pairing", "", "", deviceId);
    }
}
