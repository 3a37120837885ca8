/*
 * Builds portal requests, mostly by calling the native generic or polling constructors with an
 * event type, a target UUID and a path or query, then adding fields. Polling requests pass
 * comma-joined type lists and pagination query text. The remaining builders are native factories.
 */
package org.linphone.abb;

import android.util.Base64;

/**
 * JNI portal request factory
 */
public class AbbRequestFactory {
    private static native AbbRequest createGenericRequest(String eventType, String belongsTo, String path);

    public static native AbbRequest createRenewCertificationRequest(String csr, String pairingcode);

    static final String rawEmpty = "";

    public static AbbRequest createEchoRequest() {
        return createEchoRequest("");
    }

    public static AbbRequest createEchoRequest(String gwUuid) {
        return createGenericRequest(AbbEvent.ECHO, gwUuid, rawEmpty);
    }

    public static AbbRequest createDeviceInfo(String gwUuid) {
        AbbRequest req = createGenericRequest(AbbEvent.DEVICE_INFO, rawEmpty, "/event");
        // The UUID goes in the payload field as Base64 without line breaks, e.g. "ab" becomes
        // "YWI=". A null gwUuid throws here.
        req.addField("payload", Base64.encodeToString(gwUuid.getBytes(), Base64.NO_WRAP));
        return req;
    }

    public static AbbRequest createDiscoveryPolling() {
        // Limit 1, page 1, newest first asks only for the latest discovery event.
        return createPolling(rawEmpty, AbbEvent.DISCOVERY, "&pagination_limit=1&pagination_page=1&order=desc");
    }

    public static AbbRequest createHistoryPolling(String olderThanId, String belongsTo) {
        return createHistoryPolling(olderThanId, belongsTo, 10);
    }

    public static AbbRequest createHistoryPolling(String olderThanId, String belongsTo, int limit) {
        // E.g. limit 10 and olderThanId "42" give
        // "&pagination_limit=10&pagination_page=1&order=desc&older_than_id=42". A null or empty id
        // leaves off the last part.
        String t = "&pagination_limit=" + limit + "&pagination_page=1&order=desc";
        if (olderThanId != null && olderThanId.length() > 0) {
            t += "&older_than_id=" + olderThanId;
        }
        return createPolling(belongsTo, AbbEvent.HISTORY, t);
    }

    public static AbbRequest createDiscoveryAndAclUpdatePolling(String gwUuid) {
        // Polls both event types in one request by joining them with a comma, the same list form
        // HISTORY uses.
        return createPolling(gwUuid, AbbEvent.ACL_UPDATE + "," + AbbEvent.DISCOVERY, "");
    }

    public static AbbRequest createAclUpdatePolling(String gwUuid) {
        return createPolling(gwUuid, AbbEvent.ACL_UPDATE, "");
    }

    public static AbbRequest createDeleteHistoryEvent(String gwUuid) {
        AbbRequest ret = createGenericRequest(AbbEvent.DELETE_EVENT, rawEmpty, "/event");
        ret.addField("belongsto", gwUuid);
        return ret;
    }

    public static AbbRequest createACLRevokeRequest(String destination) {
        AbbRequest ret = createGenericRequest(AbbEvent.ACL_REVOKE, rawEmpty, rawEmpty);
        // Sent through the multi-value field call even for a single destination.
        ret.addFieldMany("destinations", new String[]{destination});
        return ret;
    }

    public static native AbbRequest createRevokeRequest();

    public static native AbbRequest createPolling(String gwUuid, String types, String query);

    public static native AbbRequest createPortalPairing(String device_id, String id_email, String id_telephone);

    public static native AbbRequest createPortalPairingWithCSR(String device_id, String id_email, String id_telephone);

    public static native AbbRequest createPortalPairingWithDevType(String device_id, String id_email, String id_telephone, String device_type);

    public static native AbbRequest createGatewayPairing(String deviceId);
}
