/*
 * Runs PortalManager's work under Robolectric: each method marked @Implementation runs in place of
 * the PortalManager method of the same name. It hands its arguments, and any result, straight to
 * the object PortalStandIn.getInstance() returns. The shadow has no fields, so whatever state
 * those calls keep, such as the portal URL or DNS servers, lives in that object. All PortalManager
 * objects in a test and the static URL methods go through it.
 */
package org.linphone.abb.shadows;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.PortalManager;
import org.linphone.abb.PortalStandIn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Forwards PortalManager's native methods to the portal stand-in (stubs/org/linphone/abb/PortalStandIn). */
@Implements(PortalManager.class)
public class ShadowPortalManager {
    /**
     * Looked up on every call rather than cached, so each call goes to whatever object getInstance
     * returns at that moment.
     */
    private static PortalStandIn portal() {
        return PortalStandIn.getInstance();
    }

    @Implementation
    protected void init(String pathToConfXml) {
        portal().init(pathToConfXml);
    }

    @Implementation
    protected void setDNSServers(String[] dnsServers) {
        portal().setDNSServers(dnsServers);
    }

    @Implementation
    protected void _setLogHandler(Object handler) {
        portal().setLogHandler(handler);
    }

    /**
     * Static because Robolectric requires a shadow method to match the static-ness of the method
     * it replaces.
     */
    @Implementation
    protected static void setPortalURL(String newPortalURL) {
        portal().setPortalURL(newPortalURL);
    }

    @Implementation
    protected static String getPortalURL() {
        return portal().getPortalURL();
    }

    @Implementation
    protected String getCertExpireDateAsString() {
        return portal().getCertExpireDateAsString();
    }

    @Implementation
    protected boolean certIsValidAtTime(long timestamp) {
        return portal().certIsValidAtTime(timestamp);
    }

    @Implementation
    protected void sleep(int maxMillis) {
        portal().sleep(maxMillis);
    }

    /**
     * The listener is passed through unchanged; whether and on which thread it is called is up to
     * PortalStandIn.sendRequest.
     */
    @Implementation
    protected void sendRequest(AbbRequest req, PortalManager.AbbResponseListener listener) {
        portal().sendRequest(req, listener);
    }

    @Implementation
    protected void forceStopAllChannels() {
        portal().forceStopAllChannels();
    }

    @Implementation
    protected String generateValidationCode() {
        return portal().generateValidationCode();
    }

    @Implementation
    protected String getFingerprint() {
        return portal().getFingerprint();
    }

    @Implementation
    protected String decodeBase64(String base64String) {
        return portal().decodeBase64(base64String);
    }

    @Implementation
    protected String encryptb64(String data) {
        return portal().encryptb64(data);
    }

    @Implementation
    protected String decryptb64(String data) {
        return portal().decryptb64(data);
    }

    @Implementation
    protected byte[] encryptData(byte[] bytes, String password) {
        return portal().encryptData(bytes, password);
    }

    @Implementation
    protected byte[] decryptData(byte[] bytes, String password) {
        return portal().decryptData(bytes, password);
    }
}
