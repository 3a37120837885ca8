/*
 * A Robolectric shadow that replaces WelcomeJni's native methods with calls into the
 * GatewayStandIn singleton. Before each call, gw() attaches the app's current Linphone core, and
 * the call's arguments and result then pass through unchanged. Apart from the static initializer,
 * every method follows this shape. The shadow holds no state of its own, so successive calls, and
 * calls on different WelcomeJni objects, all share the singleton.
 */
package com.zenrevo.welcome.api.shadows;

import com.zenrevo.welcome.api.GatewayStandIn;
import com.zenrevo.welcome.api.WelcomeJni;

import org.linphone.LinphoneManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Forwards WelcomeJni's native methods to the gateway stand-in
 * (stubs/com/zenrevo/welcome/api/GatewayStandIn); the library loading in its static block is skipped.
 * The SIP core of the running app is attached to the stand-in so the pointers it is given resolve.
 */
@Implements(WelcomeJni.class)
public class ShadowWelcomeJni {
    /**
     * Attaches the core on every call, not once, so a core created or replaced after an earlier
     * call is the one in use. getCoreOrNull may give null when no core is running, and that null
     * is passed to attach as it is.
     */
    private static GatewayStandIn gw() {
        GatewayStandIn gw = GatewayStandIn.getInstance();
        gw.attach(LinphoneManager.getCoreOrNull());
        return gw;
    }

    /**
     * Runs in place of WelcomeJni's static initializer; its empty body means none of that block
     * runs under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The SIP message content is passed on unparsed; the int returned is the singleton's.
     */
    @Implementation
    protected int gwIsSipMsgParse(String content) {
        return gw().gwIsSipMsgParse(content);
    }

    /**
     * Each lc-taking method passes the pointer value on unchanged. Reading it back needs the core
     * attached in gw(), which is why gw() attaches before it returns the singleton.
     */
    @Implementation
    protected int gwamSendRequestCountDown(long lc) {
        return gw().gwamSendRequestCountDown(lc);
    }

    @Implementation
    protected int gwamSendMute(long lc, boolean ismute) {
        return gw().gwamSendMute(lc, ismute);
    }

    @Implementation
    protected int gwamSendRelay(long lc, String relayId) {
        return gw().gwamSendRelay(lc, relayId);
    }

    @Implementation
    protected int gwamSendSnapshot(long lc) {
        return gw().gwamSendSnapshot(lc);
    }

    @Implementation
    protected int gwamSendUnlockFirstDoor(long lc) {
        return gw().gwamSendUnlockFirstDoor(lc);
    }

    @Implementation
    protected int gwamSendUnlockSecondDoor(long lc) {
        return gw().gwamSendUnlockSecondDoor(lc);
    }

    /**
     * The camera index goes through as given, with no range check here.
     */
    @Implementation
    protected int gwamSendSwithCamera(long lc, int cameraIndex) {
        return gw().gwamSendSwithCamera(lc, cameraIndex);
    }

    /**
     * The next and previous switches both forward the id string unchanged.
     */
    @Implementation
    protected int gwamSendSwithNextOs(long lc, String id) {
        return gw().gwamSendSwithNextOs(lc, id);
    }

    @Implementation
    protected int gwamSendSwithPrevOs(long lc, String id) {
        return gw().gwamSendSwithPrevOs(lc, id);
    }

    @Implementation
    protected int gwAllegroSendOpenLight(long lc) {
        return gw().gwAllegroSendOpenLight(lc);
    }

    @Implementation
    protected int gwMrangeSendSos(long lc, String jid) {
        return gw().gwMrangeSendSos(lc, jid);
    }

    @Implementation
    protected int gwMrangeNotTnCallSendRelay(long lc, String jid, int cmd) {
        return gw().gwMrangeNotTnCallSendRelay(lc, jid, cmd);
    }

    /**
     * The Globalip calls add the SIP address and jid to lc; all three are forwarded in the same
     * order.
     */
    @Implementation
    protected int gwGlobalipSendSos(long lc, String sipAddr, String jid) {
        return gw().gwGlobalipSendSos(lc, sipAddr, jid);
    }

    @Implementation
    protected int gwGlobalipSendOpenLight(long lc, String sipAddr, String jid) {
        return gw().gwGlobalipSendOpenLight(lc, sipAddr, jid);
    }

    /**
     * The door id and cmd are forwarded alongside the address and jid, unchecked.
     */
    @Implementation
    protected int gwGlobalipSendUnlock(long lc, String sipAddr, String jid, String doorId, int cmd) {
        return gw().gwGlobalipSendUnlock(lc, sipAddr, jid, doorId, cmd);
    }

    @Implementation
    protected int gwGlobalipSendMute(long lc, String sipAddr, String jid, boolean isMute) {
        return gw().gwGlobalipSendMute(lc, sipAddr, jid, isMute);
    }

    @Implementation
    protected int gwGlobalipSendSnapshot(long lc, String sipAddr, String jid) {
        return gw().gwGlobalipSendSnapshot(lc, sipAddr, jid);
    }

    @Implementation
    protected int gwGlobalipSendCustomerCmd(long lc, String sipAddr, String jid, String cmd) {
        return gw().gwGlobalipSendCustomerCmd(lc, sipAddr, jid, cmd);
    }

    @Implementation
    protected int gwGlobalipSendRefreshlist(long lc, String sipAddr, String jid) {
        return gw().gwGlobalipSendRefreshlist(lc, sipAddr, jid);
    }

    /**
     * The broadcast address and port both come straight from the singleton, not from any device
     * state.
     */
    @Implementation
    protected String gwYrGetBindBroadcastAddr() {
        return gw().gwYrGetBindBroadcastAddr();
    }

    @Implementation
    protected int gwYrGetBindBroadcastPort() {
        return gw().gwYrGetBindBroadcastPort();
    }

    /**
     * The raw broadcast bytes are forwarded untouched, and the string the singleton builds from
     * them is returned.
     */
    @Implementation
    protected String gwYrParseBroadcastData(byte[] broadcastBytes) {
        return gw().gwYrParseBroadcastData(broadcastBytes);
    }
}
